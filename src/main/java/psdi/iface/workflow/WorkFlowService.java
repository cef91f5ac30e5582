/*
 * Remote contract that starts a named workflow process with an XML message and the caller's
 * credentials.
 */
package psdi.iface.workflow;

import java.rmi.Remote;
import java.rmi.RemoteException;

import psdi.util.MXException;

public interface WorkFlowService extends Remote
{
   byte[] initiateWorkflow(byte[] xmlData, String processName, String loginid, String password) throws RemoteException, MXException;
}
