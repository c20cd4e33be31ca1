/*
 * Turns a job message into Spark SQL runs on the background thread's session, with the job's own
 * config map parsed for the base class.
 */
package cloud.prirolix.spark.launcher.background;

import cloud.prirolix.spark.SparkSessionLocator;

import com.citta.core.model.ws.messaging.Models;
import com.citta.spark.model.exec.JobVO;
import com.citta.spark.model.exec.ws.messaging.JobExecutingMessageBody;
import com.typesafe.config.*;

import org.apache.spark.sql.*;

/** Runs a job's SQL statements and sends back its start and the last statement's rows as JSON. */
public class JobExecutingWebSocketMessageListener extends BackgroundWebSocketMessageListener<JobExecutingMessageBody> {
    @Override
    protected Config getJobLevelConfig(JobExecutingMessageBody webSocketMessageBody) {
        // Dotted keys of the job's map become config paths, so a key such as
        // spark.core.operating_locale sets that same path.
        return ConfigFactory.parseMap(webSocketMessageBody.getJobVO().getConfig());
    }

    @Override
    public void onMessageInternal(JobExecutingMessageBody webSocketMessageBody) {
        JobVO jobVO = webSocketMessageBody.getJobVO();
        // The session is kept per thread, so jobs on the single background thread reuse it while
        // it stays active.
        SparkSession sparkSession = SparkSessionLocator.createOrGetCurrentSparkSession();
        printAndSendMessage("Started job " + jobVO.getJobId());
        Dataset<Row> lastResult = null;
        for (String sqlStatement : jobVO.getSqlStatements()) {
            // Statements run in turn, and commands such as INSERT execute during sql(); only the
            // last statement's Dataset is collected below. An empty statement list leaves
            // lastResult null, and toJSON then throws.
            lastResult = sparkSession.sql(sqlStatement);
        }
        // Each row becomes one JSON object, so two rows r1 and r2 are sent as "[r1,r2]".
        printAndSendMessage("[" + String.join(",", lastResult.toJSON().collectAsList()) + "]");
    }

    @Override
    public Models.WebSocketMessageBody getErrorBody() {
        return new Models.ChunkedWebSocketMessageBody();
    }
}
