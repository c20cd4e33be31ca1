// Stand-in: maker's websocket message listener.
package com.citta.websocket;

import com.citta.core.model.ws.messaging.Models;

public abstract class WebSocketMessageListener<T extends Models.WebSocketMessageBody> {
    public abstract void onMessage(Models.WebSocketMessage<T> webSocketMessage);
}
