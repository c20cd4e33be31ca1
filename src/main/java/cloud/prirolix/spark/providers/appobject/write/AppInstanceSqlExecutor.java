/*
 * Wraps the server call that runs an app extension script. It logs the row count on success, or
 * logs the exception on failure and then rethrows it to the caller.
 */
package cloud.prirolix.spark.providers.appobject.write;

import com.citta.core.model.WebBaseUrl;
import com.citta.spark.model.exec.ws.messaging.AppExtensionCustomScript;
import com.citta.spark.web.client.AppExtensionResourceClient;

import java.util.function.*;

/** Runs an app extension script and reports the outcome to the agent's loggers. */
public class AppInstanceSqlExecutor {
    private final Consumer<String> agentLogger;
    private final BiConsumer<String, Throwable> agentErrorLogger;

    public AppInstanceSqlExecutor(Consumer<String> agentLogger, BiConsumer<String, Throwable> agentErrorLogger) {
        this.agentLogger = agentLogger;
        this.agentErrorLogger = agentErrorLogger;
    }

    public void executeAppExtensionScript(AppExtensionCustomScript appExtensionCustomScript, WebBaseUrl webBaseUrl) {
        try {
            // The client returns a row count; for example, 3 rows for operation 7 logs "Operation
            // 7: 3 rows".
            int rowCount = new AppExtensionResourceClient(webBaseUrl).executeCustomScript(appExtensionCustomScript);
            agentLogger.accept("Operation " + appExtensionCustomScript.getOperationId() + ": " + rowCount + " rows");
        } catch (RuntimeException exception) {
            agentErrorLogger.accept("Operation " + appExtensionCustomScript.getOperationId() + " failed", exception);
            // Rethrown unchanged after logging so the caller still fails; only unchecked
            // exceptions are caught here.
            throw exception;
        }
    }
}
