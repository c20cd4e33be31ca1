package cloud.prirolix.spark.launcher.config;

import com.typesafe.config.*;

/** While open, the thread's root config is the given config over the loaded one. */
public class SectionalRootConfigProvider implements AutoCloseable {
    private static final ThreadLocal<Config> sectionalRootConfig = new ThreadLocal<>();

    public SectionalRootConfigProvider(Config config) {
        sectionalRootConfig.set(config.withFallback(ConfigFactory.load()));
    }

    public static Config getRootConfig() {
        Config config = sectionalRootConfig.get();
        return config != null ? config : ConfigFactory.load();
    }

    @Override
    public void close() {
        sectionalRootConfig.remove();
    }
}
