package com.cyrarel.services.mff.test.schema;

import java.io.IOException;
import java.io.InputStream;

/**
 * Finds the schema files that documents are validated against, on the classpath under
 * res/schema/. The library ships none: a caller puts its own schemas there.
 */
public class MFFSchema {

    /**
     * A name with no schema there throws NullPointerException.
     */
    public InputStream xsdForFile( String xsdURI )
                            throws IOException
    {
        InputStream     rVal = getClass().getClassLoader().getResource( "res/schema/" + xsdURI ).openStream();

        return rVal;
    } /* xsdForFile() */

}
