// Stand-in: maker's persisted struct type.
package com.citta.spark.model.datatype.persisted;

public record StructTypePersisted(String fieldsDdl, boolean transactional, boolean completeSnapshot, boolean incrementalSnapshot,
                                  String externalIdFieldName) {
    public String getFieldsDdl() { return fieldsDdl; }
    public boolean isTransactional() { return transactional; }
    public boolean isCompleteSnapshot() { return completeSnapshot; }
    public boolean isIncrementalSnapshot() { return incrementalSnapshot; }
    public String getExternalIdFieldName() { return externalIdFieldName; }
}
