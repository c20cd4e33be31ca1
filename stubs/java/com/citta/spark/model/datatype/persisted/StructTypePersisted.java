// Stand-in for the maker's persisted struct type.
package com.citta.spark.model.datatype.persisted;

public class StructTypePersisted {
    private final String fieldsDdl;
    private final boolean transactional;
    private final boolean completeSnapshot;
    private final boolean incrementalSnapshot;
    private final String externalIdFieldName;

    public StructTypePersisted(String fieldsDdl, boolean transactional, boolean completeSnapshot,
                               boolean incrementalSnapshot, String externalIdFieldName) {
        this.fieldsDdl = fieldsDdl;
        this.transactional = transactional;
        this.completeSnapshot = completeSnapshot;
        this.incrementalSnapshot = incrementalSnapshot;
        this.externalIdFieldName = externalIdFieldName;
    }

    public String getFieldsDdl() {
        return fieldsDdl;
    }

    public boolean isTransactional() {
        return transactional;
    }

    public boolean isCompleteSnapshot() {
        return completeSnapshot;
    }

    public boolean isIncrementalSnapshot() {
        return incrementalSnapshot;
    }

    public String getExternalIdFieldName() {
        return externalIdFieldName;
    }
}
