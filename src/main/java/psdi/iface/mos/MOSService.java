/*
 * Remote contract that passes an XML message for a named object structure, with credentials, to
 * the business server.
 */
package psdi.iface.mos;

import java.rmi.Remote;
import java.rmi.RemoteException;

import psdi.util.MXException;

public interface MOSService extends Remote
{
   byte[] processExternalData(byte[] xmlData, String mosName, String loginid, String password) throws RemoteException, MXException;
}
