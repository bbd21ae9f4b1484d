/*
 * Checked exception with a message, thrown when form-fill input fails validation.
 */
package com.gardalio.ui.view;

public class ValidationException extends Exception {

    public ValidationException(String text) {
        super(text);
    }
}
