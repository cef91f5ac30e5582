package psdi.iface.mos;

import java.rmi.RemoteException;

/**
 * The home that JNDI gives for the MOSService of the business server.
 */
public interface MOSServiceHome
{
   MOSService create() throws RemoteException;
}
