package cloud.prirolix.spark.providers;

import com.citta.core.model.DBEngineType;

import java.util.Map;
import java.util.function.*;

/** A table provider that writes a parent SQL table expression's rows by SQL in the database. */
public interface PushDownSqlWritingTableProvider {
    boolean canPushDownWrite(DBEngineType dbEngineType);

    void executePushDown(DBEngineType dbEngineType, Map<String, String> options, String parentSqlTableExpressions,
                         String parentFilterTableName, Map<String, Object> pushDownParams, Consumer<String> agentLogger,
                         BiConsumer<String, Throwable> agentErrorLogger);
}
