// Stands in for org.ksoap2.serialization.SoapSerializationEnvelope of the ksoap2-android library:
// writes bodyOut as a SOAP 1.1 request (with dotNet the parameters share the operation's
// namespace, as .asmx services expect) and reads the reply body into SoapObjects for getResponse.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public boolean dotNet;
	public Object bodyOut;
	private Object bodyIn;
	private String fault;

	/** The callers pass 110 (SOAP 1.1), the only version written. */
	public SoapSerializationEnvelope(int version) {
	}

	/** The single child of the reply element (null if none, a Vector if several). */
	public Object getResponse() throws IOException {
		if (fault != null) {
			// Throws a plain IOException here, while ksoap2 throws SoapFault (an IOException
			// subclass that holds the fault's parts), so code that catches SoapFault never sees
			// this fault with this stub.
			throw new IOException("SOAP fault: " + fault);
		}
		if (!(bodyIn instanceof SoapObject)) {
			return bodyIn;
		}
		SoapObject in = (SoapObject) bodyIn;
		if (in.getPropertyCount() == 0) {
			return null;
		}
		if (in.getPropertyCount() == 1) {
			return in.getProperty(0);
		}
		Vector<Object> all = new Vector<Object>();
		for (int i = 0; i < in.getPropertyCount(); i++) {
			all.add(in.getProperty(i));
		}
		return all;
	}

	/** The request document; called by HttpTransportSE. */
	public byte[] createRequestData() {
		SoapObject op = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"")
				.append(" xmlns:d=\"http://www.w3.org/2001/XMLSchema\" xmlns:v=\"").append(ENV)
				.append("\"><v:Header /><v:Body><").append(op.getName()).append(" xmlns=\"")
				.append(escape(op.getNamespace())).append("\">");
		for (int i = 0; i < op.getPropertyCount(); i++) {
			String name = op.getPropertyName(i);
			Object value = op.getProperty(i);
			sb.append('<').append(name).append(dotNet ? "" : " xmlns=\"\"");
			if (value == null) {
				sb.append(" i:null=\"true\" />");
				continue;
			}
			// Any other value, a nested SoapObject too, goes out as d:string text made by
			// toString, while ksoap2 writes a nested SoapObject as child elements.
			String type = value instanceof Integer ? "d:int" : value instanceof Long ? "d:long"
					: value instanceof Boolean ? "d:boolean" : "d:string";
			sb.append(" i:type=\"").append(type).append("\">").append(escape(value.toString()))
					.append("</").append(name).append('>');
		}
		sb.append("</").append(op.getName()).append("></v:Body></v:Envelope>");
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** Reads a reply document; called by HttpTransportSE. */
	public void parseResponse(InputStream in) throws IOException {
		Element envelope;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			envelope = f.newDocumentBuilder().parse(in).getDocumentElement();
		} catch (Exception e) {
			throw new IOException("bad SOAP reply", e);
		}
		Element body = firstChild(envelope, "Body");
		Element reply = body == null ? null : firstChild(body, null);
		if (reply == null) {
			throw new IOException("SOAP reply has no body");
		}
		if ("Fault".equals(reply.getLocalName()) && ENV.equals(reply.getNamespaceURI())) {
			Element text = firstChild(reply, "faultstring");
			fault = text == null ? "" : text.getTextContent();
		} else {
			bodyIn = read(reply);
		}
	}

	private static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	/** An element with children becomes a SoapObject, one with text a String, an empty one "anyType{}". */
	private static Object read(Element e) {
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node a = attrs.item(i);
			if (("nil".equals(a.getLocalName()) || "null".equals(a.getLocalName()))
					&& "true".equals(a.getNodeValue())) {
				return null;
			}
		}
		SoapObject o = null;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				if (o == null) {
					o = new SoapObject(e.getNamespaceURI(), e.getLocalName());
				}
				o.addProperty(n.getLocalName(), read((Element) n));
			}
		}
		if (o != null) {
			return o;
		}
		String text = e.getTextContent();
		// Text comes back as a plain String whatever its xsi:type, while ksoap2 gives a
		// SoapPrimitive or a value of the mapped type.
		return text.isEmpty() ? new SoapObject("http://www.w3.org/2001/XMLSchema", "anyType") : text;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
