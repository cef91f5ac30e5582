/*
 * Handles an Axis2 SOAP payload for a MOS service by turning it into bytes, calling a service EJB
 * found through JNDI, and turning the reply bytes back into an OMElement. Service names come from
 * parameters of the current Axis2 message context. In multitenant mode the target web service must
 * be in the registry cache and deployed. Under application-server security the caller's identity
 * goes into the JNDI lookup. Otherwise a MAXAUTH transport header, or else the web service
 * context, supplies a login and password that travel with the call. Every exception is logged and
 * rethrown as a SOAP fault.
 */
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

import psdi.iface.mos.MOSServiceHome;
import psdi.iface.mic.MicUtil;
import psdi.iface.util.WebUtil;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.logging.MXLogger;
import psdi.webclient.system.websession.WebAppEnv;

public class MOSWebService {
	private static final MXLogger integrationLogger = MicUtil.INTEGRATIONLOGGER;
	/**
	 * The no argument constructor
	 */
	public MOSWebService() {

	}

	/**
	 * Names the target passed to invokeMosEJB, read from the MaximoService parameter of the
	 * current message context.
	 */
	private String getMosName()
	{
		return (String)MessageContext.getCurrentMessageContext().getParameter("MaximoService").getValue();
	}

	/**
	 * Read only for the multitenant registry check.
	 */
	private String getServiceName() {
		return (String)MessageContext.getCurrentMessageContext().getParameter("ServiceName").getValue();
	}

	private ServletConfig getServletConfig()
	{
		return ((ServletConfig)MessageContext.getCurrentMessageContext().getAxisService().getAxisConfiguration().getParameter(HTTPConstants.HTTP_SERVLETCONFIG).getValue());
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
			integrationLogger.debug("Entering MOSWebService processDocument");
			
			Class homeClass = MOSServiceHome.class;
			
			String mosName = getMosName();
			// Let's check if the web service to be invoked is deployed or not.
			if( MXServer.isMTEnabled() == true ) {
				String wsName = getServiceName();
				WSRegistryInfo wsri = WSRegistryCache.getInstance().getWSRegistryInfo(wsName);
				if( wsri == null || wsri.isDeployed() == false ) {
					String values[] = { wsName };
					throw new MXApplicationException("iface", "wsdoesnotexists", values);
				}
			}
				
        	byte[] xmlData = WebServicesUtil.convertToBytes(req);
        	WebServiceContext context = WebServiceContext.getCurrentContext();
			byte[] respXmlData = null;
			if (WebAppEnv.useAppServerSecurity()) {
				integrationLogger.debug("MOSWebService processDocument useAppServerSecurity is true");
				Object ejbObject = null;
				// When the web service context has a user, the JNDI lookup runs under that user's
				// principal and credentials, and no login or password is passed to the call
				// itself.
				if (context != null && context.getUserName() != null) {
					Properties env = new Properties();
					env.put(Context.SECURITY_PRINCIPAL, context.getUserName());
		            env.put(Context.SECURITY_CREDENTIALS, context.getPassword());
		            InitialContext inictx = new InitialContext(env);
					ejbObject = WebUtil.loadEJBHandle(inictx, homeClass, "ejb/maximo/remote/mosservice", "ejb/maximo/local/mosservice");
				} else {
					ejbObject = WebUtil.loadEJBHandle(homeClass, "ejb/maximo/remote/mosservice", "ejb/maximo/local/mosservice");
				}     		 
				respXmlData = WebUtil.invokeMosEJB(null, null, ejbObject, mosName, xmlData, getServletConfig());
			} else {
				Object ejbObject = WebUtil.loadEJBHandle(homeClass, "ejb/maximo/remote/mosservice", "ejb/maximo/local/mosservice");
				String loginid = null;
				String password = null;
				Map<String, String> map = (Map) MessageContext.getCurrentMessageContext()
						.getProperty("TRANSPORT_HEADERS");			        
				// The lookup is an exact key match on MAXAUTH, and this header takes precedence:
				// when it is present but blank, both values stay null and the context credentials
				// are not used.
				if (map.containsKey("MAXAUTH")) {
					String maxAuth = map.get("MAXAUTH");
					if (maxAuth != null && maxAuth.trim().length() > 0) {
						integrationLogger.debug("MOSWebService processDocument using MAXAUTH token");
						// Decodes "login:password"; without a colon the password lookup throws
						// and the request ends as a SOAP fault.
						String authToken = new String (Base64.decode(maxAuth), "UTF-8");
						String[] credentials = authToken.split(":", 2);
						loginid = credentials[0];
						password = credentials[1];							
					}
				} else if (context != null &&  context.getUserName() != null) {
					loginid = context.getUserName();
					password = context.getPassword();
				} 				
				respXmlData = WebUtil.invokeMosEJB(loginid, password, ejbObject, mosName, xmlData, getServletConfig());
			}
			
			integrationLogger.debug("Leaving MOSWebService processDocument");
			// A null reply yields a null element rather than an empty one.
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
