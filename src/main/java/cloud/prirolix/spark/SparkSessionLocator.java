package cloud.prirolix.spark;

import org.apache.spark.sql.SparkSession;

/** Gives each thread its own session of the shared Spark session. */
public final class SparkSessionLocator {
    public static SparkSession createOrGetCurrentSparkSession() {
        if (SparkSession.getActiveSession().isEmpty()) {
            SparkSession.setActiveSession(SparkSession.builder().getOrCreate().newSession());
        }
        return SparkSession.getActiveSession().get();
    }

    public static void clearCurrentSession() {
        SparkSession.clearActiveSession();
    }
}
