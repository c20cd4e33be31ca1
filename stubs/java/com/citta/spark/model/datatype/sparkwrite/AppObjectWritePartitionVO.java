// Stand-in for the maker's state of one partition of a write into an app object.
package com.citta.spark.model.datatype.sparkwrite;

public record AppObjectWritePartitionVO(AppObjectWriteVO appObjectWriteVO, int partitionId, long taskId) {
    public AppObjectWriteVO getAppObjectWriteVO() {
        return appObjectWriteVO;
    }

    public void setAppObjectWritePartitionStateId(long appObjectWritePartitionStateId) {
    }
}
