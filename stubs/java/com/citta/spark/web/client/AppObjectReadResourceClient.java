// Stand-in: server's app object read resource.
package com.citta.spark.web.client;

import com.citta.core.model.WebBaseUrl;

import java.util.List;

public class AppObjectReadResourceClient {
    public AppObjectReadResourceClient(WebBaseUrl webBaseUrl) {
    }

    public String getStructTypeReadSql(Long structTypeId) {
        return "SELECT * FROM app_object_" + structTypeId;
    }

    public List<Object[]> readAppObject(Long structTypeId, String[] fieldNames) {
        return AppObjectStore.execute("SELECT " + String.join(", ", fieldNames) + " FROM app_object_" + structTypeId);
    }
}
