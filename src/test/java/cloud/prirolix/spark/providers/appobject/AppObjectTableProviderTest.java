package cloud.prirolix.spark.providers.appobject;

import static org.junit.jupiter.api.Assertions.*;

import com.citta.core.model.*;

import java.util.*;

import org.apache.spark.sql.SparkSession;
import org.apache.spark.sql.types.StructField;
import org.apache.spark.sql.util.CaseInsensitiveStringMap;
import org.junit.jupiter.api.Test;

class AppObjectTableProviderTest {
    private static final SparkSession spark = SparkSession.builder().master("local[1]").getOrCreate();

    private static Map<String, String> options(String structTypeId, String mode) {
        return Map.of("appInstanceId", "1", "structTypeId", structTypeId, "appObjectReadWriteMode", mode, "authToken", "token",
                "baseUrl", "http://localhost:8080/", "wsBaseUrl", "ws://localhost:8887/");
    }

    private static String readThroughSpark() {
        return spark.read().format("app-object").options(options("1", "READ")).load().collectAsList().toString();
    }

    private static void pushDownWrite(String parentSqlTableExpressions, List<String> logged, List<Throwable> reported) {
        new AppObjectTableProvider().executePushDown(DBEngineType.APP_OBJECT_POSTGRES, options("1", "READ"), parentSqlTableExpressions, "src",
                Map.of(), logged::add, (message, error) -> reported.add(error));
    }

    @Test
    void readsAppObjectRows() {
        assertTrue(readThroughSpark().contains("[1,one], [2,two]"));
    }

    @Test
    void appendsRowsAndReadsThemBack() {
        spark.sql("SELECT 20L AS id, 'twenty' AS name UNION ALL SELECT 21L, 'twenty-one'").repartition(2)
                .write().format("app-object").options(options("1", "READ")).mode("append").save();
        assertTrue(readThroughSpark().contains("[20,twenty]") && readThroughSpark().contains("[21,twenty-one]"));
    }

    @Test
    void schemaDropsExternalIdAndMakesFieldsNullable() {
        StructField[] fields = new AppObjectTableProvider().inferSchema(new CaseInsensitiveStringMap(options("2", "READ"))).fields();
        assertEquals("amount", fields[0].name());
        assertTrue(fields.length == 1 && fields[0].nullable());
    }

    @Test
    void pushDownReadSqlReturnsTheRowsInReadModeOnly() {
        String sql = new AppObjectTableProvider().getSqlTableExpressions(options("1", "READ"));
        assertTrue(spark.read().jdbc("jdbc:postgresql://localhost:5432/appobject?user=postgres&password=postgres", "(" + sql + ") pushed",
                new Properties()).collectAsList().toString().contains("[1,one], [2,two]"));
        assertThrows(ValidationException.class, () -> new AppObjectTableProvider().getSqlTableExpressions(options("1", "WRITE")));
    }

    @Test
    void pushDownWriteLeavesParentRowsInTheAppObject() {
        List<String> logged = new ArrayList<>();
        pushDownWrite("src AS (SELECT 10 AS id, 'x' AS name UNION ALL SELECT 11, 'y')", logged, new ArrayList<>());
        assertTrue(readThroughSpark().contains("[10,x]") && readThroughSpark().contains("[11,y]"));
        assertEquals(1, logged.size());
    }

    @Test
    void failingPushDownScriptIsReportedAndCommitsNothing() {
        List<Throwable> reported = new ArrayList<>();
        assertThrows(IllegalStateException.class, () -> pushDownWrite("src AS (SELECT 12 AS id, 'z' AS name UNION ALL SELECT 1 / 0, 'w')", new ArrayList<>(), reported));
        assertEquals(1, reported.size());
        assertFalse(readThroughSpark().contains("[12,"));
    }
}
