package com.cyrarel.services.mff.utility;

/**
 * Thrown when a document cannot be built or written.
 */
public class ResourceMarshalException extends Exception {

    public ResourceMarshalException(String message)
    {
        super(message);
    } /* ResourceMarshalException() */

}
