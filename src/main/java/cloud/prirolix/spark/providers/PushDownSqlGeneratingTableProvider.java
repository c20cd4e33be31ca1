package cloud.prirolix.spark.providers;

import com.citta.core.model.DBEngineType;

import java.util.Map;

/**
 * A table provider that can give the SQL table expression of its table, so a read is pushed down
 * to the database engine.
 */
public interface PushDownSqlGeneratingTableProvider {
    boolean canPushDown(DBEngineType dbEngineType);

    Map<String, Object> getPushDownParams(DBEngineType dbEngineType);

    String getSqlTableExpressions(Map<String, String> options);
}
