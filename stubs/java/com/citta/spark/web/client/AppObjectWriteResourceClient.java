// Stand-in for the server's app object write resource: rows are staged, then moved in one transaction.
package com.citta.spark.web.client;

import com.citta.core.model.ValidationException;
import com.citta.core.model.WebBaseUrl;
import com.citta.spark.model.datatype.sparkwrite.AppObjectWritePartitionVO;
import com.citta.spark.model.datatype.sparkwrite.AppObjectWriteVO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.List;

public class AppObjectWriteResourceClient {
    public AppObjectWriteResourceClient(WebBaseUrl webBaseUrl) {
    }

    public String getInsertToStagingTableFromAgentPushDownSql(Long structTypeId) {
        String columns = AppObjectStore.withConnection(connection -> AppObjectStore.stagingColumns(connection, structTypeId));
        return "INSERT INTO app_object_" + structTypeId + "_staging (" + columns + ") SELECT " + columns + " FROM ###table_name_placeholder###";
    }

    public long appObjectWriteStart(AppObjectWriteVO appObjectWriteVO) {
        return AppObjectStore.withConnection(connection -> {
            connection.createStatement().executeUpdate("DELETE FROM app_object_" + appObjectWriteVO.getAppObjectDataSourceVO().getStructTypeId() + "_staging");
            ResultSet writeState = AppObjectStore.query(connection, "INSERT INTO app_object_write_state (query_id, num_partitions) VALUES (?, ?) RETURNING id",
                    appObjectWriteVO.getQueryId(), appObjectWriteVO.getNumPartitions());
            writeState.next();
            return writeState.getLong(1);
        });
    }

    public long appObjectWritePartitionStart(AppObjectWritePartitionVO appObjectWritePartitionVO) {
        return AppObjectStore.withConnection(connection -> {
            ResultSet partitionState = AppObjectStore.query(connection, "SELECT nextval('app_object_write_partition_state_id')");
            partitionState.next();
            return partitionState.getLong(1);
        });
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
        AppObjectStore.withConnection(connection -> AppObjectStore.query(connection,
                "UPDATE app_object_write_state SET committed_partitions = committed_partitions + 1 WHERE id = ? RETURNING id",
                appObjectWritePartitionVO.getAppObjectWriteVO().getAppObjectWriteStateId()));
    }

    public void appObjectWriteValidate(long appObjectWriteStateId, AppObjectWriteVO appObjectWriteVO) {
        boolean allCommitted = AppObjectStore.withConnection(connection -> {
            ResultSet writeState = AppObjectStore.query(connection, "SELECT committed_partitions = num_partitions FROM app_object_write_state WHERE id = ?",
                    appObjectWriteStateId);
            return writeState.next() && writeState.getBoolean(1);
        });
        if (!allCommitted) {
            throw new ValidationException("The write " + appObjectWriteStateId + " has not committed all of its partitions");
        }
    }

    public void appObjectWriteCommit(long appObjectWriteStateId, AppObjectWriteVO appObjectWriteVO) {
        Long structTypeId = appObjectWriteVO.getAppObjectDataSourceVO().getStructTypeId();
        AppObjectStore.withConnection(connection -> {
            String columns = AppObjectStore.stagingColumns(connection, structTypeId);
            connection.setAutoCommit(false);
            connection.createStatement().executeUpdate("INSERT INTO app_object_" + structTypeId + " (" + columns + ") SELECT " + columns
                    + " FROM app_object_" + structTypeId + "_staging");
            connection.createStatement().executeUpdate("DELETE FROM app_object_" + structTypeId + "_staging");
            connection.commit();
            return null;
        });
    }
}
