// Stand-in: maker's app object write.
package com.citta.spark.model.datatype.sparkwrite;

import java.io.Serializable;

public class AppObjectWriteVO implements Serializable {
    private final AppObjectDataSourceVO appObjectDataSourceVO;
    private final String queryId;
    private int numPartitions;
    private long appObjectWriteStateId;

    public AppObjectWriteVO(AppObjectDataSourceVO appObjectDataSourceVO, String queryId) {
        this.appObjectDataSourceVO = appObjectDataSourceVO;
        this.queryId = queryId;
    }

    public AppObjectDataSourceVO getAppObjectDataSourceVO() { return appObjectDataSourceVO; }
    public String getQueryId() { return queryId; }
    public int getNumPartitions() { return numPartitions; }
    public void setNumPartitions(int numPartitions) { this.numPartitions = numPartitions; }
    public long getAppObjectWriteStateId() { return appObjectWriteStateId; }
    public void setAppObjectWriteStateId(long appObjectWriteStateId) {
        this.appObjectWriteStateId = appObjectWriteStateId;
    }
}
