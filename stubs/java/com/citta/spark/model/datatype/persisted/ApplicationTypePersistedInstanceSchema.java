// Stand-in for the maker's persisted app instance.
package com.citta.spark.model.datatype.persisted;

public class ApplicationTypePersistedInstanceSchema {
    private final Long id;
    private final Long applicationGroupInstance;

    public ApplicationTypePersistedInstanceSchema(Long id, Long applicationGroupInstance) {
        this.id = id;
        this.applicationGroupInstance = applicationGroupInstance;
    }

    public Long getId() {
        return id;
    }

    public Long getApplicationGroupInstance() {
        return applicationGroupInstance;
    }
}
