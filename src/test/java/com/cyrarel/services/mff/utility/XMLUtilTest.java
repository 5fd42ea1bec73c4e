/*
 * Checks XMLUtil's static calls grouped by task: building a document in memory, writing it with
 * and without a schema, reading a file back, querying elements and attributes, turning row
 * elements into lists and data sets, and building XML as text. Writes and reads go through a
 * temporary folder. dataset() gives a document meant to pass res/schema/dataset.xsd, so the
 * validation test needs that schema on the test classpath. Two tests swap System.out for a buffer
 * to catch what XMLUtil prints and restore it in a finally block. Failures are checked by
 * exception type and exact message.
 */
package com.cyrarel.services.mff.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLUtilTest {

    /**
     * Each test gets a fresh folder that is removed afterwards, so fixed names such as own.xml
     * never clash between tests.
     */
    @Rule
    public TemporaryFolder  folder = new TemporaryFolder();

    /** A document of the example's schema, res/schema/dataset.xsd. */
    private static Document dataset() throws Exception
    {
        Document    document = XMLUtil.newXMLDocument();
        Element     root = XMLUtil.setAttribute( XMLUtil.getElement( "dataset", "", false, document ), "name", "demo", false );

        XMLUtil.appendChild( document, root );
        XMLUtil.appendChild( root, "title", "T", false, document );
        XMLUtil.appendChild( XMLUtil.appendChild( root, "columns", "", false, document ), "column", "x", false, document );
        XMLUtil.appendChild( XMLUtil.appendChild( root, "spaceRows", "", false, document ), "row", "1 2", false, document );
        XMLUtil.appendChild( XMLUtil.appendChild( root, "commaRows", "", false, document ), "row", "3,4", false, document );
        return document;
    }

    /**
     * Each query test works on a document parsed from a file on disk, the way a caller's would be.
     */
    private Element read( String xml ) throws Exception
    {
        File    file = folder.newFile();

        Files.writeString( file.toPath(), xml );
        return XMLUtil.getDocumentFromURI( file.getPath() ).getDocumentElement();
    }

    @Test
    public void buildsDocumentInMemory() throws Exception
    {
        Document    document = XMLUtil.newXMLDocument();
        Element     root = XMLUtil.getElement( "root", "", false, document );

        assertSame( document, XMLUtil.appendChild( document, root ) );
        // With a null value and no force, getElement gives null; with force true the null is
        // written as the text "null".
        assertNull( XMLUtil.getElement( "none", null, false, document ) );
        assertEquals( "null", XMLUtil.getElement( "forced", null, true, document ).getTextContent() );

        Element     child = XMLUtil.appendChild( root, "child", "text", false, document );

        assertSame( root, child.getParentNode() );
        // A null value without force returns null, and root's text content is still only "text",
        // as checked at the end.
        assertNull( XMLUtil.appendChild( root, "skipped", null, false, document ) );
        XMLUtil.setAttribute( child, "a", "1", false );
        // A null value without force leaves b off; with force, c is set anyway.
        XMLUtil.setAttribute( child, "b", null, false );
        XMLUtil.setAttribute( child, "c", null, true );
        assertEquals( "1", child.getAttribute( "a" ) );
        assertFalse( child.hasAttribute( "b" ) );
        assertTrue( child.hasAttribute( "c" ) );
        assertEquals( "text", root.getTextContent() );
    }

    @Test
    public void writesDocumentToFile() throws Exception
    {
        File            own = new File( folder.getRoot(), "own.xml" );
        PrintStream     stdout = System.out;
        ByteArrayOutputStream   echo = new ByteArrayOutputStream();

        // The final true asks XMLUtil to echo what it writes, so System.out is swapped to catch
        // it; the finally restores it even if the write throws.
        System.setOut( new PrintStream( echo, true, "UTF-8" ) );
        try
        {
            XMLUtil.transformDOMtoURI( own.getPath(), null, dataset(), null, true );
        }
        finally
        {
            System.setOut( stdout );
        }
        String      written = Files.readString( own.toPath() );

        // With a null transformer the output carries a UTF-8 declaration and indents children by
        // four spaces.
        assertTrue( written.startsWith( "<?xml version=\"1.0\" encoding=\"UTF-8\"" ) );
        assertTrue( written.contains( "\n    <title>T</title>" ) );
        // The echo holds the whole written text, not just part of it.
        assertTrue( echo.toString( "UTF-8" ).contains( written ) );

        File            callers = new File( folder.getRoot(), "callers.xml" );
        Transformer     transformer = TransformerFactory.newInstance().newTransformer();

        // A caller's transformer is used as given: the result has no declaration and no
        // indentation, as the next check shows.
        transformer.setOutputProperty( OutputKeys.OMIT_XML_DECLARATION, "yes" );
        XMLUtil.transformDOMtoURI( callers.getPath(), null, dataset(), transformer, false );
        assertTrue( Files.readString( callers.toPath() ).startsWith( "<dataset name=\"demo\"><title>T</title>" ) );

        try
        {
            // The directory no/ does not exist, so the write fails with ResourceMarshalException.
            XMLUtil.transformDOMtoURI( new File( folder.getRoot(), "no/such.xml" ).getPath(), null, dataset(), null, false );
            fail();
        }
        catch(ResourceMarshalException exp)
        {
            assertEquals( "could not obtain resources", exp.getMessage() );
        }
    }

    @Test
    public void validatesAgainstNamedSchema() throws Exception
    {
        File        file = new File( folder.getRoot(), "valid.xml" );

        // The message below shows the schema name is looked up under res/schema/ on the classpath.
        XMLUtil.transformDOMtoURI( file.getPath(), "dataset.xsd", dataset(), null, false );
        assertTrue( file.length() > 0 );

        Document    broken = dataset();

        // Without the name attribute the document must fail validation.
        broken.getDocumentElement().removeAttribute( "name" );
        try
        {
            XMLUtil.transformDOMtoURI( file.getPath(), "dataset.xsd", broken, null, false );
            fail();
        }
        catch(ResourceValidationException exp)
        {
            assertEquals( "could not validate XSD file \"res/schema/dataset.xsd\"", exp.getMessage() );
        }
        try
        {
            // A schema name with nothing behind it gives a different message from a failed
            // validation.
            XMLUtil.transformDOMtoURI( file.getPath(), "none.xsd", dataset(), null, false );
            fail();
        }
        catch(ResourceValidationException exp)
        {
            assertEquals( "could not obtain xml validation resources", exp.getMessage() );
        }
    }

    @Test
    public void readsFileIntoDocument() throws Exception
    {
        assertEquals( "dataset", read( "<dataset name='demo'/>" ).getNodeName() );
        // A null path returns null instead of throwing.
        assertNull( XMLUtil.getDocumentFromURI( null ) );
        try
        {
            XMLUtil.getDocumentFromURI( new File( folder.getRoot(), "missing.xml" ).getPath() );
            fail();
        }
        catch(ResourceUnmarshalException exp)
        {
            assertEquals( "could not obtain resources", exp.getMessage() );
        }
        try
        {
            // An unclosed root element fails parsing, which the message tells apart from a missing
            // file.
            read( "<dataset>" );
            fail();
        }
        catch(ResourceUnmarshalException exp)
        {
            assertEquals( "could not parse from xml resource", exp.getMessage() );
        }
    }

    @Test
    public void queriesDocument() throws Exception
    {
        // The first b lies inside g, before the direct child b that holds y.
        Element     root = read( "<r a='1'><g><b>x</b></g><b>y</b><c/><d><e/></d></r>" );

        assertTrue( XMLUtil.isNodeWithNameAndChildNodes( root, "r" ) );
        assertFalse( XMLUtil.isNodeWithNameAndChildNodes( root, "R" ) );
        assertFalse( XMLUtil.isNodeWithNameAndChildNodes( XMLUtil.getChildNode( "c", root ), "c" ) );
        // Getting x rather than y shows getChildNode searches descendants in document order, not
        // only direct children.
        assertEquals( "x", XMLUtil.getChildNode( "b", root ).getTextContent() );
        assertNull( XMLUtil.getChildNode( "z", root ) );
        assertEquals( "x", XMLUtil.getTagValue( "b", root ) );
        // An empty element gives "", while an element holding only an element child gives null,
        // the same as a missing one.
        assertEquals( "", XMLUtil.getTagValue( "c", root ) );
        assertNull( XMLUtil.getTagValue( "d", root ) );
        assertNull( XMLUtil.getTagValue( "z", root ) );
        assertEquals( "1", XMLUtil.getAttribute( root, "a" ) );
        // A missing attribute gives "", not null, and so does a Document node.
        assertEquals( "", XMLUtil.getAttribute( root, "z" ) );
        assertEquals( "", XMLUtil.getAttribute( root.getOwnerDocument(), "a" ) );
    }

    @Test
    public void readsListsAndDataSets() throws Exception
    {
        Element     root = read( "<set>\n <row> 1.5\t 2\n3 </row>\n <other>9</other>\n <row>a, b,c</row>\n</set>" );
        Vector<String>  first = new Vector<String>( Arrays.asList( "1.5", "2", "3" ) );

        // Each row's raw text is kept, surrounding white space included, and the other element is
        // skipped; a parent name that does not match gives null.
        assertEquals( Arrays.asList( " 1.5\t 2\n3 ", "a, b,c" ), XMLUtil.stringVectorFromNode( root, "set", "row" ) );
        assertNull( XMLUtil.stringVectorFromNode( root, "list", "row" ) );
        // Split at white space, the first row gives 1.5, 2 and 3, and "a, b,c" gives "a," and
        // "b,c", since commas are not separators here.
        assertEquals( Arrays.asList( first, Arrays.asList( "a,", "b,c" ) ), XMLUtil.spaceDataSetFromNode( root, "set", "row" ) );
        // Split at commas, the first row has none and becomes one trimmed value; the second gives
        // a, b and c.
        assertEquals( Arrays.asList( Arrays.asList( "1.5\t 2\n3" ), Arrays.asList( "a", "b", "c" ) ),
                        XMLUtil.commaDataSetFromNode( root, "set", "row" ) );
        // Unlike stringVectorFromNode, the data set calls give an empty list, not null, when the
        // parent name does not match.
        assertTrue( XMLUtil.spaceDataSetFromNode( root, "list", "row" ).isEmpty() );
        assertTrue( XMLUtil.commaDataSetFromNode( root, "list", "row" ).isEmpty() );
    }

    @Test
    public void buildsXmlAsText() throws Exception
    {
        PrintStream     stdout = System.out;
        ByteArrayOutputStream   printed = new ByteArrayOutputStream();

        assertEquals( "", XMLUtil.filterValue( null ) );
        // Null tag names give null, while a null value still gives an empty element.
        assertNull( XMLUtil.bTag( null ) );
        assertNull( XMLUtil.eTag( null ) );
        assertNull( XMLUtil.wrap( null, "v" ) );
        assertEquals( "<a></a>", XMLUtil.wrap( "a", null ) );
        // A null indent adds nothing in front.
        assertEquals( "<a>v</a>", XMLUtil.indentWrap( null, "a", "v" ) );
        assertEquals( "<?xml version=\"1.0\" encoding=\"iso-8859-1\" standalone=\"yes\" ?>", XMLUtil.xmlProperties() );
        // The arguments after the tag name are read as name and value pairs.
        assertEquals( "<r a=\"1\" b=\"2\">", XMLUtil.xmlHeader( "r", "a", "1", "b", "2" ) );
        System.setOut( new PrintStream( printed, true, "UTF-8" ) );
        try
        {
            XMLUtil.printWrap( XMLUtil.Indent, "a", "v" );
        }
        finally
        {
            System.setOut( stdout );
        }
        // Indent is four spaces, and printWrap ends the line with the platform line separator.
        assertEquals( "    <a>v</a>" + System.lineSeparator(), printed.toString( "UTF-8" ) );
    }

}
