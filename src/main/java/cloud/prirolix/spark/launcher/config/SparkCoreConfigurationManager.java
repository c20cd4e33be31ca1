/*
 * Each getter reads the current thread's root config, so values set by an open
 * SectionalRootConfigProvider win over the loaded application config.
 */
package cloud.prirolix.spark.launcher.config;

import com.typesafe.config.Config;

/** Reads the launcher's spark.core settings from the thread's root config. */
public final class SparkCoreConfigurationManager {
    public static String getOperatingTimeZone() {
        // getString throws ConfigException.Missing when the path is absent, and the next two
        // getters do the same.
        return SectionalRootConfigProvider.getRootConfig().getString("spark.core.operating_time_zone");
    }

    public static String getOperatingLocale() {
        return SectionalRootConfigProvider.getRootConfig().getString("spark.core.operating_locale");
    }

    public static Config getBiTemporalConfig() {
        return SectionalRootConfigProvider.getRootConfig().getConfig("spark.core.bi_temporal_props");
    }

    public static String getEffectiveTimeLabel() {
        Config rootConfig = SectionalRootConfigProvider.getRootConfig();
        // Unlike the other getters, a missing label yields null instead of an exception.
        return rootConfig.hasPath("spark.core.effective_time_label") ? rootConfig.getString("spark.core.effective_time_label") : null;
    }
}
