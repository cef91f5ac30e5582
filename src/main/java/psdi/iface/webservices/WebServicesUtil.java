/*
 * Builds the text of a web service's schema, and a WSDL 1.1 document around it. It also converts
 * Axis2 OMElements to and from UTF-8 bytes. Both the schema and the WSDL start from the schema
 * document that MEAServletFilter returns for the name. The root of that document is detached and
 * then placed inside the WSDL types element. Messages, operations, port type, binding and service
 * are named after the web service and the schema's top-level elements.
 */
package psdi.iface.webservices;

import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.stream.XMLStreamException;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.util.AXIOMUtil;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

import psdi.iface.servlet.MEAServletFilter;
import psdi.iface.util.XMLUtils;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class WebServicesUtil {
	private static final Namespace WSDL = Namespace.getNamespace("wsdl", "http://schemas.xmlsoap.org/wsdl/");

	private static final Namespace SOAP = Namespace.getNamespace("soap", "http://schemas.xmlsoap.org/wsdl/soap/");

	/**
	 * The schema that MEAServletFilter picks for the web service, as text.
	 */
	public static String getSchema(String wsName) throws MXException, RemoteException {
		return new String(XMLUtils.convertDocumentToBytes(new Document(getSchemaElement(wsName))), StandardCharsets.UTF_8);
	}

	private static Element getSchemaElement(String wsName) throws MXException, RemoteException {
		Document schema = new MEAServletFilter().getSchemaLocation(wsName);
		if (schema == null) {
			throw new MXApplicationException("iface", "wsdoesnotexists", new String[] { wsName });
		}
		// Detaching removes the root from its document so it can be added under another parent,
		// because JDOM refuses to add an element that still has a parent.
		return schema.detachRootElement();
	}

	/**
	 * A document/literal WSDL 1.1 with the web service's schema in its types, an operation per
	 * top-level element (with <name>Response, where the schema has it, as its output) and a
	 * service at mxe.int.webappurl/services/<name>.
	 */
	@SuppressWarnings("unchecked")
	public static String getWsdl(String wsName) throws MXException, RemoteException {
		Element schema = getSchemaElement(wsName);
		// The schema's targetNamespace becomes the WSDL's, bound to the prefix tns that every
		// reference below uses.
		Namespace tns = Namespace.getNamespace("tns", schema.getAttributeValue("targetNamespace"));
		Element wsdl = new Element("definitions", WSDL).setAttribute("name", wsName).setAttribute("targetNamespace", tns.getURI());
		wsdl.addNamespaceDeclaration(SOAP);
		wsdl.addNamespaceDeclaration(tns);
		wsdl.addContent(new Element("types", WSDL).addContent(schema));
		Element portType = new Element("portType", WSDL).setAttribute("name", wsName + "PortType");
		Element binding = new Element("binding", WSDL).setAttribute("name", wsName + "SOAP11Binding").setAttribute("type", "tns:" + wsName + "PortType");
		binding.addContent(new Element("binding", SOAP).setAttribute("style", "document").setAttribute("transport", "http://schemas.xmlsoap.org/soap/http"));
		// A LinkedHashSet keeps schema order and drops duplicate element names.
		Set<String> names = new LinkedHashSet<String>();
		for (Element element : (List<Element>) schema.getChildren("element", MOSSchemaGenerator.XSD)) {
			names.add(element.getAttributeValue("name"));
		}
		for (String name : names) {
			Element part = new Element("part", WSDL).setAttribute("name", "parameters").setAttribute("element", "tns:" + name);
			// Every top-level element gets a message, including response elements that get no
			// operation of their own.
			wsdl.addContent(new Element("message", WSDL).setAttribute("name", name).addContent(part));
			// Example: with SyncMXASSET and SyncMXASSETResponse, the response is skipped here, and
			// SyncMXASSET becomes an operation with SyncMXASSETResponse as its output. A lone
			// FooResponse without Foo still gets its own operation.
			if (name.endsWith("Response") && names.contains(name.substring(0, name.length() - "Response".length()))) {
				continue;
			}
			Element operation = new Element("operation", WSDL).setAttribute("name", name);
			Element boundOperation = new Element("operation", WSDL).setAttribute("name", name);
			// Every operation uses the soapAction urn:processDocument, which is the action
			// AxisServiceServlet maps to processDocument.
			boundOperation.addContent(new Element("operation", SOAP).setAttribute("soapAction", "urn:processDocument"));
			// Without a matching Response element the operation is one-way, with input only.
			for (String io : names.contains(name + "Response") ? new String[] { "input", "output" } : new String[] { "input" }) {
				operation.addContent(new Element(io, WSDL).setAttribute("message", "tns:" + name + (io.equals("output") ? "Response" : "")));
				boundOperation.addContent(new Element(io, WSDL).addContent(new Element("body", SOAP).setAttribute("use", "literal")));
			}
			portType.addContent(operation);
			binding.addContent(boundOperation);
		}
		Element address = new Element("address", SOAP).setAttribute("location", MXServer.getMXServer().getProperty("mxe.int.webappurl") + "/services/" + wsName);
		Element port = new Element("port", WSDL).setAttribute("name", wsName + "SOAP11Port").setAttribute("binding", "tns:" + wsName + "SOAP11Binding");
		// The children of definitions end up in the order types, messages, portType, binding,
		// service, which is the order WSDL 1.1 expects.
		wsdl.addContent(portType).addContent(binding).addContent(new Element("service", WSDL).setAttribute("name", wsName).addContent(port.addContent(address)));
		return new String(XMLUtils.convertDocumentToBytes(new Document(wsdl)), StandardCharsets.UTF_8);
	}

	public static byte[] convertToBytes(OMElement element) {
		// toString serialises the element as XML text, which is then encoded as UTF-8.
		return element.toString().getBytes(StandardCharsets.UTF_8);
	}

	public static OMElement convertToOMElement(byte[] data) throws XMLStreamException {
		// The bytes are decoded as UTF-8 whatever the XML declaration says, and are then parsed
		// into an OMElement.
		return AXIOMUtil.stringToOM(new String(data, StandardCharsets.UTF_8));
	}
}
