package psdi.iface.webservices;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

import psdi.iface.mic.MicUtil;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * The schema of an object structure, in the mxe.int.xmlnamespace namespace: Sync<name> and
 * Sync<name>Response, each holding <name>Set with the structure's objects and their attributes.
 */
public class MOSSchemaGenerator {
	public static final Namespace XSD = Namespace.getNamespace("xsd", "http://www.w3.org/2001/XMLSchema");

	private final String mosName;

	public MOSSchemaGenerator(String mosName) {
		this.mosName = mosName;
	}

	public Document generateSchemaAsDocument() throws MXException {
		Element mos = MicUtil.getDefinition("objectstructure", mosName);
		if (mos == null) {
			throw new MXApplicationException("iface", "nomos", new String[] { mosName });
		}
		Element schema = newSchema();
		for (String top : new String[] { "Sync" + mosName, "Sync" + mosName + "Response" }) {
			addObjects(addElement(addElement(schema, top), mosName + "Set"), mos);
		}
		return new Document(schema);
	}

	@SuppressWarnings("unchecked")
	private void addObjects(Element parent, Element def) {
		for (Element obj : (List<Element>) def.getChildren("object")) {
			Element objElement = addElement(parent, obj.getAttributeValue("name"));
			objElement.setAttribute("maxOccurs", "unbounded");
			for (Element attr : (List<Element>) obj.getChildren("attribute")) {
				addElement(objElement, attr.getAttributeValue("name"));
			}
			addObjects(objElement, obj);
		}
	}

	/**
	 * An empty schema whose target and default namespace is mxe.int.xmlnamespace.
	 */
	public static Element newSchema() {
		String ns = MXServer.getMXServer().getProperty("mxe.int.xmlnamespace");
		Element schema = new Element("schema", XSD);
		schema.addNamespaceDeclaration(Namespace.getNamespace(ns));
		schema.setAttribute("targetNamespace", ns);
		schema.setAttribute("elementFormDefault", "qualified");
		return schema;
	}

	/**
	 * Adds a string element to a schema, or an optional one to an element's sequence, which then
	 * becomes a complex type.
	 */
	public static Element addElement(Element parent, String name) {
		Element element = new Element("element", XSD).setAttribute("name", name).setAttribute("type", "xsd:string");
		if (parent.getName().equals("schema")) {
			parent.addContent(element);
			return element;
		}
		parent.removeAttribute("type");
		Element type = parent.getChild("complexType", XSD);
		if (type == null) {
			type = new Element("complexType", XSD).addContent(new Element("sequence", XSD));
			parent.addContent(type);
		}
		type.getChild("sequence", XSD).addContent(element.setAttribute("minOccurs", "0"));
		return element;
	}
}
