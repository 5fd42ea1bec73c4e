/*
 * Shows the XMLUtil round trip: it builds a dataset document in memory and writes it to the file
 * named by the first argument, validating it against dataset.xsd. It then parses that file back,
 * prints what the query, list and data set calls return, and ends with the helpers that build XML
 * as plain text. The run needs args[0] and the schema on the classpath, or it stops with an
 * exception.
 */
import com.cyrarel.services.mff.utility.XMLUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds a small data set document, writes it validated against res/schema/dataset.xsd, reads it
 * back and prints what the query, list, data set and text calls give.
 *
 * From the project's root: mvn -q compile && java -cp target/classes:example example/XMLUtilExample.java OUT.xml
 */
public class XMLUtilExample {

    public static void main(String[] args) throws Exception
    {
        Document    document = XMLUtil.newXMLDocument();
        // Only a null value makes getElement skip the element, so an empty value still gives one;
        // setAttribute's result is taken as the root itself.
        Element     root = XMLUtil.setAttribute( XMLUtil.getElement( "dataset", "", false, document ), "name", "demo", false );

        XMLUtil.appendChild( document, root );
        XMLUtil.appendChild( root, XMLUtil.getElement( "title", "Sample run", false, document ) );

        Element     columns = XMLUtil.appendChild( root, "columns", "", false, document );

        for( String column : new String[] { "x", "y", "z" } )
        {
            XMLUtil.appendChild( columns, "column", column, false, document );
        }

        Element     spaceRows = XMLUtil.appendChild( root, "spaceRows", "", false, document );

        XMLUtil.appendChild( spaceRows, "row", "1.5 2 3", false, document );
        // A tab and a double space each count as one break, so this row reads back as 4, 5.25 and
        // 6.
        XMLUtil.appendChild( spaceRows, "row", "4\t5.25  6", false, document );

        Element     commaRows = XMLUtil.appendChild( root, "commaRows", "", false, document );

        // The text is split at each comma and every value is trimmed, giving 7, 8 and 9.
        XMLUtil.appendChild( commaRows, "row", "7, 8,9", false, document );

        // A null transformer leaves the output settings to XMLUtil, and false writes the file
        // without echoing its text to standard output.
        XMLUtil.transformDOMtoURI( args[0], "dataset.xsd", document, null, false );
        System.out.println( "wrote " + args[0] + ", valid against dataset.xsd" );

        Element     read = XMLUtil.getDocumentFromURI( args[0] ).getDocumentElement();

        System.out.println( "name attribute: " + XMLUtil.getAttribute( read, "name" ) );
        System.out.println( "title: " + XMLUtil.getTagValue( "title", read ) );
        System.out.println( "is dataset with children: " + XMLUtil.isNodeWithNameAndChildNodes( read, "dataset" ) );

        Node        readColumns = XMLUtil.getChildNode( "columns", read );

        System.out.println( "columns: " + XMLUtil.stringVectorFromNode( readColumns, "columns", "column" ) );
        System.out.println( "space rows: " + XMLUtil.spaceDataSetFromNode( XMLUtil.getChildNode( "spaceRows", read ), "spaceRows", "row" ) );
        System.out.println( "comma rows: " + XMLUtil.commaDataSetFromNode( XMLUtil.getChildNode( "commaRows", read ), "commaRows", "row" ) );

        System.out.println( XMLUtil.xmlProperties() );
        System.out.println( XMLUtil.xmlHeader( "dataset", "name", "demo", "rows", "3" ) );
        System.out.println( "filterValue(null): \"" + XMLUtil.filterValue( null ) + "\"" );
        XMLUtil.printWrap( XMLUtil.Indent, "title", "Sample run" );
        System.out.println( XMLUtil.indentWrap( XMLUtil.Indent, "empty", null ) );
        System.out.println( XMLUtil.bTag( "note" ) + XMLUtil.wrap( "b", "bold" ) + XMLUtil.eTag( "note" ) );
    } /* main() */

}
