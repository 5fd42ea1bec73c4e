package com.cyrarel.services.mff.utility;

/**
 * Thrown when an XML file cannot be read into a document.
 */
public class ResourceUnmarshalException extends Exception {

    public ResourceUnmarshalException(String message)
    {
        super(message);
    } /* ResourceUnmarshalException() */

}
