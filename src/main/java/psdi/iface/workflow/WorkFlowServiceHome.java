package psdi.iface.workflow;

import java.rmi.RemoteException;

/**
 * The home that JNDI gives for the WorkFlowService of the business server.
 */
public interface WorkFlowServiceHome
{
   WorkFlowService create() throws RemoteException;
}
