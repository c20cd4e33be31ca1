// Stand-in: maker's principal helpers.
package com.citta.core.model.identity;

import com.citta.core.model.ws.messaging.Models;

public final class BasePrincipalHelper {
    public static String getCurrentWSMessageOperationsKey() {
        BasePrincipal principal = BasePrincipal.getCurrent();
        Object message = principal == null ? null : principal.getProperty("spark.core.current_ws_message");
        return message == null ? null : ((Models.WebSocketMessage<?>) message).getWebSocketMessageHeader().getOperationsKey();
    }
}
