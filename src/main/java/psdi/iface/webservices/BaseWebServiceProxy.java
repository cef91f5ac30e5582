package psdi.iface.webservices;

import java.rmi.RemoteException;

import psdi.util.MXException;

/**
 * What JAXWSWebServiceProvider calls for a web service of the registry: the class the registry
 * names, made anew for each call.
 */
public abstract class BaseWebServiceProxy {
	protected String serviceName;

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public abstract byte[] invokeService(String loginid, String password, byte[] xmlData) throws MXException, RemoteException;
}
