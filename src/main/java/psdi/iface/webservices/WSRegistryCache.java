package psdi.iface.webservices;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;

import org.jdom.Element;

import psdi.iface.mic.MicUtil;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * The web service registry of the global directory's definitions, read once.
 */
public class WSRegistryCache {
	private static WSRegistryCache instance;

	private final Map<String, WSRegistryInfo> registry = new LinkedHashMap<String, WSRegistryInfo>();

	private WSRegistryCache() throws MXException {
		for (Element def : MicUtil.getDefinitions("webservice")) {
			registry.put(def.getAttributeValue("name"), new WSRegistryInfo(def));
		}
	}

	public static synchronized WSRegistryCache getInstance() throws MXException {
		if (instance == null) {
			instance = new WSRegistryCache();
		}
		return instance;
	}

	public WSRegistryInfo getWSRegistryInfo(String name) {
		return registry.get(name);
	}

	public List<WSRegistryInfo> getDeployedServices() {
		List<WSRegistryInfo> deployed = new ArrayList<WSRegistryInfo>();
		for (WSRegistryInfo info : registry.values()) {
			if (info.isDeployed()) {
				deployed.add(info);
			}
		}
		return deployed;
	}

	/**
	 * Loads the proxy class of each deployed web service for the JAX-WS container, which serves
	 * them at <context>/jaxws/<name>. A class that is missing or no BaseWebServiceProxy fails.
	 */
	public void loadDeployedServices(ServletConfig config) throws MXException {
		String base = config.getServletContext().getContextPath() + "/jaxws/";
		for (WSRegistryInfo info : getDeployedServices()) {
			try {
				Class.forName(info.getServiceImplClassName()).asSubclass(BaseWebServiceProxy.class);
			} catch (ClassNotFoundException | ClassCastException e) {
				throw new MXApplicationException("iface", "ws_no_proxy", new String[] { info.getName() }, e);
			}
			MicUtil.INTEGRATIONLOGGER.debug("Web service " + info.getName() + " deployed at " + base + info.getName());
		}
	}
}
