/*
 * Builds, parses, serializes, validates and queries W3C DOM XML documents, and also builds raw XML
 * markup strings by concatenation. Documents come from newXMLDocument or are parsed from a file
 * path by getDocumentFromURI, are filled through getElement, appendChild and setAttribute, and are
 * written to a file by transformDOMtoURI, which can check the tree against an XSD through
 * validateDOMSource. The read helpers pull tag text, attributes and lists of child values out of
 * an existing tree. All members are static and share no mutable state; the only shared value is
 * the Indent constant.
 */
package com.cyrarel.services.mff.utility;

import com.cyrarel.services.mff.test.schema.MFFSchema;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Vector;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Utility methods for XML - DOM
 */
public class XMLUtil {

    /**
     * Four spaces, the same width as the indent-amount set on the default transformer in
     * transformDOMtoURI.
     */
    public static final String    Indent = "    ";

    /**
     * Creates an empty DOM document from a default, non-namespace-aware factory; on a parser
     * configuration failure the cause is only printed, and a ResourceMarshalException without the
     * cause is thrown.
     */
    public static Document newXMLDocument()
                            throws ResourceMarshalException
    {
        Document    rVal = null;

        try
        {
            DocumentBuilderFactory  documentBuilderFactory = DocumentBuilderFactory.newInstance();
               rVal = documentBuilderFactory.newDocumentBuilder().newDocument();
        }
        catch(ParserConfigurationException exp)
        {
            System.out.println( "MFFRootDoc: error: " + exp.toString() );
            throw new ResourceMarshalException( "could not obtain xml engine resources" );
        }

        return rVal;
    } /* newXMLDocument() */

    /**
     * Treats uri as a local file path through new File(uri); a null uri skips parsing and returns
     * null rather than throwing. Each of the three failure kinds is printed and then mapped to a
     * ResourceUnmarshalException with its own message.
     */
    public static Document getDocumentFromURI(String uri)
                            throws ResourceUnmarshalException {

        Document    document = null;

        if(uri != null) {
            try {
                // Initialize objects for XML parsing
                DocumentBuilderFactory documentBuilderFactory =
                    DocumentBuilderFactory.newInstance();
                // Namespace awareness is fixed here, so element names in the returned tree carry
                // namespace information.
                documentBuilderFactory.setNamespaceAware(true);
                documentBuilderFactory.setValidating(false);
                // Do not resolve external entities
                documentBuilderFactory.setFeature(
                    "http://xml.org/sax/features/external-general-entities", false);
                documentBuilderFactory.setFeature(
                    "http://xml.org/sax/features/external-parameter-entities", false);
                DocumentBuilder documentBuilder =
                    documentBuilderFactory.newDocumentBuilder();

                // Parse the xml into an XML Document DOM tree
                document = documentBuilder.parse( new File(uri));
            }
            catch(ParserConfigurationException exp) {
                System.out.println("MFFRootDoc: error: " + exp.toString() );
                throw new ResourceUnmarshalException(
                                "could not obtain xml engine resources");
            }
            catch(SAXException exp) {
                System.out.println("MFFRootDoc: error: " + exp.toString() );
                throw new ResourceUnmarshalException(
                                "could not parse from xml resource");
            }
            catch(IOException exp) {
                System.out.println("MFFRootDoc: error: " + exp.toString() );
                throw new ResourceUnmarshalException(
                                "could not obtain resources");
            }
        }

        return document;

    } /* getDocumentFromURI() */

    /**
     * Serializes the whole document into a string before the output file is opened, writes it as
     * UTF-8, optionally echoes it, and only then validates. If transformation fails, the target
     * file is never created or truncated. If validation fails, the file has already been written
     * and the ResourceValidationException follows.
     */
    public static void transformDOMtoURI(String uri, String xsdURI,
                                Document document, Transformer transformer, boolean debug)
                            throws ResourceMarshalException
                                    , ResourceValidationException
    {
        try
        {
            DOMSource           domSource = new DOMSource(document);
            StringWriter        documentStringRepresentation = new StringWriter();

            // Without a caller-supplied transformer, an identity transformer is configured for
            // indented, standalone UTF-8 XML; a supplied transformer is used with whatever output
            // properties it already has.
            if( transformer == null )
            {
                transformer = TransformerFactory.newInstance().newTransformer();
                transformer.setOutputProperty(OutputKeys.METHOD, "xml");
                transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
                // This Apache-specific output key sets the indentation step; the standard INDENT
                // property alone does not fix a width.
                transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            }

            transformer.transform( domSource, new StreamResult(documentStringRepresentation) );

            // FileOutputStream overwrites an existing file at uri; try-with-resources closes the
            // writer, which flushes the buffered text even if write throws.
            try( Writer         xmlWriter = new BufferedWriter(
                                            new OutputStreamWriter(
                                                new FileOutputStream( uri ), "UTF-8" ) ) )
            {
                xmlWriter.write(documentStringRepresentation.toString());
            }

            if(debug)
            {
                System.out.println( documentStringRepresentation.toString() );
            }

            // Validation reads the in-memory DOMSource, not the file just written, and is skipped
            // entirely when xsdURI is null.
            if( xsdURI != null )
            {
                validateDOMSource( domSource, xsdURI );
            }
        }
        catch(TransformerConfigurationException exp)
        {
            throw new ResourceMarshalException( "could not obtain xml engine resources" );
        }
        catch(TransformerException exp)
        {
            throw new ResourceMarshalException( "could not transform to xml resource" );
        }
        catch(IOException exp)
        {
            throw new ResourceMarshalException( "could not obtain resources" );
        }

    } /* transformDOMtoURI() */

    /**
     * Loads the schema stream from MFFSchema.xsdForFile on every call and closes it through
     * try-with-resources. Schema parse errors and validation errors both arrive as SAXException
     * and share one message. A NullPointerException raised inside the block is reported as missing
     * validation resources.
     */
    static public void validateDOMSource(DOMSource domSource, String xsdURI)
                                throws ResourceValidationException
    {
        try( InputStream    xsdStream = new MFFSchema().xsdForFile(xsdURI) )
        {
            SchemaFactory   schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            Schema          schema = schemaFactory.newSchema( new StreamSource( xsdStream ) );
            Validator       validator = schema.newValidator();

            validator.validate( domSource );
        }
        catch(SAXException exp)
        {
            throw new ResourceValidationException( "could not validate XSD file \"res/schema/" + xsdURI + "\"" );
        }
        catch(NullPointerException exp)
        {
            throw new ResourceValidationException( "could not obtain xml validation resources" );
        }
        catch(IOException exp)
        {
            throw new ResourceValidationException( "could not obtain resource" );
        }
    } /* validateDOMSource() */

    /**
     * True only for a non-null Element whose node name equals name exactly and that has at least
     * one child node. When root is non-null, name must be non-null, since compareTo(null) throws.
     */
    public static boolean isNodeWithNameAndChildNodes(Node root, String name) {
        return (root != null && root.getNodeName().compareTo(name) == 0
                                && root instanceof Element
                                && root.hasChildNodes()) ;
    }

    /**
     * getElementsByTagName searches all descendants in document order, not only direct children,
     * so this returns the first matching descendant at any depth, or null.
     */
    public static Node getChildNode(String sTag, Element eElement)  {
        NodeList pList = eElement.getElementsByTagName(sTag);
        if (pList.getLength() > 0) {
            return pList.item(0);
        }
        return null;
    }

    /**
     * Returns null when no descendant matches, an empty string when the match has no children, and
     * otherwise the value of its first child. For example, <a><name>x</name></a> with sTag "name"
     * gives "x". If that first child is an element, DOM getNodeValue yields null.
     */
    public static String getTagValue(String sTag, Element eElement){
        NodeList    pList = eElement.getElementsByTagName(sTag);

        if (pList.getLength() > 0) {
            NodeList cList = pList.item(0).getChildNodes();

            Node cNode = cList.item(0);
            return (cNode != null? cNode.getNodeValue() : "");
        }

        return null;

    }

    /**
     * With createEmpty set, a null text becomes the literal string "null", so an element is still
     * produced. Without it, a null text, name or document returns null. The element is created but
     * not attached to any parent.
     */
    static public Element getElement( String name, String text, boolean createEmpty, Document document )
    {
        Element     rVal = null;

        if( createEmpty && text == null )
        {
            text = "null"; // forced value
        }
        if( name != null && text != null && document != null )
        {
            rVal = document.createElement( name );
            rVal.setTextContent(text);
        }

        return rVal;
    } /* getElement() */

    /**
     * Returns the parent, whether or not anything was appended, so calls can be chained; a null
     * child or parent is silently ignored.
     */
    static public Node appendChild( Node parent, Node child)
    {
        Node     rVal = parent;

        if( parent != null && child != null )
        {
            parent.appendChild(child);
        }

        return rVal;
    } /* appendChild() */

    /**
     * Unlike the two-argument overload, this returns the newly created child rather than the
     * parent, or null when any required argument is null after the createEmpty substitution.
     */
    static public Element appendChild( Node parent, String name, String text, boolean createEmpty, Document document )
    {
        Element     rVal = null;

        if( createEmpty && text == null )
        {
            text = "null"; // forced value
        }
        if( name != null && text != null && parent != null && document != null )
        {
            rVal = document.createElement( name );
            rVal.setTextContent(text);
            parent.appendChild(rVal);
        }

        return rVal;
    } /* appendChild() */

    /**
     * With alwaysCreate set, null name or value is replaced by an empty string before the
     * attribute is set; otherwise any null skips the call. The element itself is returned.
     */
    static public Element setAttribute( Element element, String name, String value, boolean alwaysCreate )
    {
        Element     rVal = element;

        if( alwaysCreate )
        {
            if( name == null )
            {
                name = "";
            }
            if( value == null )
            {
                value = "";
            }
        }
        if( element != null && name != null && value != null )
        {
            element.setAttribute( name, value );
        }

        return rVal;
    } /* setAttribute() */

    /**
     * Null or non-Element nodes give an empty string, which is also what DOM getAttribute returns
     * for an absent attribute.
     */
    static public String getAttribute( Node node, String name )
    {
        String  rVal = "";

        if( node instanceof Element )
        {
            Element     element = (Element)node;
            String      attribute = element.getAttribute( name );

            if( attribute != null )
            {
                rVal = attribute;
            }
        }

        return rVal;
    } /* getAttribute() */

    /**
     * Scans only direct children. It returns null when root fails isNodeWithNameAndChildNodes, but
     * an empty vector when root qualifies and no child matches. For example,
     * <list><item>a</item><item>b</item></list> with tags "list" and "item" gives [a, b].
     */
    static public Vector<String>  stringVectorFromNode( Node root, String tagParent, String tagChild) {

        Vector<String> strList = null;

        if(isNodeWithNameAndChildNodes(root, tagParent)) {

            Node child = null;
            NodeList list = root.getChildNodes();
            strList = new Vector<String>();

            for(int i = 0; i < list.getLength(); i++) {
                child = list.item(i);
                String cName = child.getNodeName();
                if(cName.compareTo(tagChild) == 0) {
                    strList.add(child.getTextContent());
                }
            }
        }

        return strList;
    }

    /**
     * Unlike stringVectorFromNode, this always returns a non-null vector. It holds one entry per
     * matching direct child, the result of splitting that child's text with the MFFUtil space or
     * comma helper chosen by space.
     */
    static public Vector<Object> dataSetFromNode(Node root, String tagParent, String tagChild,
                                            boolean space )
    {
        Vector<Object>  dataSet = new Vector<Object>();

        if(isNodeWithNameAndChildNodes(root, tagParent)) {

            Node child = null;
            NodeList list = root.getChildNodes();

            for(int i = 0; i < list.getLength(); i++) {
                child = list.item(i);
                String cName = child.getNodeName();
                if(cName.compareTo(tagChild) == 0) {
                    Object  data = (space?
                        MFFUtil.spaceStringToVector(child.getTextContent()) :
                        MFFUtil.commaStringToVector(child.getTextContent())
                    );

                    dataSet.add(data);
                }
            }
        }

        return dataSet;
    } /* dataSetFromNode() */

    static public Vector<Object>  spaceDataSetFromNode( Node root, String tagParent, String tagChild)
    {
        return dataSetFromNode( root, tagParent, tagChild, true );
    }

    static public Vector<Object>  commaDataSetFromNode( Node root, String tagParent, String tagChild)
    {
        return dataSetFromNode( root, tagParent, tagChild, false );
    }

    /**
     * Maps null to an empty string so string builders below never emit the text "null".
     */
    static public String    filterValue( String value )
    {
        if( value == null )
        {
            return "";
        }

        return value;
    } /* filterValue() */

    /**
     * The tag name is inserted as given, without any checking or escaping; a null name yields
     * null.
     */
    static public String    bTag( String tagName )
    {
        if( tagName == null )
        {
            return null;
        }

        return "<" + tagName + ">";
    }

    static public String    eTag( String tagName )
    {
        if( tagName == null )
        {
            return null;
        }

        return "</" + tagName + ">";
    }

    /**
     * For example, wrap("id", "7") gives "<id>7</id>", and a null value gives "<id></id>".
     */
    static public String    wrap( String tagName, String value )
    {
        if( tagName == null )
        {
            return null;
        }

        return bTag( tagName ) + filterValue( value ) + eTag( tagName );
    }

    /**
     * A null indent becomes empty, so indentWrap(null, "id", "7") equals wrap("id", "7").
     */
    static public String    indentWrap( String indent, String tagName, String value )
    {
        if( tagName == null )
        {
            return null;
        }

        if( indent == null )
        {
            indent = "";
        }

        return ( indent + wrap( tagName, filterValue( value ) ) );
    }

    /**
     * When tagName is null, indentWrap returns null and println prints the word "null".
     */
    static public void    printWrap( String indent, String tagName, String value )
    {
        System.out.println( indentWrap( indent, tagName, value ));
    }

    /**
     * Returns a fixed XML declaration naming ISO-8859-1 and standalone yes, independent of any
     * document.
     */
    static public String    xmlProperties()
    {
        return "<?xml version=\"1.0\" encoding=\"iso-8859-1\" standalone=\"yes\" ?>";
    }

    /**
     * Builds an unclosed opening tag with exactly two attributes, inserting every argument
     * verbatim. For example, ("root", "a", "1", "b", "2") gives <root a="1" b="2">, and null
     * arguments appear as the text "null".
     */
    static public String    xmlHeader(  String tagName, String attr1, String value1,
                                        String attr2, String value2 )
    {
        return  "<" + tagName + " " + attr1 + "=\"" + value1 + "\" " +
                               attr2 + "=\"" + value2 + "\">" ;
    }

}
