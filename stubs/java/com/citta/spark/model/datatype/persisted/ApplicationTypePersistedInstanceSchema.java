// Stand-in: maker's persisted app instance.
package com.citta.spark.model.datatype.persisted;

public record ApplicationTypePersistedInstanceSchema(Long id, Long applicationGroupInstance) {
    public Long getId() { return id; }
    public Long getApplicationGroupInstance() { return applicationGroupInstance; }
}
