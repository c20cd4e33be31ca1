// Stand-in: maker's custom SQL script of an app instance.
package com.citta.spark.model.exec.ws.messaging;

import java.util.List;

public class AppExtensionCustomScript {
    private final String script;
    private String operationId;

    public AppExtensionCustomScript(Long appInstanceId, String script, boolean readOnly) {
        this.script = script;
    }

    public String getScript() { return script; }
    public String getOperationId() { return operationId; }
    public void setOperationId(String operationId) { this.operationId = operationId; }

    public void setAccessNeededToAppInstanceIds(List<Long> accessNeededToAppInstanceIds) {
    }
}
