/*
 * Builds an XML schema for a standard service from its definition in ifacedefs.xml, using
 * MOSSchemaGenerator's schema helpers.
 */
package psdi.iface.webservices.action;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

import psdi.iface.mic.MicUtil;
import psdi.iface.webservices.MOSSchemaGenerator;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * The schema of a standard service: an element per operation holding its parameters.
 */
public class MAXServiceSchemaGenerator {
	private final String serviceName;

	public MAXServiceSchemaGenerator(String serviceName) {
		this.serviceName = serviceName;
	}

	@SuppressWarnings("unchecked")
	public Document getSchemaDocument() throws MXException {
		// An unknown service name fails with noservice rather than giving an empty schema.
		Element service = MicUtil.getDefinition("standardservice", serviceName);
		if (service == null) {
			throw new MXApplicationException("iface", "noservice", new String[] { serviceName });
		}
		Element schema = MOSSchemaGenerator.newSchema();
		for (Element op : (List<Element>) service.getChildren("operation")) {
			// Example: an operation createWO with params site and desc gives a top-level element
			// createWO whose complex type holds the optional string elements site and desc. With
			// no params, createWO stays a plain string element.
			Element opElement = MOSSchemaGenerator.addElement(schema, op.getAttributeValue("name"));
			for (Element param : (List<Element>) op.getChildren("param")) {
				MOSSchemaGenerator.addElement(opElement, param.getAttributeValue("name"));
			}
		}
		return new Document(schema);
	}
}
