package psdi.iface.webservices;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.ServletConfig;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.util.Base64;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.transport.http.HTTPConstants;

import psdi.iface.gateway.MEAGatewayHome;
import psdi.iface.mic.MicUtil;
import psdi.iface.util.WebUtil;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.logging.MXLogger;
import psdi.webclient.system.websession.WebAppEnv;

/**
 * Axis2 service class for enterprise services. Service name, external system and queueing flag
 * come from the service parameters of the current message context, not from the payload.
 */
public class EnterpriseWebService {
	private static final MXLogger integrationLogger = MicUtil.INTEGRATIONLOGGER;
	/**
	 * The no argument constructor
	 */
	public EnterpriseWebService() {
		
	}
	
	private ServletConfig getServletConfig() {
        return ((ServletConfig) MessageContext.getCurrentMessageContext().getAxisService().getAxisConfiguration()
            .getParameter(HTTPConstants.HTTP_SERVLETCONFIG).getValue());
    }

    private String getEntServiceName()
    {
        return (String)MessageContext.getCurrentMessageContext().getParameter("MaximoService").getValue();
    }

    private String getExtSysName()
    {
        return (String)MessageContext.getCurrentMessageContext().getParameter("ExternalSystem").getValue();
    }
    
    private String getServiceName() {
    	return (String) MessageContext.getCurrentMessageContext().getParameter("ServiceName").getValue();
    }
    
    /**
     * A missing "Queued" value counts as false, so the call runs synchronously.
     */
    private boolean isQueueingReqd()
    {
        Boolean queueingReqd = (Boolean) MessageContext.getCurrentMessageContext().getParameter("Queued").getValue();
        return (queueingReqd!=null?queueingReqd.booleanValue():false);
    }

	/**
	 * Process the input message and return a response message. Errors are thrown as a SOAP fault.
	 *
	 * @param req the SOAP request payload.  
	 * NOTE:  the OMElement contains just PAYLOAD without any HEADERS.
	 * To have access to the SOAP HEADERS, we need to use the MessageContext
	 * object from axis2.
	 *
	 * @return OMElement
	 * @exception java.rmi.RemoteException
	 */
	public OMElement processDocument(OMElement req) throws RemoteException {
		try {
			integrationLogger.debug("Entering EnterpriseWebService processDocument");
			
			Class homeClass = MEAGatewayHome.class;
			// Let's check if the web service to be invoked is deployed or not.
			if( MXServer.isMTEnabled() == true ) {
				String wsName = getServiceName();
				WSRegistryInfo wsri = WSRegistryCache.getInstance().getWSRegistryInfo(wsName);
				if( wsri == null || wsri.isDeployed() == false ) {
					String values[] = { wsName };
					throw new MXApplicationException("iface", "wsdoesnotexists", values);
				}		
			}			
        	String entServiceName = getEntServiceName();
       		String extSysName = getExtSysName();
       		boolean queueingReqd = isQueueingReqd();   
        	byte[] xmlData = WebServicesUtil.convertToBytes(req);
        	
        	// synchronous unless queueing is required
        	boolean synch = !queueingReqd;
        	WebServiceContext context = WebServiceContext.getCurrentContext();
			byte[] respXmlData = null;
			// With application server security, the caller's credentials go only into the JNDI
			// environment used to look up the EJB. Login and password are passed to the EJB as
			// null.
			if (WebAppEnv.useAppServerSecurity()) {
				integrationLogger.debug("EnterpriseWebService processDocument useAppServerSecurity is true");
				Object ejbObject = null;
				if (context != null && context.getUserName() != null) {
					Properties env = new Properties();
					env.put(Context.SECURITY_PRINCIPAL, context.getUserName());
		            env.put(Context.SECURITY_CREDENTIALS, context.getPassword());
		            InitialContext inictx = new InitialContext(env);
		            ejbObject = WebUtil.loadEJBHandle(inictx, homeClass, "ejb/maximo/remote/enterpriseservice", "ejb/maximo/local/enterpriseservice");
				} else {
					ejbObject = WebUtil.loadEJBHandle(homeClass, "ejb/maximo/remote/enterpriseservice", "ejb/maximo/local/enterpriseservice");
				}
				respXmlData = WebUtil.invokeEnterpriseEJB(null, null, ejbObject, extSysName, entServiceName, xmlData, synch, getServletConfig());
			} else {
				Object ejbObject = WebUtil.loadEJBHandle(homeClass, "ejb/maximo/remote/enterpriseservice", "ejb/maximo/local/enterpriseservice");
				String loginid = null;
				String password = null;
				// A MAXAUTH header takes priority over the context credentials, even when it is
				// blank, in which case login and password stay null. This header lookup is
				// case-sensitive.
				Map<String, String> map = (Map) MessageContext.getCurrentMessageContext()
						.getProperty("TRANSPORT_HEADERS");			        
				if (map.containsKey("MAXAUTH")) {
					String maxAuth = map.get("MAXAUTH");
					if (maxAuth != null && maxAuth.trim().length() > 0) {
						integrationLogger.debug("EnterpriseWebService processDocument using MAXAUTH token");
						// The token is Base64 of "login:password"; decoding to "user1:pw1" gives
						// login "user1" and password "pw1". A token with no colon makes the password
						// lookup throw, and the request ends as a SOAP fault.
						String authToken = new String (Base64.decode(maxAuth), "UTF-8");
						String[] credentials = authToken.split(":", 2);
						loginid = credentials[0];
						password = credentials[1];							
					}
				} else if (context != null &&  context.getUserName() != null) {
					loginid = context.getUserName();
					password = context.getPassword();
				} 				
				respXmlData = WebUtil.invokeEnterpriseEJB(loginid, password, ejbObject, extSysName, entServiceName, xmlData, synch, getServletConfig());
			}			
						
			integrationLogger.debug("Leaving EnterpriseWebService processDocument");
			// No response bytes means no response element.
			return respXmlData == null ? null : WebServicesUtil.convertToOMElement(respXmlData);
		}
		catch(Exception e) {
			if (integrationLogger.isErrorEnabled()) {
				integrationLogger.error("Error processing SOAP message:" + e.getMessage(), e);
			}
			throw SoapFault.makeSoapFault(e); 
		}
	}

}
