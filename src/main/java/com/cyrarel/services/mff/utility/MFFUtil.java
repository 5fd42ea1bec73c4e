package com.cyrarel.services.mff.utility;

import java.util.Vector;

/**
 * Splits one row of values, given as text, into a Vector of its values in order.
 */
public class MFFUtil {

    /**
     * Splits at runs of white space (spaces, tabs, new lines); white space at either end gives no
     * empty value.
     */
    static public Vector<String>  spaceStringToVector( String value )
    {
        Vector<String>  rVal = new Vector<String>();

        for( String item : value.trim().split( "\\s+" ) )
        {
            if( item.length() > 0 )
            {
                rVal.add( item );
            }
        }

        return rVal;
    } /* spaceStringToVector() */

    /**
     * Splits at each comma and trims each value.
     */
    static public Vector<String>  commaStringToVector( String value )
    {
        Vector<String>  rVal = new Vector<String>();

        for( String item : value.split( ",", -1 ) )
        {
            rVal.add( item.trim() );
        }

        return rVal;
    } /* commaStringToVector() */

}
