// Stand-in for the server's data type resource.
package com.citta.spark.web.client;

import com.citta.core.model.ValidationException;
import com.citta.spark.model.datatype.persisted.StructTypePersisted;

import java.sql.ResultSet;

public final class DataTypeResourceClient {
    public static StructTypePersisted getStructTypePersistedInAGI(Long structTypeId, Long applicationGroupInstance) {
        return AppObjectStore.withConnection(connection -> {
            ResultSet structType = AppObjectStore.query(connection, "SELECT fields_ddl, transactional, complete_snapshot, incremental_snapshot, "
                    + "external_id_field_name FROM struct_type WHERE id = ? AND application_group_instance = ?", structTypeId, applicationGroupInstance);
            if (!structType.next()) {
                throw new ValidationException("Unknown struct type " + structTypeId + " in application group instance " + applicationGroupInstance);
            }
            return new StructTypePersisted(structType.getString(1), structType.getBoolean(2), structType.getBoolean(3),
                    structType.getBoolean(4), structType.getString(5));
        });
    }
}
