// Stand-in for the server's app object read resource.
package com.citta.spark.web.client;

import com.citta.core.model.WebBaseUrl;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class AppObjectReadResourceClient {
    public AppObjectReadResourceClient(WebBaseUrl webBaseUrl) {
    }

    public String getStructTypeReadSql(Long structTypeId) {
        return "SELECT * FROM app_object_" + structTypeId;
    }

    public List<Object[]> readAppObject(Long structTypeId, String[] fieldNames) {
        return AppObjectStore.withConnection(connection -> {
            ResultSet appObjectRows = AppObjectStore.query(connection, "SELECT " + String.join(", ", fieldNames) + " FROM app_object_" + structTypeId);
            List<Object[]> rows = new ArrayList<>();
            while (appObjectRows.next()) {
                Object[] row = new Object[fieldNames.length];
                for (int index = 0; index < row.length; index++) {
                    row[index] = appObjectRows.getObject(index + 1);
                }
                rows.add(row);
            }
            return rows;
        });
    }
}
