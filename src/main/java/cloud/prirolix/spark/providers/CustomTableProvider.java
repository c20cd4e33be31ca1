package cloud.prirolix.spark.providers;

import java.util.Map;

import org.apache.spark.sql.util.CaseInsensitiveStringMap;

/** A table provider whose options and objects the agent can ask for. */
public interface CustomTableProvider {
    CaseInsensitiveStringMap modifyOptions(Map<String, String> options);

    Object listObjects(Map<String, String> options);
}
