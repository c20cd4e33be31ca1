// Stand-in: server's app instance resource.
package com.citta.spark.web.client;

import com.citta.core.model.ValidationException;
import com.citta.spark.model.datatype.persisted.ApplicationTypePersistedInstanceSchema;

import java.util.List;

import org.apache.spark.sql.util.CaseInsensitiveStringMap;

public class ApplicationInstanceResourceClient {
    public ApplicationTypePersistedInstanceSchema getCurrentAppInstance(CaseInsensitiveStringMap options) {
        Long appInstanceId = Long.valueOf(options.get("appInstanceId"));
        List<Object[]> rows = AppObjectStore.execute("SELECT * FROM app_instance WHERE id = ?", appInstanceId);
        if (rows.isEmpty()) {
            throw new ValidationException("Unknown app instance " + appInstanceId);
        }
        return new ApplicationTypePersistedInstanceSchema(appInstanceId, (Long) rows.get(0)[1]);
    }
}
