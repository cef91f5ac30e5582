/*
 * Serves XML payloads as a JAX-WS provider: each request Source becomes bytes, goes to a
 * per-service proxy, and the reply bytes come back as a Source. The service name comes from the
 * request path or, failing that, from the WSDL service element, and it chooses both the logger and
 * the proxy class. invoke reads an optional MAXAUTH HTTP header for a login and password, looks
 * the service up in the registry cache, creates its implementation class by reflection and calls
 * it. Any failure is unwrapped to a root cause and rethrown as a WebServiceException.
 */
package psdi.iface.webservices;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.xml.namespace.QName;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.ws.Provider;
import javax.xml.ws.Service;
import javax.xml.ws.ServiceMode;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceProvider;
import javax.xml.ws.handler.MessageContext;

import org.apache.axiom.om.util.Base64;

import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

@WebServiceProvider(wsdlLocation= "WEB-INF/wsdl/wsprovider11.wsdl", serviceName = "jaxws")
@ServiceMode(value = Service.Mode.PAYLOAD)
public class JAXWSWebServiceProvider implements Provider<Source> {
	/**
	 * Injected by the container; every read of the current request's message context, for path,
	 * WSDL service and HTTP headers, goes through this field.
	 */
	@Resource
	private javax.xml.ws.WebServiceContext context;

	public JAXWSWebServiceProvider() {
		
	}


	@Override
	public Source invoke(Source req) {
		try {				
			// Each diagnostic line is guarded so the message context is only read when debug
			// logging is on for this service's logger.
			if( getLogger().isDebugEnabled() )
				getLogger().debug("PATH_INFO=" + context.getMessageContext().get(MessageContext.PATH_INFO));
			if( getLogger().isDebugEnabled() )
				getLogger().debug("QUERY_STRING=" + context.getMessageContext().get(MessageContext.QUERY_STRING));
			if( getLogger().isDebugEnabled() )
				getLogger().debug("MESSAGE_OUTBOUND_PROPERTY=" + context.getMessageContext().get(MessageContext.MESSAGE_OUTBOUND_PROPERTY));
			if( getLogger().isDebugEnabled() )
				getLogger().debug("WSDL_SERVICE=" + context.getMessageContext().get(MessageContext.WSDL_SERVICE));
			if( getLogger().isDebugEnabled() )
				getLogger().debug("WSDL_PORT=" + context.getMessageContext().get(MessageContext.WSDL_PORT));
			
        	String serviceName = getServiceName();
        	if( getLogger().isDebugEnabled() )
        		getLogger().debug("web service " + serviceName + " invoked");
        	
        	// process MAXAUTH token
			Map headers = (Map) context.getMessageContext().get(MessageContext.HTTP_REQUEST_HEADERS);
			String loginid = null;
			String password = null;
			// Header values are lists; the loop matches keys case-insensitively against MAXAUTH,
			// logs every header with the MAXAUTH value masked as ****, and stops at the first
			// match.
			Iterator itr = headers.keySet().iterator();
			while (itr.hasNext()) {
				String key = (String) itr.next();
				if( getLogger().isDebugEnabled() )
					getLogger().debug("header=" + key + " value=" + (key.equalsIgnoreCase("MAXAUTH") ? "****" : headers.get(key)) + " value class=" + headers.get(key).getClass());
				if (key.equalsIgnoreCase("MAXAUTH")) {
					// Only the first value of the MAXAUTH header is used; a blank value leaves
					// both login and password null, so the proxy is called without credentials.
					String maxAuth = (String) ((List) headers.get(key)).get(0);
					if (maxAuth != null && maxAuth.trim().length() > 0) {
						if( getLogger().isDebugEnabled() )
							getLogger().debug("BaseWebServiceProvider" + " invoked using MAXAUTH token");	
						String authToken = new String (Base64.decode(maxAuth), "UTF-8");
						// The limit of 2 splits at the first colon only, so a token decoding to
						// a:b:c gives login a and password b:c; a token with no colon makes the
						// password lookup throw, and the request fails as a WebServiceException.
						String[] credentials = authToken.split(":", 2);
						loginid = credentials[0];
						password = credentials[1];							
					}	
					
					break; // we are done
				}
			}
			            
        	byte[] reqXml = source2Bytes(req);
        	
			byte[] resp = null;
        	 
        	// An unknown or undeployed service throws here before any call is made, so that error
        	// reaches the client through the catch below.
        	BaseWebServiceProxy proxy = this.getWebServiceProxy(serviceName);
        	if( proxy == null ) {
        		// No proxy: reply with the name of the MXServer.
        		String currentNamespaceURI = MXServer.getMXServer().getProperty("mxe.int.xmlnamespace");
				// The reply is a getMXServerNameResponse element in the namespace from the
				// mxe.int.xmlnamespace property, encoded as UTF-8.
				resp = ("<getMXServerNameResponse xmlns=\"" + currentNamespaceURI + "\">" + MXServer.getMXServer().getName() + "</getMXServerNameResponse>").getBytes("UTF-8");        		
        	} else	
				resp = proxy.invokeService(loginid, password, reqXml);
			
			// A null reply from the proxy becomes a null Source rather than an empty payload.
			return resp == null ? null : bytes2Source(resp);
		}
		catch(Exception e) {
			// The client sees the message of the unwrapped cause, with that cause attached,
			// instead of the outer wrapper's message.
			Throwable rootCause = getRootCause(e);
	        throw new WebServiceException(rootCause.getMessage(), rootCause);
		}
	}
	
    /**
     * Walks the cause chain but stops at an MXException whose cause is not an MXException, which
     * keeps the application message. For an MXException wrapping a SQLException it returns the
     * MXException, and for a plain chain A caused by B caused by C it returns C. Only a cause
     * equal to the throwable itself ends the walk early.
     */
    protected Throwable getRootCause(Throwable e) {
		if( e instanceof MXException && e.getCause()!=null && ! (e.getCause() instanceof MXException) )
			return e;
		if(e.getCause() != null && e.getCause() != e)
			return getRootCause(e.getCause());
		return e;
	} 
    
	/**
	 * Each call looks the name up in the registry cache and creates a fresh implementation
	 * instance through its no-argument constructor, so no proxy state carries over between
	 * requests. A missing entry raises wsdoesnotexists with the name, and an undeployed one raises
	 * ws_not_deployed.
	 */
	protected BaseWebServiceProxy getWebServiceProxy(String serviceName) throws MXException, IllegalAccessException, InstantiationException, ClassNotFoundException {
     	WSRegistryInfo wsRegistryInfo = WSRegistryCache.getInstance().getWSRegistryInfo(serviceName);
     	if( wsRegistryInfo == null ) {
     		String values[] = { serviceName };
     		throw new MXApplicationException("iface","wsdoesnotexists",values);
     	}
    	 
     	if( wsRegistryInfo.isDeployed() == false )
     		throw new MXApplicationException("iface", "ws_not_deployed");

    	 
    	String className = wsRegistryInfo.getServiceImplClassName();
    	BaseWebServiceProxy proxy = (BaseWebServiceProxy) Class.forName(className).newInstance();
    	proxy.setServiceName(serviceName);
    	
    	return proxy;
     }
	 
    protected Source bytes2Source( byte []payload) {
 	   ByteArrayInputStream bais = new ByteArrayInputStream(payload);
     	return new StreamSource(bais);
    }
   
    /**
     * Serializes any kind of Source through an identity Transformer into an in-memory buffer; a
     * new factory and transformer are made on every call.
     */
    protected byte[] source2Bytes(Source src) throws TransformerFactoryConfigurationError, TransformerException {
		StreamResult result = new StreamResult(new ByteArrayOutputStream());
		Transformer trans = TransformerFactory.newInstance().newTransformer();
		trans.transform(src, result);
		ByteArrayOutputStream baos = (ByteArrayOutputStream) result.getOutputStream();
		
		return baos.toByteArray();
    }
   
    /**
     * The logger name depends on the request, so for service MXASSET it is
     * maximo.integration.MXASSET; each call re-reads the message context.
     */
    protected MXLogger getLogger() {    	
    	 return MXLoggerFactory.getLogger("maximo.integration." + getServiceName());
     }
    
    
  protected String getServiceName()
  {
  	String pathInfo = (String) context.getMessageContext().get(MessageContext.PATH_INFO);
  	
  	// A path of /MXASSET becomes " MXASSET" once the slash turns into a space, and trim gives
  	// MXASSET; an inner slash, as in a/b, leaves a space, giving "a b".
  	if( pathInfo!=null && pathInfo.indexOf('/')>=0 ) { // service name taken from the request path
  		return pathInfo.replace('/',' ').trim();
  	}
  	else {
  		// service name taken from the WSDL service element
  	 QName serviceQName = (QName) context.getMessageContext().get(MessageContext.WSDL_SERVICE);
	 // Used when the path is null or has no slash; the local part of the WSDL service QName,
	 // without its namespace, names the service.
	 return  serviceQName.getLocalPart();
  	}
  }
}
