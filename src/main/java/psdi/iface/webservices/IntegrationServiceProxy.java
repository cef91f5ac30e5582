/*
 * Looks up the registry entry for serviceName on each call, loads a session bean for it, and
 * forwards the message with the caller's credentials.
 */
package psdi.iface.webservices;

import java.rmi.RemoteException;

import psdi.iface.gateway.MEAGatewayHome;
import psdi.iface.mos.MOSServiceHome;
import psdi.iface.util.WebUtil;
import psdi.util.MXException;

/**
 * Invokes the enterprise service or, for any other source, the object structure service behind
 * a registry entry.
 */
public class IntegrationServiceProxy extends BaseWebServiceProxy {
	public byte[] invokeService(String loginid, String password, byte[] xmlData) throws MXException, RemoteException {
		// serviceName must be set and must name a registry entry. Otherwise info is null and
		// getSource throws.
		WSRegistryInfo info = WSRegistryCache.getInstance().getWSRegistryInfo(serviceName);
		if (info.getSource().equals("Enterprise Service")) {
			Object ejbObject = WebUtil.loadEJBHandle(MEAGatewayHome.class, "ejb/maximo/remote/enterpriseservice", "ejb/maximo/local/enterpriseservice");
			// Synchronous processing is requested exactly when the entry is not queued. The
			// ServletConfig argument is passed as null.
			return WebUtil.invokeEnterpriseEJB(loginid, password, ejbObject, info.getExternalSystem(), info.getServiceName(), xmlData, !info.isQueued(), null);
		}
		Object ejbObject = WebUtil.loadEJBHandle(MOSServiceHome.class, "ejb/maximo/remote/mosservice", "ejb/maximo/local/mosservice");
		return WebUtil.invokeMosEJB(loginid, password, ejbObject, info.getServiceName(), xmlData, null);
	}
}
