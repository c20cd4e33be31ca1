package cloud.prirolix.spark.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cloud.prirolix.spark.launcher.background.BackgroundWebSocketMessageListener;

import com.citta.core.model.ErrorCodeConstants;
import com.citta.core.model.ErrorCodes;
import com.citta.core.model.ValidationException;
import com.citta.core.model.ws.messaging.Models;
import com.citta.websocket.LauncherServerStandIn;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.InvocationTargetException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.spark.sql.SparkSession;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StreamingSparkLauncherTest {
    private static final ObjectMapper objectMapper = new ObjectMapper();
    private static final List<JsonNode> replies = new ArrayList<>();
    private static LauncherServerStandIn server;

    private static String job(String operationsKey, Map<String, String> config, String... sqlStatements) throws Exception {
        return objectMapper.writeValueAsString(Map.of("webSocketMessageHeader", Map.of("accessToken", "Bearer token", "operationsKey", operationsKey),
                "webSocketMessageBody", Map.of("@class", "com.citta.spark.model.exec.ws.messaging.JobExecutingMessageBody", "versionTagId", 1, "versionId", 2,
                        "jobVO", Map.of("jobId", 7, "config", config, "sqlStatements", sqlStatements))));
    }

    @BeforeAll
    static void startServerAndLauncher() throws Exception {
        SparkSession.builder().master("local[1]").getOrCreate();
        try (ServerSocket freePort = new ServerSocket(0)) {
            server = new LauncherServerStandIn(freePort.getLocalPort(), List.of(job("failing", Map.of(), "SELECT * FROM missing_table"),
                    job("versioned", Map.of("spark.core.effective_time_label", "2026-Q4"),
                            "CREATE TEMPORARY VIEW objects USING `app-object` OPTIONS (appInstanceId '1', structTypeId '1')", "SELECT * FROM objects ORDER BY id")));
        }
        server.start();
        server.started.await();
        StreamingSparkLauncher.main(new String[]{"token", "http://localhost:8080/", "ws://localhost:" + server.getPort()});
    }

    private static List<JsonNode> bodiesOfReplies(String operationsKey, int count) throws Exception {
        List<JsonNode> bodies = new ArrayList<>();
        for (int attempt = 0; attempt < 600 && bodies.size() < count; attempt++) {
            String message = server.receivedMessages.poll();
            if (message == null) {
                Thread.sleep(100);
            } else {
                replies.add(objectMapper.readTree(message));
            }
            bodies.clear();
            replies.stream().filter(reply -> reply.at("/webSocketMessageHeader/operationsKey").asText().equals(operationsKey))
                    .forEach(reply -> bodies.add(reply.get("webSocketMessageBody")));
        }
        return bodies;
    }

    private static String firstErrorMessage(JsonNode body) {
        return body.at("/errors/errors/0/message").asText();
    }

    @Test
    void versionedJobAfterAFailingOneSendsItsStartAndRows() throws Exception {
        List<JsonNode> bodies = bodiesOfReplies("versioned", 2);
        assertEquals("Started job 7", firstErrorMessage(bodies.get(0)));
        assertTrue(firstErrorMessage(bodies.get(1)).startsWith("[{\"id\":1,\"name\":\"one\"}"));
    }

    @Test
    void failingJobSendsAnEofErrorBodyWithTheStackTraceLast() throws Exception {
        JsonNode body = bodiesOfReplies("failing", 2).get(1);
        JsonNode errors = body.at("/errors/errors");
        assertEquals("EOF", body.get("chunkType").asText());
        assertTrue(firstErrorMessage(body).contains("missing_table"));
        assertTrue(errors.get(errors.size() - 1).get("message").asText().contains("\tat "));
    }

    @Test
    void errorEntriesFollowTheKindOfFailure() throws Exception {
        Map<String, Throwable> failures = Map.of("validation", new ValidationException("bad input"),
                "invocation", new InvocationTargetException(new IllegalStateException("target failed")),
                "runtime", new RuntimeException("wrapper", new IllegalStateException("cause failed")), "blank", new RuntimeException(" "));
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
        }
        Map<String, String> expectedFirstEntries = Map.of("validation", "bad input", "invocation", "target failed", "runtime", "cause failed",
                "blank", ErrorCodes.getError(ErrorCodeConstants.UNKNOWN_ERROR_CODE).getMessage());
        for (Map.Entry<String, String> expected : expectedFirstEntries.entrySet()) {
            JsonNode body = bodiesOfReplies(expected.getKey(), 1).get(0);
            assertEquals(expected.getValue(), firstErrorMessage(body));
            assertEquals(2, body.at("/errors/errors").size());
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
