// Stand-in: maker's websocket message models.
package com.citta.core.model.ws.messaging;

import com.citta.core.model.ValidationErrorCollection;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

public final class Models {
    public record WebSocketMessage<T extends WebSocketMessageBody>(WebSocketMessageHeader webSocketMessageHeader, T webSocketMessageBody) {
        public WebSocketMessageHeader getWebSocketMessageHeader() { return webSocketMessageHeader; }
        public T getWebSocketMessageBody() { return webSocketMessageBody; }
    }

    public record WebSocketMessageHeader(String accessToken, String sessionString, String operationsKey) {
        public String getAccessToken() { return accessToken; }
        public String getSessionString() { return sessionString; }
        public String getOperationsKey() { return operationsKey; }
    }

    @JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
    public static class WebSocketMessageBody {
        private ValidationErrorCollection errors;

        public void setErrors(ValidationErrorCollection errors) { this.errors = errors; }
    }

    public static class ChunkedWebSocketMessageBody extends WebSocketMessageBody {
        private ChunkType chunkType;

        public void setChunkType(ChunkType chunkType) { this.chunkType = chunkType; }
    }

    public enum ChunkType {
        DATA, EOF
    }
}
