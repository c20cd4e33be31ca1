package cloud.prirolix.spark.providers;

import com.citta.core.model.DBEngineType;

import java.util.Map;

/** A table provider whose reads can be pushed down as SQL table expressions. */
public interface PushDownSqlGeneratingTableProvider {
    boolean canPushDown(DBEngineType dbEngineType);

    Map<String, Object> getPushDownParams(DBEngineType dbEngineType);

    String getSqlTableExpressions(Map<String, String> options);
}
