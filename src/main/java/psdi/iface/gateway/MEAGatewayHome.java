package psdi.iface.gateway;

import java.rmi.RemoteException;

/**
 * The home that JNDI gives for the MEAGateway of the business server.
 */
public interface MEAGatewayHome
{
   MEAGateway create() throws RemoteException;
}
