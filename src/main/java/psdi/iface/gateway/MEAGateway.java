/*
 * Remote contract that hands an enterprise service's XML message, with its external system,
 * processing mode and credentials, to the business server.
 */
package psdi.iface.gateway;

import java.rmi.Remote;
import java.rmi.RemoteException;

import psdi.util.MXException;

public interface MEAGateway extends Remote
{
   byte[] processExternalData(byte[] xmlData, String extSysName, String entServiceName, boolean synch, String loginid, String password) throws RemoteException, MXException;
}
