package cloud.prirolix.spark;

import org.apache.spark.sql.SparkSession;

/**
 * Gives each thread its own session of the shared Spark session.
 */
public final class SparkSessionLocator {
    public static SparkSession createOrGetCurrentSparkSession() {
        if (SparkSession.getActiveSession().isDefined()) {
            return SparkSession.getActiveSession().get();
        }
        SparkSession sparkSession = SparkSession.builder().getOrCreate().newSession();
        SparkSession.setActiveSession(sparkSession);
        return sparkSession;
    }

    public static void clearCurrentSession() {
        SparkSession.clearActiveSession();
    }
}
