// Stand-in for the maker's list of validation errors.
package com.citta.core.model;

import java.util.List;

public class ValidationErrorCollection {
    private final List<ValidationError> errors;

    public ValidationErrorCollection(List<ValidationError> errors) {
        this.errors = errors;
    }

    public List<ValidationError> getErrors() {
        return errors;
    }
}
