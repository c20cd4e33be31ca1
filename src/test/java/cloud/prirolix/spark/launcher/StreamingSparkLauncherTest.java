package cloud.prirolix.spark.launcher;

import static org.junit.jupiter.api.Assertions.*;

import cloud.prirolix.spark.launcher.background.BackgroundWebSocketMessageListener;

import com.citta.core.model.ValidationException;
import com.citta.core.model.ws.messaging.Models;
import com.citta.websocket.LauncherServerStandIn;
import com.fasterxml.jackson.databind.*;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.TimeUnit;

import org.apache.spark.sql.SparkSession;
import org.junit.jupiter.api.*;

class StreamingSparkLauncherTest {
    private static final List<JsonNode> replies = new ArrayList<>();
    private static LauncherServerStandIn server;

    @BeforeAll
    static void startServerAndLauncher() throws Exception {
        SparkSession.builder().master("local[1]").getOrCreate();
        String job = Files.readString(Path.of("stubs/job.json"));
        server = new LauncherServerStandIn(8897, List.of(job.replace("demo-job-1", "failing").replace("INSERT INTO app_object_view", "INSERT INTO missing"), job));
        server.start();
        server.started.await();
        StreamingSparkLauncher.main(new String[]{"token", "http://localhost:8080/", "ws://localhost:8897"});
    }

    private static JsonNode bodyOfReply(String operationsKey, int index) throws Exception {
        List<JsonNode> bodies;
        while ((bodies = replies.stream().filter(reply -> reply.at("/webSocketMessageHeader/operationsKey").asText().equals(operationsKey))
                .map(reply -> reply.get("webSocketMessageBody")).toList()).size() <= index) {
            replies.add(new ObjectMapper().readTree(server.receivedMessages.poll(60, TimeUnit.SECONDS)));
        }
        return bodies.get(index);
    }

    @Test
    void versionedJobAfterAFailingOneSendsItsStartAndRows() throws Exception {
        assertEquals("Started job 1", bodyOfReply("demo-job-1", 0).at("/errors/errors/0/message").asText());
        assertTrue(bodyOfReply("demo-job-1", 1).at("/errors/errors/0/message").asText().contains("{\"id\":3,\"name\":\"three\"}"));
    }

    @Test
    void failingJobSendsAnEofErrorBodyWithTheStackTraceLast() throws Exception {
        JsonNode body = bodyOfReply("failing", 1);
        assertEquals("EOF", body.get("chunkType").asText());
        assertTrue(body.at("/errors/errors/0/message").asText().contains("missing"));
        assertTrue(body.at("/errors/errors/1/message").asText().contains("\tat "));
    }

    @Test
    void errorEntriesFollowTheKindOfFailure() throws Exception {
        Map<String, Throwable> failures = Map.of("bad input", new ValidationException("bad input"),
                "target failed", new InvocationTargetException(new IllegalStateException("target failed")),
                "cause failed", new RuntimeException("wrapper", new IllegalStateException("cause failed")),
                "An unknown error occurred", new RuntimeException(" "));
        for (Map.Entry<String, Throwable> failure : failures.entrySet()) {
            new BackgroundWebSocketMessageListener<>() {
                @Override
                public void onMessageInternal(Models.WebSocketMessageBody webSocketMessageBody) {
                    StreamingSparkLauncherTest.<RuntimeException>sneakyThrow(failure.getValue());
                }

                @Override
                public Models.WebSocketMessageBody getErrorBody() {
                    return new Models.ChunkedWebSocketMessageBody();
                }
            }.onMessage(new Models.WebSocketMessage<>(new Models.WebSocketMessageHeader("Bearer token", null, failure.getKey()), new Models.WebSocketMessageBody()));
            JsonNode errors = bodyOfReply(failure.getKey(), 0).get("errors").get("errors");
            assertEquals(failure.getKey(), errors.get(0).get("message").asText());
            assertEquals(2, errors.size());
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
