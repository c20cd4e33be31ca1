package cloud.prirolix.spark;

/** Clears the thread's Spark session when closed. */
public class SparkSessionWrapper implements AutoCloseable {
    @Override
    public void close() {
        SparkSessionLocator.clearCurrentSession();
    }
}
