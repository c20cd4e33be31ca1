// Stand-in: server's app object write resource.
package com.citta.spark.web.client;

import com.citta.core.model.*;
import com.citta.spark.model.datatype.sparkwrite.*;

import java.util.*;

public class AppObjectWriteResourceClient {
    public AppObjectWriteResourceClient(WebBaseUrl webBaseUrl) {
    }

    private static String insertStagingColumnsSql(Long structTypeId, String table, String source) {
        String columns = (String) AppObjectStore.executeForValue("SELECT string_agg(column_name, ', ' ORDER BY ordinal_position) "
                + "FROM information_schema.columns WHERE table_name = ?", "app_object_" + structTypeId + "_staging");
        return "INSERT INTO " + table + " (" + columns + ") SELECT " + columns + " FROM " + source;
    }

    public String getInsertToStagingTableFromAgentPushDownSql(Long structTypeId) {
        return insertStagingColumnsSql(structTypeId, "app_object_" + structTypeId + "_staging", "###table_name_placeholder###");
    }

    public long appObjectWriteStart(AppObjectWriteVO appObjectWriteVO) {
        return (Long) AppObjectStore.executeForValue("WITH emptied AS (DELETE FROM app_object_" + appObjectWriteVO.getAppObjectDataSourceVO().getStructTypeId()
                + "_staging) INSERT INTO app_object_write_state (query_id, num_partitions) VALUES (?, ?) RETURNING id",
                appObjectWriteVO.getQueryId(), appObjectWriteVO.getNumPartitions());
    }

    public long appObjectWritePartitionStart(AppObjectWritePartitionVO appObjectWritePartitionVO) {
        return (Long) AppObjectStore.executeForValue("SELECT nextval('partition_state_id')");
    }

    public void appObjectWritePartitionRows(AppObjectWritePartitionVO appObjectWritePartitionVO, String[] fieldNames, List<Object[]> rows) {
        Long structTypeId = appObjectWritePartitionVO.getAppObjectWriteVO().getAppObjectDataSourceVO().getStructTypeId();
        for (Object[] row : rows) {
            AppObjectStore.execute("INSERT INTO app_object_" + structTypeId + "_staging (" + String.join(", ", fieldNames) + ") VALUES ("
                    + String.join(", ", Collections.nCopies(row.length, "?")) + ")", row);
        }
    }

    public void appObjectWritePartitionCommit(AppObjectWritePartitionVO appObjectWritePartitionVO) {
        AppObjectStore.execute("UPDATE app_object_write_state SET committed_partitions = committed_partitions + 1 WHERE id = ?",
                appObjectWritePartitionVO.getAppObjectWriteVO().getAppObjectWriteStateId());
    }

    public void appObjectWriteValidate(long appObjectWriteStateId, AppObjectWriteVO appObjectWriteVO) {
        if (!Boolean.TRUE.equals(AppObjectStore.executeForValue("SELECT committed_partitions = num_partitions FROM app_object_write_state WHERE id = ?",
                appObjectWriteStateId))) {
            throw new ValidationException("Uncommitted partitions in write " + appObjectWriteStateId);
        }
    }

    public void appObjectWriteCommit(long appObjectWriteStateId, AppObjectWriteVO appObjectWriteVO) {
        Long structTypeId = appObjectWriteVO.getAppObjectDataSourceVO().getStructTypeId();
        AppObjectStore.execute("WITH moved AS (DELETE FROM app_object_" + structTypeId + "_staging RETURNING *) "
                + insertStagingColumnsSql(structTypeId, "app_object_" + structTypeId, "moved"));
    }
}
