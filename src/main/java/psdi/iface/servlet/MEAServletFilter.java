/*
 * Intercepts requests to the integration web services, serving or rewriting WSDL on GET and fixing
 * the SOAP action on every other method. If the container-deploy property is unset or "0", a GET
 * whose query asks for WSDL is handled here when its path has two or more segments: the WSDL
 * generated for the last segment is written back directly and the chain is skipped. If container
 * deployment and the current-schema property are both on, the container's WSDL is captured through
 * a response wrapper. Its schema under <types> is then swapped for one built by getSchemaLocation,
 * and the result is written out. All other requests go down the chain, with non-GET ones wrapped
 * in WebServiceRequest.
 */
package psdi.iface.servlet;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

import psdi.iface.mic.EnterpriseServiceCache;
import psdi.iface.mic.EnterpriseServiceInfo;
import psdi.iface.mic.MicUtil;
import psdi.iface.util.XMLUtils;
import psdi.iface.webservices.ExternalSchemaGenerator;
import psdi.iface.webservices.MOSSchemaGenerator;
import psdi.iface.webservices.WSRegistryCache;
import psdi.iface.webservices.WSRegistryInfo;
import psdi.iface.webservices.WebServicesUtil;
import psdi.iface.webservices.action.MAXServiceSchemaGenerator;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;

public class MEAServletFilter implements Filter
{
   /**
    * Set by init and cleared by destroy; doFilter does not read it.
    */
   FilterConfig                       config                   = null;

   private static final MXLogger      integrationLogger        = MicUtil.INTEGRATIONLOGGER;

   public MEAServletFilter()
   {
   }

   public void init(FilterConfig config) throws ServletException {
      this.config = config;
   }

   public void doFilter(ServletRequest req, ServletResponse resp,
         FilterChain chain) throws java.io.IOException, ServletException
   {
	   // Only GET is checked for WSDL handling; every other method reaches the chain with the
	   // rewritten SOAPAction header at the end.
	   if(((HttpServletRequest) req).getMethod().equals("GET"))
	   {
	      String useJaxwsStr = MXServer.getMXServer().getProperty("mxe.int.containerdeploy");
	      
	      String reqURI = ((HttpServletRequest) req).getRequestURI();
	      String resourceReq = reqURI;
	      String queryString =  ((HttpServletRequest) req).getQueryString();
	      String contextPath = ((HttpServletRequest) req).getContextPath();
	      // Strips the context path so later checks see the servlet-relative path, e.g.
	      // "/meaweb/services/MXASSET" under context "/meaweb" becomes "/services/MXASSET".
	      if (contextPath != null && !contextPath.equals(""))
	      {
	         resourceReq = reqURI.substring(contextPath.length());
	      }
	      // A missing property counts as "0", the non-container mode.
	      if(useJaxwsStr == null || useJaxwsStr.equals("0")) {
	    	  // Matches a query of exactly "wsdl" in any case, or one where wsdl is joined to
	    	  // another parameter by "&", such as "wsdl&x=1" or "x=1&wsdl".
	    	  if(queryString != null && (queryString.equalsIgnoreCase("wsdl") || 
	    	    						 queryString.toLowerCase().indexOf("wsdl&") >= 0 ||
	    	    						 queryString.toLowerCase().indexOf("&wsdl") >= 0)) {
	    		
	    		if(resourceReq.startsWith("/")) {
	    			resourceReq = resourceReq.substring(1);
	    		}
	    		if(resourceReq.endsWith("/")) {
	    			resourceReq = resourceReq.substring(0, resourceReq.length() - 1);
	    		}
	    		
        		// After the outer slashes are trimmed, a slash left inside marks two or more
        		// segments: "/services/MXASSET/" becomes "services/MXASSET", indexOf gives 8, and
        		// the resource name is "MXASSET". A single segment such as "MXASSET" has no inner
        		// slash and goes down the chain.
        		if (resourceReq.indexOf('/')> 0)
        		{      		
                	 String [] reqPath = resourceReq.split("/");
                	 String resourceName = reqPath[reqPath.length - 1];
	    	 		try 
	    	 		{
	    	 			// The chain is not called on this path. If getWsdl fails, the error is
	    	 			// logged and raised as a ServletException.
	    	 			String wsdl =  WebServicesUtil.getWsdl(resourceName);
	    	 			OutputStream out  = resp.getOutputStream();
	    	 			// The WSDL is written as UTF-8 bytes straight to the response; no content
	    	 			// type is set here.
	    	 			out.write(wsdl.getBytes("utf-8"));
	    	 			out.close();				
	    	 		} catch (MXException e)
	    	 		{
	    	 			MicUtil.INTEGRATIONLOGGER.error(e.getMessage(),e);
	    	 			throw new ServletException(e);
	    	 		}
        		}
        		else 
        		{
        			chain.doFilter(req, resp);
        		}
	    	} else
	    	{
	    		chain.doFilter(req, resp);
	    	}	
	      } else {
	    	  //JAX-WS web service container is deployed.
	    	  String useExternalWSDLSchemaStr = MXServer.getMXServer().getProperty("mxe.int.wsdlcurrentschema");
		      // Any value other than "0" turns schema replacement on; a missing property leaves it
		      // off.
		      boolean useExternalWSDLSchema = false;
		      if(useExternalWSDLSchemaStr != null) {
		    	  if(!useExternalWSDLSchemaStr.equals("0")) {
		    		  useExternalWSDLSchema = true;
		    	  }
		      }
		      if(!useExternalWSDLSchema) {
		    	  //The WSDL from the container is passed through unchanged.
		    	  chain.doFilter(req, resp);
		      } else {
		    	  //The schema in the container's WSDL is replaced by the current one.
		    	  
		    	  if ((resourceReq.indexOf("/wsdl")) > -1 || 
		    			  queryString != null && queryString.equalsIgnoreCase("wsdl")) 
		    	  {
		    		  // Reached when the path contains "/wsdl" or the query is exactly "wsdl". The
		    		  // real output stream is taken before the chain runs, because the chain
		    		  // writes into the wrapper and the rewritten document must still reach the
		    		  // client.
		    		  OutputStream out = resp.getOutputStream();
		    		  WSDLResponseWrapper wrapper = new WSDLResponseWrapper((HttpServletResponse) resp);

		    		  // The downstream resource writes its WSDL into the wrapper, and the captured
		    		  // bytes are parsed next.
		    		  chain.doFilter(req, wrapper);
		      
		    		  Document wsdlDoc;
		    		  try
		    		  {
		    			  wsdlDoc = XMLUtils.convertBytesToDocument(wrapper.getData());
		    			  Element top = wsdlDoc.getRootElement();
		    			  Namespace ns = top.getNamespace();
		    			  // The service name comes from the name attribute of the WSDL's <service>
		    			  // element in the root's namespace, and it keys the registry lookup in
		    			  // getSchemaLocation.
		    			  String wsName = top.getChild("service", ns).getAttributeValue("name");
		      
		    			  Document schemaDoc = getSchemaLocation(wsName);
		    			  // A null schema means no registry entry or an unhandled source, and the
		    			  // captured WSDL is sent back unchanged.
		    			  if (schemaDoc != null)
		    			  { // schema was from external or MOS, replace the schema in <types> to the one just obtained
		    				  // first remove the existing schema element
		    				  Element types = top.getChild("types",ns);
		    				  // The first child of <types> is taken as the schema to replace.
		    				  Element schema = (Element) types.getChildren().get(0);
		    				  schema.detach();
		    				  //then add the schema just obtain as a child of <types>
		    				  Element schemaTop = schemaDoc.detachRootElement();
		    				  // The root is detached from schemaDoc first because a JDOM element
		    				  // may have only one parent, and adding it while still attached would
		    				  // fail.
		    				  types.addContent(schemaTop);
		        	
		    			  }
		    			  out.write(XMLUtils.convertDocumentToBytes(wsdlDoc));
		    			  out.close();
		    			  return;
		    		  } catch (Exception e)
		    		  {
		    			  if (integrationLogger.isErrorEnabled())
		    			  {
		    				  integrationLogger.error("Unable to load EJB handle", e);
		    			  }
		    			  // Any failure in parsing, lookup or rewriting is rethrown as a
		    			  // ServletException.
		    			  throw new ServletException(e);
		    		  }
		    	    	 
		    	  } else
		    	  {
		    		  chain.doFilter(req, resp);
		    	  }		    	  
		      }
	      }
	   } else {
	    	  // Every non-GET request reaches the chain with its SOAPAction header reported as
	    	  // "urn:processDocument".
	    	  WebServiceRequest webReq = new WebServiceRequest((HttpServletRequest) req);
	      chain.doFilter(webReq,resp);
	   }
   }

   /**
    * Builds the schema for a registered web service, choosing the generator by the registry
    * entry's source. An Enterprise Service uses a file-based external schema when its entry asks
    * for one, and the schema of its object structure otherwise. An Object Structure Service uses
    * its own service name as the structure, and a Standard Service uses its service schema
    * generator. Returns null for an unknown service or any other source.
    */
   public Document getSchemaLocation(String wsName) throws MXException, RemoteException
   {
      
      WSRegistryInfo regInfo = WSRegistryCache.getInstance().getWSRegistryInfo(wsName);
      if (regInfo == null)
         return null;
      if (regInfo.getSource().equals("Enterprise Service"))
      {
         EnterpriseServiceInfo info = EnterpriseServiceCache.getInstance().getEnterpriseServiceInfo(regInfo.getServiceName());
         if (info.useExternalSchema())
         {
            StringBuilder fileName = new StringBuilder();
            fileName.append(MicUtil.getMeaGlobalDir());
            fileName.append(File.separator);
            fileName.append("schema");
            fileName.append(File.separator);
            fileName.append("external");
            fileName.append(File.separator);
            // With a global directory "G" and exit class "X", the path is "G/schema/external/X" on
            // a system whose separator is "/".
            fileName.append(info.getExitClassName());
            ExternalSchemaGenerator extGen = new ExternalSchemaGenerator(
                  fileName.toString());
            return extGen.generateSchemaAsDocument();
         }
         else
         {
            MOSSchemaGenerator mosGen = new MOSSchemaGenerator(info.getMosName());
            return mosGen.generateSchemaAsDocument();
         }
      }
      else if (regInfo.getSource().equals("Object Structure Service"))
      {
         MOSSchemaGenerator mosGen = new MOSSchemaGenerator(regInfo.getServiceName());
         return mosGen.generateSchemaAsDocument();
         
      }
      else if (regInfo.getSource().equals("Standard Service"))
      {
         MAXServiceSchemaGenerator gen = 
            new MAXServiceSchemaGenerator(regInfo.getServiceName());
         return gen.getSchemaDocument();
      }
      return null;
   }
   
   public void destroy()
   {
      // Drops the config reference set by init.
      config = null;
   }
   

}
