// Stand-in: maker's unchecked validation exception.
package com.citta.core.model;

import java.util.List;

public class ValidationException extends RuntimeException {
    private final ValidationErrorCollection errors;

    public ValidationException(String message) {
        super(message);
        errors = new ValidationErrorCollection(List.of(new ValidationError(ErrorCodeConstants.UNKNOWN_ERROR_CODE, message)));
    }

    public ValidationErrorCollection getErrors() { return errors; }
}
