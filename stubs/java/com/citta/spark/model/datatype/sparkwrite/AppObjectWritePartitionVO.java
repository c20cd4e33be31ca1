// Stand-in for the maker's state of one partition of a write into an app object.
package com.citta.spark.model.datatype.sparkwrite;

public class AppObjectWritePartitionVO {
    private final AppObjectWriteVO appObjectWriteVO;
    private final int partitionId;
    private final long taskId;
    private long appObjectWritePartitionStateId;

    public AppObjectWritePartitionVO(AppObjectWriteVO appObjectWriteVO, int partitionId, long taskId) {
        this.appObjectWriteVO = appObjectWriteVO;
        this.partitionId = partitionId;
        this.taskId = taskId;
    }

    public AppObjectWriteVO getAppObjectWriteVO() {
        return appObjectWriteVO;
    }

    public void setAppObjectWritePartitionStateId(long appObjectWritePartitionStateId) {
        this.appObjectWritePartitionStateId = appObjectWritePartitionStateId;
    }
}
