// Stand-in: server's data type resource.
package com.citta.spark.web.client;

import com.citta.core.model.ValidationException;
import com.citta.spark.model.datatype.persisted.StructTypePersisted;

import java.util.List;

public final class DataTypeResourceClient {
    public static StructTypePersisted getStructTypePersistedInAGI(Long structTypeId, Long applicationGroupInstance) {
        List<Object[]> rows = AppObjectStore.execute("SELECT * FROM struct_type WHERE id = ? AND application_group_instance = ?", structTypeId, applicationGroupInstance);
        if (rows.isEmpty()) {
            throw new ValidationException("Unknown struct type " + structTypeId);
        }
        Object[] row = rows.get(0);
        return new StructTypePersisted((String) row[2], (Boolean) row[3], (Boolean) row[4], (Boolean) row[5], (String) row[6]);
    }
}
