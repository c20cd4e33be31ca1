// Stand-in for the server's app object write resource: rows are staged, then moved in one statement.
package com.citta.spark.web.client;

import com.citta.core.model.ValidationException;
import com.citta.core.model.WebBaseUrl;
import com.citta.spark.model.datatype.sparkwrite.AppObjectWritePartitionVO;
import com.citta.spark.model.datatype.sparkwrite.AppObjectWriteVO;

import java.sql.PreparedStatement;
import java.util.Collections;
import java.util.List;

public class AppObjectWriteResourceClient {
    public AppObjectWriteResourceClient(WebBaseUrl webBaseUrl) {
    }

    public String getInsertToStagingTableFromAgentPushDownSql(Long structTypeId) {
        String columns = AppObjectStore.stagingColumns(structTypeId);
        return "INSERT INTO app_object_" + structTypeId + "_staging (" + columns + ") SELECT " + columns + " FROM ###table_name_placeholder###";
    }

    public long appObjectWriteStart(AppObjectWriteVO appObjectWriteVO) {
        return (Long) AppObjectStore.queryForValue("WITH emptied AS (DELETE FROM app_object_" + appObjectWriteVO.getAppObjectDataSourceVO().getStructTypeId()
                + "_staging) INSERT INTO app_object_write_state (query_id, num_partitions) VALUES (?, ?) RETURNING id",
                appObjectWriteVO.getQueryId(), appObjectWriteVO.getNumPartitions());
    }

    public long appObjectWritePartitionStart(AppObjectWritePartitionVO appObjectWritePartitionVO) {
        return (Long) AppObjectStore.queryForValue("SELECT nextval('app_object_write_partition_state_id')");
    }

    public void appObjectWritePartitionRows(AppObjectWritePartitionVO appObjectWritePartitionVO, String[] fieldNames, List<Object[]> rows) {
        Long structTypeId = appObjectWritePartitionVO.getAppObjectWriteVO().getAppObjectDataSourceVO().getStructTypeId();
        AppObjectStore.withConnection(connection -> {
            PreparedStatement insert = connection.prepareStatement("INSERT INTO app_object_" + structTypeId + "_staging (" + String.join(", ", fieldNames)
                    + ") VALUES (" + String.join(", ", Collections.nCopies(fieldNames.length, "?")) + ")");
            for (Object[] row : rows) {
                for (int index = 0; index < row.length; index++) {
                    insert.setObject(index + 1, row[index]);
                }
                insert.addBatch();
            }
            return insert.executeBatch();
        });
    }

    public void appObjectWritePartitionCommit(AppObjectWritePartitionVO appObjectWritePartitionVO) {
        AppObjectStore.queryForValue("UPDATE app_object_write_state SET committed_partitions = committed_partitions + 1 WHERE id = ? RETURNING id",
                appObjectWritePartitionVO.getAppObjectWriteVO().getAppObjectWriteStateId());
    }

    public void appObjectWriteValidate(long appObjectWriteStateId, AppObjectWriteVO appObjectWriteVO) {
        if (!Boolean.TRUE.equals(AppObjectStore.queryForValue("SELECT committed_partitions = num_partitions FROM app_object_write_state WHERE id = ?",
                appObjectWriteStateId))) {
            throw new ValidationException("The write " + appObjectWriteStateId + " has not committed all of its partitions");
        }
    }

    public void appObjectWriteCommit(long appObjectWriteStateId, AppObjectWriteVO appObjectWriteVO) {
        Long structTypeId = appObjectWriteVO.getAppObjectDataSourceVO().getStructTypeId();
        String columns = AppObjectStore.stagingColumns(structTypeId);
        AppObjectStore.queryForValue("WITH moved AS (DELETE FROM app_object_" + structTypeId + "_staging RETURNING " + columns + "), inserted AS (INSERT INTO app_object_"
                + structTypeId + " (" + columns + ") SELECT " + columns + " FROM moved RETURNING 1) SELECT count(*) FROM inserted");
    }
}
