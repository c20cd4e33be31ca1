/*
 * Keeps one websocket connection to the server and routes each incoming JSON message to the
 * listener registered for the concrete class of its body. Listeners are registered first, and then
 * connect opens the socket. Incoming text is queued to a single background thread, which
 * deserializes it and calls the listener, so messages are handled one at a time in arrival order.
 * send wraps a body in a message whose header carries the caller's operations key and writes it on
 * the same socket.
 */
package cloud.prirolix.spark.launcher;

import com.citta.core.model.WebBaseUrl;
import com.citta.core.model.identity.BasePrincipalHelper;
import com.citta.core.model.ws.messaging.Models;
import com.citta.websocket.WebSocketMessageListener;
import com.fasterxml.jackson.annotation.*;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Singleton;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.*;

import org.apache.logging.log4j.*;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/** The launcher's websocket: each message goes, on one background thread, to its body's listener. */
@Singleton
public class LauncherWSConnectionSingleton {
    private static final Logger logger = LogManager.getLogger(LauncherWSConnectionSingleton.class);
    /**
     * Field visibility ANY lets Jackson read and write private fields directly, so message classes
     * need no getters or setters to be serialized.
     */
    private final ObjectMapper objectMapper = new ObjectMapper().setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
    /**
     * Written by register on the caller's thread and read on the background thread, hence a
     * concurrent map.
     */
    private final Map<Class<?>, WebSocketMessageListener> listeners = new ConcurrentHashMap<>();
    private final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    private WebSocketClient webSocketClient;

    public <T extends Models.WebSocketMessageBody> void register(Class<T> bodyClass, WebSocketMessageListener<T> listener) {
        // A second registration for the same body class replaces the first.
        listeners.put(bodyClass, listener);
    }

    public void connect(WebBaseUrl webBaseUrl) throws InterruptedException {
        webSocketClient = new WebSocketClient(URI.create(webBaseUrl.getWsBaseUrl()), Map.of("Authorization", "Bearer " + webBaseUrl.getAuthToken())) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
                // Hands the message off so the socket's own thread returns at once instead of
                // running a whole job.
                backgroundExecutor.submit(() -> handleMessage(message));
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                // Messages already queued still run, but a message arriving after shutdown makes
                // submit throw RejectedExecutionException.
                backgroundExecutor.shutdown();
            }

            @Override
            public void onError(Exception exception) {
                logger.error("Websocket error", exception);
            }
        };
        // connectBlocking waits for the handshake and returns false if it fails; that becomes an
        // exception so the launcher does not go on unconnected.
        if (!webSocketClient.connectBlocking()) {
            throw new IllegalStateException("Could not connect to " + webBaseUrl.getWsBaseUrl());
        }
        logger.info("Connected to {}, waiting for messages", webBaseUrl.getWsBaseUrl());
    }

    private void handleMessage(String message) {
        try {
            Models.WebSocketMessage webSocketMessage = objectMapper.readValue(message, Models.WebSocketMessage.class);
            // The lookup uses the body's exact runtime class, so a subclass of a registered class
            // finds nothing. A missing listener gives null, and the resulting NullPointerException
            // is caught and logged below like any parse or listener failure.
            listeners.get(webSocketMessage.getWebSocketMessageBody().getClass()).onMessage(webSocketMessage);
        } catch (Exception exception) {
            logger.error("Could not handle " + message, exception);
        }
    }

    public <U extends Models.WebSocketMessageBody> void send(U webSocketMessageBody) {
        String operationsKey = BasePrincipalHelper.getCurrentWSMessageOperationsKey();
        try {
            // Only the operations key is set in the header and the other two header fields are
            // null. connect must have run first, since webSocketClient is assigned there.
            webSocketClient.send(objectMapper.writeValueAsString(new Models.WebSocketMessage<>(new Models.WebSocketMessageHeader(null, null, operationsKey), webSocketMessageBody)));
        } catch (JsonProcessingException exception) {
            // A serialization failure is rethrown unchecked, so callers need no throws clause.
            throw new IllegalStateException(exception);
        }
    }
}
