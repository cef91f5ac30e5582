/*
 * Serves WSDL and schema documents for web services over GET, and at startup registers the
 * deployed services when container deployment is on. doGet removes the context path, routes
 * "/wsdl/NAME" to the generated WSDL and "/schema/NAME" to the generated schema, and writes the
 * text as text/xml. A bad path or an empty result is raised as an MXException and sent as a 404.
 * POST is refused with 405.
 */
package psdi.iface.servlet;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import psdi.iface.mic.MicUtil;
import psdi.iface.webservices.WSRegistryCache;
import psdi.iface.webservices.WebServicesUtil;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;

public class ResourceServlet extends HttpServlet
{
   protected static final MXLogger integrationLogger = MicUtil.INTEGRATIONLOGGER;


   public void init() throws ServletException
   {
      try
      {
         // A missing property or "0" means no container deployment, and init returns early.
         String useJaxwsStr = MXServer.getMXServer().getProperty("mxe.int.containerdeploy");
         boolean useJaxws = false;
         if(useJaxwsStr != null) {
        	 if(!useJaxwsStr.equals("0")) {
        		 useJaxws = true;
        	 }
         }
         
         if(!useJaxws) {
        	 //Skip the initialization if not needed.
        	 return;
         }
         
         // On a multi-tenant server the services are not loaded; init logs and returns without
         // failing, so the servlet still starts.
         if(MXServer.isMTEnabled()) {
        	integrationLogger.error("JAX WS Deplay is not supported for Multi-Tenant Environment");
        	return;
         }

          // Any failure while loading the deployed services stops servlet startup through the
          // ServletException below.
          WSRegistryCache.getInstance().loadDeployedServices(getServletConfig());
      }
      catch (Exception e)
      {
         if (integrationLogger.isErrorEnabled())
         {
            integrationLogger.error("Unable to load EJB handle", e);
         }
         throw new ServletException(e);
      }

      integrationLogger.debug("Successfully initialized MEAStartupServlet for EJB");
   }

   public void doGet(HttpServletRequest req, HttpServletResponse resp)
         throws javax.servlet.ServletException, java.io.IOException
   {
      String reqURI = req.getRequestURI();
      integrationLogger.debug("ResourceServlet, requestURI=" + reqURI);

      String resourceReq = reqURI;
      String contextPath = req.getContextPath();
      if (contextPath != null && !contextPath.equals(""))
      {
         resourceReq = reqURI.substring(contextPath.length());
      }

      integrationLogger.debug("resourceReq=" + resourceReq);
      String returnData = "";
      String resourceName = "";
      try
      {
         if (resourceReq.startsWith("/wsdl"))
         {
            // "/wsdl/" is 6 characters, so "/wsdl" and "/wsdl/" are both rejected here, while
            // "/wsdl/MXASSET" gives the name "MXASSET".
            if (resourceReq.length() <= "/wsdl/".length())
            {
               throw new MXApplicationException("iface", "invalid_resource",
                     new String[] { reqURI });
            }
            resourceName = resourceReq.substring("/wsdl/".length());
            returnData = WebServicesUtil.getWsdl(resourceName);
         }
         else if (resourceReq.startsWith("/schema"))
         {
            if (resourceReq.length() <= "/schema/".length())
            {
               throw new MXApplicationException("iface", "invalid_resource",
                     new String[] { reqURI });
            }
            // For example, "/schema/MXASSET" gives the name "MXASSET".
            resourceName = resourceReq.substring("/schema/".length());
            returnData = WebServicesUtil.getSchema(resourceName);
         }
         else
         {
            throw new MXApplicationException("iface", "invalid_resource",
                  new String[] { reqURI });
         }

         // A null or empty document counts as a failure instead of being sent as an empty 200.
         if (returnData == null || returnData.equals(""))
         {
            throw new MXApplicationException("iface", "error_obtain_resource",
                  new String[] { reqURI });
         }

         resp.setStatus(HttpServletResponse.SC_OK);
         resp.setContentType("text/xml");
         PrintWriter pw = resp.getWriter();
         pw.write(returnData);
         pw.flush();

      }
      catch (MXException mxe)
      {
         if (integrationLogger.isErrorEnabled())
         {
            integrationLogger.error("Error obtaining resource:" + mxe.getMessage(),
                  mxe);
         }
         // Every MXException, whether from a bad path or a failed lookup, becomes a 404 with its
         // message.
         resp.sendError(HttpServletResponse.SC_NOT_FOUND, mxe.getMessage());
      }
   }

   public void doPost(HttpServletRequest req, HttpServletResponse resp)
         throws javax.servlet.ServletException, java.io.IOException
   {
      resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
   }

   public String getServletInfo()
   {
      return "MEA Servlet for returning webservice resources (wsdl, schema)";
   }
}
