// Stand-in: maker's list of validation errors.
package com.citta.core.model;

import java.util.List;

public record ValidationErrorCollection(List<ValidationError> errors) {
    public List<ValidationError> getErrors() { return errors; }
}
