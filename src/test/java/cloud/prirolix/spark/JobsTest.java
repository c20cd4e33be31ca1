package cloud.prirolix.spark;

import static org.junit.jupiter.api.Assertions.*;

import cloud.prirolix.spark.launcher.StreamingSparkLauncher;
import cloud.prirolix.spark.launcher.background.BackgroundWebSocketMessageListener;
import cloud.prirolix.spark.providers.appobject.AppObjectTableProvider;

import com.citta.core.model.*;
import com.citta.core.model.ws.messaging.Models;
import com.citta.websocket.LauncherServerStandIn;
import com.fasterxml.jackson.databind.*;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.TimeUnit;

import org.apache.spark.sql.SparkSession;
import org.apache.spark.sql.util.CaseInsensitiveStringMap;
import org.junit.jupiter.api.*;

class JobsTest {
    /**
     * Static, so the session exists before the launcher starts; the launcher's
     * builder().getOrCreate() then returns this same session, and its newSession shares this
     * SparkContext.
     */
    private static final SparkSession spark = SparkSession.builder().master("local[1]").getOrCreate();
    /**
     * Static and kept across tests, because replies for one key can be read while waiting for
     * another key.
     */
    private static final List<JsonNode> replies = new ArrayList<>();
    private static LauncherServerStandIn server;
    private final AppObjectTableProvider provider = new AppObjectTableProvider();
    /**
     * Holds success messages as Strings and error-logger calls as their Throwables, in call order.
     */
    private final List<Object> logged = new ArrayList<>();

    @BeforeAll
    static void startServerAndLauncher() throws Exception {
        String job = Files.readString(Path.of("stubs/job.json"));
        // The first queued job is the file's job with its key changed to failing and its insert
        // aimed at a table named missing, so it fails. The second is the unchanged job under key
        // demo-job-1.
        server = new LauncherServerStandIn(8897, List.of(job.replace("demo-job-1", "failing").replace("INSERT INTO app_object_view", "INSERT INTO missing"), job));
        server.start();
        // Waits until the server listens, since connect throws when the handshake does not
        // succeed.
        server.started.await();
        // Arguments are token, HTTP base URL and websocket URL. main returns after connecting, and
        // the jobs then run on the launcher's background thread.
        StreamingSparkLauncher.main(new String[]{"token", "http://localhost:8080/", "ws://localhost:8897"});
    }

    private static JsonNode bodyOfReply(String operationsKey, int index) throws Exception {
        List<JsonNode> bodies;
        // Keeps polling until the key has index+1 replies. Each poll waits up to 60 seconds, and
        // replies for other keys stay in the list for later calls.
        while ((bodies = replies.stream().filter(reply -> reply.at("/webSocketMessageHeader/operationsKey").asText().equals(operationsKey))
                .map(reply -> reply.get("webSocketMessageBody")).toList()).size() <= index) {
            replies.add(new ObjectMapper().readTree(server.receivedMessages.poll(60, TimeUnit.SECONDS)));
        }
        return bodies.get(index);
    }

    private static Map<String, String> options(String structTypeId, String mode) {
        // The base URL matches the one given to the launcher; only the struct type id and the mode
        // vary per test.
        return Map.of("appInstanceId", "1", "structTypeId", structTypeId, "appObjectReadWriteMode", mode, "baseUrl", "http://localhost:8080/");
    }

    private static String readThroughSpark() {
        // app-object is the short name the provider is reached by through Spark.
        return spark.read().format("app-object").options(options("1", "READ")).load().collectAsList().toString();
    }

    private void pushDownWrite(String parentSqlTableExpressions) {
        // Push-down write with src as the filter table name; the error logger keeps only the
        // Throwable.
        provider.executePushDown(DBEngineType.APP_OBJECT_POSTGRES, options("1", "READ"), parentSqlTableExpressions, "src",
                Map.of(), logged::add, (message, error) -> logged.add(error));
    }

    @Test
    void versionedJobAfterAFailingOneSendsItsStartAndRows() throws Exception {
        // Each reply's text is read from its first error entry: reply 0 is the start message, and
        // reply 1, the result, must mention three.
        assertEquals("Started job 1", bodyOfReply("demo-job-1", 0).at("/errors/errors/0/message").asText());
        assertTrue(bodyOfReply("demo-job-1", 1).at("/errors/errors/0/message").asText().contains("three"));
    }

    @Test
    void failingJobSendsAnEofErrorBodyWithTheStackTraceLast() throws Exception {
        // Reply 1 of the failing job is the error body sent after its start message.
        JsonNode body = bodyOfReply("failing", 1);
        assertEquals("EOF", body.get("chunkType").asText());
        assertTrue(body.at("/errors/errors/0/message").asText().contains("missing"));
        // The second entry holds the stack trace, whose frame lines contain a tab followed by "at
        // ".
        assertTrue(body.at("/errors/errors/1/message").asText().contains("\tat "));
    }

    @Test
    void errorEntriesFollowTheKindOfFailure() throws Exception {
        // Expected first entry per failure: a ValidationException's own message, the target of an
        // InvocationTargetException, a wrapper's cause, and a fixed text for a blank message. Each
        // key also serves as the operations key of its reply.
        Map<String, Throwable> failures = Map.of("invalid", new ValidationException("invalid"),
                "target", new InvocationTargetException(new IllegalStateException("target")),
                "cause", new RuntimeException("wrapper", new IllegalStateException("cause")), "An unknown error occurred", new RuntimeException(" "));
        for (Map.Entry<String, Throwable> failure : failures.entrySet()) {
            // An anonymous listener whose handler always throws, so onMessage exercises only the
            // error path.
            new BackgroundWebSocketMessageListener<>() {
                @Override
                public void onMessageInternal(Models.WebSocketMessageBody webSocketMessageBody) {
                    // sneakyThrow lets any Throwable leave a method that declares no throws
                    // clause.
                    JobsTest.<RuntimeException>sneakyThrow(failure.getValue());
                }

                @Override
                public Models.WebSocketMessageBody getErrorBody() {
                    return new Models.ChunkedWebSocketMessageBody();
                }
            }.onMessage(new Models.WebSocketMessage<>(new Models.WebSocketMessageHeader("Bearer token", null, failure.getKey()), new Models.WebSocketMessageBody()));
            JsonNode errors = bodyOfReply(failure.getKey(), 0).get("errors").get("errors");
            assertEquals(failure.getKey(), errors.get(0).get("message").asText());
            // The first entry is the message, and exactly one more entry follows it.
            assertEquals(2, errors.size());
        }
    }

    private static <T extends Throwable> void sneakyThrow(Throwable throwable) throws T {
        // Erasure makes the cast unchecked, so the Throwable is thrown as it is, whatever T is.
        throw (T) throwable;
    }

    @Test
    void readsAppObjectRows() {
        // Rows 1 and 2 are the expected data of struct type 1 on the server.
        assertTrue(readThroughSpark().contains("[1,one], [2,two]"));
    }

    @Test
    void appendsRowsAndReadsThemBack() {
        // Two partitions make the write run two writer tasks, each starting and committing its own
        // partition before the driver commits.
        spark.sql("SELECT 20L AS id, 'u' AS name UNION ALL SELECT 21L, 'v'").repartition(2)
                .write().format("app-object").options(options("1", "READ")).mode("append").save();
        assertTrue(readThroughSpark().contains("[20,u], [21,v]"));
    }

    @Test
    void schemaDropsExternalIdAndMakesFieldsNullable() {
        // Struct type 2 must come back with only the amount field, marked nullable.
        assertEquals("StructType(StructField(amount,DoubleType,true))", provider.inferSchema(new CaseInsensitiveStringMap(options("2", "READ"))).toString());
    }

    @Test
    void pushDownReadSqlReturnsTheRowsInReadModeOnly() {
        String sql = provider.getSqlTableExpressions(options("1", "READ"));
        // Runs the generated SQL as a subquery in the database through JDBC; its rows must match
        // the Spark read.
        assertTrue(spark.read().jdbc("jdbc:postgresql:appobject?user=postgres&password=postgres", "(" + sql + ") pushed",
                new Properties()).collectAsList().toString().contains("[1,one], [2,two]"));
        // WRITE mode must be refused with a ValidationException.
        assertThrows(ValidationException.class, () -> provider.getSqlTableExpressions(options("1", "WRITE")));
    }

    @Test
    void pushDownWriteLeavesParentRowsInTheAppObjectUnlessTheScriptFails() {
        pushDownWrite("src AS (SELECT 10 AS id, 'x' AS name UNION ALL SELECT 11, 'y')");
        assertTrue(readThroughSpark().contains("[10,x], [11,y]"));
        // The second write fails in the database on 1 / 0 and must surface as
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> pushDownWrite("src AS (SELECT 12 AS id, 'z' AS name UNION ALL SELECT 1 / 0, 'w')"));
        // logged holds the first write's success message, then the second write's exception.
        assertTrue(logged.get(0) instanceof String && logged.get(1) instanceof IllegalStateException);
        // The failed write must leave none of its rows, including the valid row 12.
        assertFalse(readThroughSpark().contains("[12,"));
    }
}
