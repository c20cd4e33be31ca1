package cloud.prirolix.spark.providers;

import com.citta.core.model.DBEngineType;

import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * A table provider that can write the rows of a parent SQL table expression by SQL run in the
 * database engine.
 */
public interface PushDownSqlWritingTableProvider {
    boolean canPushDownWrite(DBEngineType dbEngineType);

    void executePushDown(DBEngineType dbEngineType, Map<String, String> options, String parentSqlTableExpressions,
                         String parentFilterTableName, Map<String, Object> pushDownParams, Consumer<String> agentLogger,
                         BiConsumer<String, Throwable> agentErrorLogger);
}
