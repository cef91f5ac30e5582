/*
 * Accepts HTTP POSTs of XML for a workflow service and passes them to an EJB whose handle is
 * looked up at init. On a multi-tenant server, doPost first checks that the named web service is
 * registered and deployed. It then takes the workflow name from the path after "/wf/", optionally
 * decodes MAXAUTH credentials and reads the whole body. The EJB reply is returned as UTF-8 text.
 * Failures are logged and sent as a 500, and GET only returns a status message.
 */
package psdi.iface.servlet;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.rmi.RemoteException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axiom.om.util.Base64;
import org.apache.axis2.context.MessageContext;

import psdi.iface.mic.MicUtil;
import psdi.iface.util.WebUtil;
import psdi.iface.webservices.WSRegistryCache;
import psdi.iface.webservices.WSRegistryInfo;
import psdi.iface.workflow.WorkFlowServiceHome;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.webclient.system.websession.WebAppEnv;

public class WorkFlowServiceServlet extends HttpServlet
{
   /**
    * Shared by all requests; set only by init through loadEJBHandle.
    */
   private Object                     ejbObject        = null;

   private static final MXLogger      integrationLogger = MicUtil.INTEGRATIONLOGGER;

   public void init() throws ServletException
   {
      try
      {
         loadEJBHandle();
      }
      catch (Exception e)
      {
         if (integrationLogger.isErrorEnabled())
         {
            integrationLogger.error("Unable to load EJB handle", e);
         }
         // A failed lookup aborts servlet startup.
         throw new ServletException(e);
      }

      integrationLogger.debug("Successfully initialized MEAServlet for EJB");
   }
   
   private String getServiceName(HttpServletRequest request)
   {
      // Outside an Axis2 request there is no message context, and the service is the one named
      // after /wf/ in the path.
      MessageContext msgCtx = MessageContext.getCurrentMessageContext();
      // Inside Axis2 the name comes from the "ServiceName" parameter; otherwise a path info of
      // "/MYWF" gives "MYWF".
      return msgCtx == null ? request.getPathInfo().substring(1) : (String)msgCtx.getParameter("ServiceName").getValue();
   }

   public void doPost(HttpServletRequest request, HttpServletResponse resp)
         throws javax.servlet.ServletException, java.io.IOException
   {
      integrationLogger.debug("Entering doPost() of MEAServlet");

      byte[] responseMsg = null;
      String maxuser = null;
      String maxpass = null;
      try
      {
         // Only a multi-tenant server checks the registry; a missing or undeployed service raises
         // wsdoesnotexists, which the catch below turns into a 500.
         if (MXServer.isMTEnabled())
         {
            String wsName = getServiceName(request);
            WSRegistryInfo info = WSRegistryCache.getInstance().getWSRegistryInfo(wsName);
            if (info == null || !info.isDeployed())
            {
               String [] params = {wsName};
               throw new MXApplicationException("iface", "wsdoesnotexists", params);
            }
         }
         String contentType = request.getContentType();
         String requestURI = request.getRequestURI();
         String resourceReq = requestURI;
         String contextPath = request.getContextPath();
         if (contextPath != null && !contextPath.equals(""))
         {
            resourceReq = requestURI.substring(contextPath.length());
         }

         integrationLogger.debug("resourceReq=" + resourceReq);
         integrationLogger.debug("Content-Type:" + contentType);
         integrationLogger.debug("RequestURI:" + requestURI);

         // The name keeps its case: "/wf/MyFlow" gives "MyFlow".
         String wfName = resourceReq.substring("/wf/".length());
         String maxAuth = request.getHeader("MAXAUTH");

         String encoding = request.getCharacterEncoding();


         // The header is used only when the application server does not handle security; otherwise
         // the user and password stay null.
         if (!WebAppEnv.useAppServerSecurity() && maxAuth != null && maxAuth.trim().length() > 0)
         {
            // The token is decoded with the request's declared character encoding, or the platform
            // default when none is declared.
            String authToken = encoding == null? new String(Base64.decode(maxAuth)): new String(Base64.decode(maxAuth), encoding);
            // The login ends at the first colon and the password is the rest, colons included. A
            // token with no colon throws and ends in a 500.
            String[] credentials = authToken.split(":", 2);
            maxuser = credentials[0];
            maxpass = credentials[1];
         }

         byte[] xmlData = handleBinaryData(request);
         responseMsg = invokeEJB(maxuser, maxpass, wfName, xmlData);
         // A null reply writes no body.
         if (responseMsg != null)
         {
            sendResponse(resp, new String(responseMsg, "UTF-8"));
         }

      }
      catch (Exception t)
      {
         if (integrationLogger.isErrorEnabled())
         {
            integrationLogger.error("Error while processing the incoming transaction",
                  t);
         }
         // Only Exceptions reach this handler; an Error is left to the container.
         resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, t.getMessage());
      }
   }

   public void doGet(HttpServletRequest req, HttpServletResponse resp)
         throws javax.servlet.ServletException, java.io.IOException
   {
      sendResponse(resp, "Servlet is running. Please use HTTP POST to post data");
   }

   protected byte[] invokeEJB(String maxuser, String maxpass, String wfName,
         byte[] xmlData) throws java.rmi.RemoteException, MXException
   {
      // A RemoteException passes straight to doPost, and ejbObject keeps its current handle.
      return WebUtil.invokeWFEJB(maxuser, maxpass, ejbObject, wfName,
            xmlData, getServletConfig());
   }

   protected void loadEJBHandle() throws MXException
   {
      // Both the remote and the local JNDI name are passed to WebUtil for the lookup.
      ejbObject = WebUtil.loadEJBHandle(WorkFlowServiceHome.class,
            "ejb/maximo/remote/wfservice", "ejb/maximo/local/wfservice");
   }

   protected void sendResponse(HttpServletResponse response, String message)
         throws IOException
   {
      response.setContentType("text/plain; charset=UTF-8");
      response.setStatus(HttpServletResponse.SC_OK);
      PrintWriter out = response.getWriter();
      // println adds a line separator after the message.
      out.println(message);
      out.flush();
   }

   /**
    * This method gets the input XML data from the request body.
    */
   public byte[] handleBinaryData(HttpServletRequest request) throws IOException
   {
      return readBinaryData(request.getInputStream());
   }

   /**
    * Reads the data from the input stream and returns the byte array.
    */
   private byte[] readBinaryData(InputStream input) throws IOException
   {
      BufferedInputStream inputStream = null;
      int len;
      ByteArrayOutputStream baos;
      byte[] buf = new byte[2048];
      baos = new ByteArrayOutputStream(2048);
      try
      {
         inputStream = new BufferedInputStream(input);

         // Copies up to 2048 bytes at a time until end of stream; an empty body yields a
         // zero-length array.
         while ((len = inputStream.read(buf, 0, buf.length)) != -1)
         {
            baos.write(buf, 0, len);
         }
         return baos.toByteArray();
      }
      finally
      {
         if (inputStream != null)
         {
            // Closing the buffered stream also closes the request input stream beneath it.
            inputStream.close();
         }
      }
   }

   public String getServletInfo()
   {
      return "WF Servlet for accepting inbound HTTP Transactions";
   }
}
