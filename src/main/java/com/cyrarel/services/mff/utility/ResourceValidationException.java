package com.cyrarel.services.mff.utility;

/**
 * Thrown when a document cannot be validated against its schema.
 */
public class ResourceValidationException extends Exception {

    public ResourceValidationException(String message)
    {
        super(message);
    } /* ResourceValidationException() */

}
