package cloud.prirolix.spark.providers.appobject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.citta.core.model.DBEngineType;
import com.citta.core.model.ValidationException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.spark.sql.SparkSession;
import org.apache.spark.sql.types.StructField;
import org.apache.spark.sql.util.CaseInsensitiveStringMap;
import org.junit.jupiter.api.Test;

class AppObjectTableProviderTest {
    private static final SparkSession spark = SparkSession.builder().master("local[1]").getOrCreate();

    private static Map<String, String> options(String structTypeId) {
        return new HashMap<>(Map.of("appInstanceId", "1", "structTypeId", structTypeId, "authToken", "token",
                "baseUrl", "http://localhost:8080/", "wsBaseUrl", "ws://localhost:8887/"));
    }

    private static List<String> query(String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection connection = DriverManager.getConnection("jdbc:postgresql://localhost:5432/appobject?user=postgres&password=postgres");
             ResultSet resultSet = connection.createStatement().executeQuery(sql)) {
            while (resultSet.next()) {
                rows.add(resultSet.getLong("id") + ":" + resultSet.getString("name"));
            }
        }
        return rows;
    }

    private static String readThroughSpark() {
        return spark.read().format("app-object").options(options("1")).load().collectAsList().toString();
    }

    @Test
    void readsAppObjectRows() {
        assertTrue(readThroughSpark().contains("[1,one], [2,two]"));
    }

    @Test
    void appendsRowsAndReadsThemBack() {
        spark.sql("SELECT 20L AS id, 'twenty' AS name UNION ALL SELECT 21L, 'twenty-one'").repartition(2)
                .write().format("app-object").options(options("1")).mode("append").save();
        assertTrue(readThroughSpark().contains("[20,twenty]") && readThroughSpark().contains("[21,twenty-one]"));
    }

    @Test
    void schemaDropsExternalIdAndMakesFieldsNullable() {
        StructField[] fields = new AppObjectTableProvider().inferSchema(new CaseInsensitiveStringMap(options("2"))).fields();
        assertEquals("amount", fields[0].name());
        assertTrue(fields.length == 1 && fields[0].nullable());
    }

    @Test
    void pushDownReadSqlReturnsTheRowsInReadModeOnly() throws Exception {
        assertTrue(query(new AppObjectTableProvider().getSqlTableExpressions(options("1"))).containsAll(List.of("1:one", "2:two")));
        Map<String, String> writeOptions = options("1");
        writeOptions.put("appObjectReadWriteMode", "WRITE");
        assertThrows(ValidationException.class, () -> new AppObjectTableProvider().getSqlTableExpressions(writeOptions));
    }

    @Test
    void pushDownWriteLeavesParentRowsInTheAppObject() throws Exception {
        List<String> logged = new ArrayList<>();
        new AppObjectTableProvider().executePushDown(DBEngineType.APP_OBJECT_POSTGRES, options("1"),
                "src AS (SELECT 10 AS id, 'x' AS name UNION ALL SELECT 11, 'y')", "src", Map.of(), logged::add, (message, error) -> { });
        assertTrue(query("SELECT * FROM app_object_1").containsAll(List.of("10:x", "11:y")));
        assertEquals(1, logged.size());
    }

    @Test
    void failingPushDownScriptIsReportedAndCommitsNothing() throws Exception {
        List<Throwable> reported = new ArrayList<>();
        assertThrows(IllegalStateException.class, () -> new AppObjectTableProvider().executePushDown(DBEngineType.APP_OBJECT_POSTGRES, options("1"),
                "src AS (SELECT 12 AS id, 'z' AS name UNION ALL SELECT 1 / 0, 'w')", "src", Map.of(), message -> { }, (message, error) -> reported.add(error)));
        assertEquals(1, reported.size());
        assertTrue(query("SELECT * FROM app_object_1 UNION ALL SELECT * FROM app_object_1_staging").stream().noneMatch(row -> row.startsWith("12:")));
    }
}
