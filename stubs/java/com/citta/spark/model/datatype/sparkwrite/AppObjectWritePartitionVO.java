// Stand-in: maker's partition of an app object write.
package com.citta.spark.model.datatype.sparkwrite;

public record AppObjectWritePartitionVO(AppObjectWriteVO appObjectWriteVO, int partitionId, long taskId) {
    public AppObjectWriteVO getAppObjectWriteVO() { return appObjectWriteVO; }

    public void setAppObjectWritePartitionStateId(long appObjectWritePartitionStateId) {
    }
}
