// Stand-in for the maker's job: its SQL statements and job-level config.
package com.citta.spark.model.exec;

import java.util.*;

public class JobVO {
    private Long jobId;
    private List<String> sqlStatements;
    private Map<String, Object> config = Map.of();

    public Long getJobId() {
        return jobId;
    }

    public List<String> getSqlStatements() {
        return sqlStatements;
    }

    public Map<String, Object> getConfig() {
        return config;
    }
}
