// Stand-in for the maker's SQL script run in an app instance.
package com.citta.spark.model.exec.ws.messaging;

import java.util.List;

public class AppExtensionCustomScript {
    private final Long appInstanceId;
    private final String script;
    private final boolean readOnly;
    private String operationId;
    private List<Long> accessNeededToAppInstanceIds;

    public AppExtensionCustomScript(Long appInstanceId, String script, boolean readOnly) {
        this.appInstanceId = appInstanceId;
        this.script = script;
        this.readOnly = readOnly;
    }

    public String getScript() {
        return script;
    }

    public String getOperationId() {
        return operationId;
    }

    public void setOperationId(String operationId) {
        this.operationId = operationId;
    }

    public void setAccessNeededToAppInstanceIds(List<Long> accessNeededToAppInstanceIds) {
        this.accessNeededToAppInstanceIds = accessNeededToAppInstanceIds;
    }
}
