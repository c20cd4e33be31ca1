// Stand-in for the server's app instance resource.
package com.citta.spark.web.client;

import com.citta.core.model.ValidationException;
import com.citta.spark.model.datatype.persisted.ApplicationTypePersistedInstanceSchema;

import java.sql.ResultSet;

import org.apache.spark.sql.util.CaseInsensitiveStringMap;

public class ApplicationInstanceResourceClient {
    public ApplicationTypePersistedInstanceSchema getCurrentAppInstance(CaseInsensitiveStringMap options) {
        Long appInstanceId = Long.valueOf(options.get("appInstanceId"));
        return AppObjectStore.withConnection(connection -> {
            ResultSet appInstance = AppObjectStore.query(connection, "SELECT application_group_instance FROM app_instance WHERE id = ?", appInstanceId);
            if (!appInstance.next()) {
                throw new ValidationException("Unknown app instance " + appInstanceId);
            }
            return new ApplicationTypePersistedInstanceSchema(appInstanceId, appInstance.getLong(1));
        });
    }
}
