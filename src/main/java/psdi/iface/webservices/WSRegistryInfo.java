package psdi.iface.webservices;

import org.jdom.Element;

/**
 * One entry of the web service registry: its source ("Enterprise Service", "Object Structure
 * Service" or "Standard Service"), the service behind it and how it is deployed.
 */
public class WSRegistryInfo {
	private final Element def;

	WSRegistryInfo(Element def) {
		this.def = def;
	}

	public String getName() {
		return def.getAttributeValue("name");
	}

	public String getSource() {
		return def.getAttributeValue("source");
	}

	public String getServiceName() {
		return def.getAttributeValue("servicename");
	}

	public String getExternalSystem() {
		return def.getAttributeValue("extsys");
	}

	public boolean isQueued() {
		return "1".equals(def.getAttributeValue("queued"));
	}

	public boolean isDeployed() {
		return "1".equals(def.getAttributeValue("deployed"));
	}

	public String getServiceImplClassName() {
		return def.getAttributeValue("implclass");
	}
}
