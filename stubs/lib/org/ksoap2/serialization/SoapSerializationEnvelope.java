// Stand-in for ksoap2's SoapSerializationEnvelope (SOAP 1.1 only): writes the request SoapObject
// as a SOAP envelope and reads the reply's body back into SoapObjects and Strings.
package org.ksoap2.serialization;

import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;

public class SoapSerializationEnvelope {
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** Write the request's properties in the method's namespace, as .NET services expect. */
    public boolean dotNet;
    public Object bodyOut;
    public Object bodyIn;
    public int version;

    public SoapSerializationEnvelope(int version) {
        // Stored only; output is always SOAP 1.1, while ksoap2 also writes SOAP 1.0 and 1.2
        // envelopes.
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The first property of the reply's body element, e.g. the GetXxxResult of a .NET
     * GetXxxResponse; null when there is no reply.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        if (!(bodyIn instanceof SoapObject)) {
            return null;
        }
        SoapObject body = (SoapObject) bodyIn;
        return body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }

    /**
     * The request as SOAP 1.1 XML.
     */
    public String toXml() {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        String tag = dotNet ? request.name : "n0:" + request.name;
        xml.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(request.namespace)).append("\">");
        for (PropertyInfo property : request.properties) {
            xml.append('<').append(property.name).append('>');
            if (property.value != null) {
                // A SoapObject value is written as its toString() text; ksoap2 writes it as nested
                // elements.
                xml.append(escape(property.value.toString()));
            }
            xml.append("</").append(property.name).append('>');
        }
        xml.append("</").append(tag).append('>');
        xml.append("</soap:Body></soap:Envelope>");
        return xml.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Reads a SOAP 1.1 reply: bodyIn becomes the body's first element, or a SoapFault for a
     * soap:Fault.
     */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);

        bodyIn = null;
        // Skip to the first element inside soap:Body.
        boolean inBody = false;
        int event = parser.next();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                if (inBody) {
                    Object body = readElement(parser);
                    if (ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName())
                            && body instanceof SoapObject) {
                        SoapObject fault = (SoapObject) body;
                        bodyIn = new SoapFault(child(fault, "faultcode"), child(fault, "faultstring"));
                    } else {
                        bodyIn = body;
                    }
                    return;
                }
                if (ENV.equals(parser.getNamespace()) && "Body".equals(parser.getName())) {
                    inBody = true;
                }
            }
            event = parser.next();
        }
        throw new XmlPullParserException("no SOAP body in the reply");
    }

    /**
     * Reads the element at the parser's START_TAG up to its END_TAG: a String if it holds only
     * text, else a SoapObject with one property per child element.
     */
    private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject element = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        boolean hasChildren = false;
        int event = parser.next();
        while (event != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                hasChildren = true;
                PropertyInfo property = new PropertyInfo();
                property.setName(parser.getName());
                property.setValue(readElement(parser));
                element.addProperty(property);
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of the reply");
            }
            event = parser.next();
        }
        if (!hasChildren && text.length() > 0) {
            // A String here; ksoap2 gives such text-only elements as SoapPrimitive.
            return text.toString();
        }
        return element;
    }

    private static String child(SoapObject element, String name) {
        for (PropertyInfo property : element.properties) {
            if (name.equals(property.name)) {
                return String.valueOf(property.value);
            }
        }
        return null;
    }
}
