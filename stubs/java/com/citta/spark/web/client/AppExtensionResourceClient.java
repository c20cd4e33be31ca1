// Stand-in: server's app extension resource.
package com.citta.spark.web.client;

import com.citta.core.model.WebBaseUrl;
import com.citta.spark.model.exec.ws.messaging.AppExtensionCustomScript;

public class AppExtensionResourceClient {
    public AppExtensionResourceClient(WebBaseUrl webBaseUrl) {
    }

    public int executeCustomScript(AppExtensionCustomScript appExtensionCustomScript) {
        return (Integer) AppObjectStore.executeForValue(appExtensionCustomScript.getScript());
    }
}
