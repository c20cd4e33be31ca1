// Stand-in: maker's job.
package com.citta.spark.model.exec;

import java.util.*;

public record JobVO(Long jobId, List<String> sqlStatements, Map<String, Object> config) {
    public JobVO {
        config = config == null ? Map.of() : config;
    }

    public Long getJobId() { return jobId; }
    public List<String> getSqlStatements() { return sqlStatements; }
    public Map<String, Object> getConfig() { return config; }
}
