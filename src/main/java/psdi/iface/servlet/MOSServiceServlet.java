/*
 * Accepts HTTP POSTs of XML for an object structure service and passes them to an EJB whose handle
 * is looked up at init. doPost takes the structure name from the path after "/os/", optionally
 * reads credentials from a Base64 MAXAUTH header and reads the whole body. It then calls invokeEJB
 * and returns the reply as UTF-8 text. A remote failure reloads the shared handle so that later
 * requests use a fresh one. GET only returns a status message.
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

import psdi.iface.mic.MicUtil;
import psdi.iface.mos.MOSServiceHome;
import psdi.iface.util.WebUtil;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.webclient.system.websession.WebAppEnv;

public class MOSServiceServlet extends HttpServlet
{
   /**
    * Shared by all requests; written by init and again by invokeEJB after a RemoteException.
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

   public void doPost(HttpServletRequest request, HttpServletResponse resp)
         throws javax.servlet.ServletException, java.io.IOException
   {
      integrationLogger.debug("Entering doPost() of MEAServlet");

      byte[] responseMsg = null;
      String maxuser = null;
      String maxpass = null;
      try
      {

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

         // "/os/mxasset" gives "MXASSET"; a path shorter than "/os/" throws and ends in a 500.
         String mosName = resourceReq.substring("/os/".length());
         mosName = mosName.toUpperCase();
         String maxAuth = request.getHeader("MAXAUTH");
         // The header is used only when the application server does not handle security; otherwise
         // the user and password stay null.
         if (!WebAppEnv.useAppServerSecurity() && maxAuth != null && maxAuth.trim().length() > 0)
         {
            String authToken = new String(Base64.decode(maxAuth), "UTF-8");
            // The login ends at the first colon and the password is the rest, colons included. A
            // token with no colon throws and ends in a 500.
            String[] credentials = authToken.split(":", 2);
            maxuser = credentials[0];
            maxpass = credentials[1];
         }

         byte[] xmlData = handleBinaryData(request);
         responseMsg = invokeEJB(maxuser, maxpass, mosName, xmlData);
         // A null reply writes no body.
         if (responseMsg != null)
         {
            sendResponse(resp, new String(responseMsg, "UTF-8"));
         }

      }
      catch (Throwable t)
      {
         if (integrationLogger.isErrorEnabled())
         {
            integrationLogger.error("Error while processing the incoming transaction",
                  t);
         }
         // Any Throwable, errors included, is logged and reported as a 500 carrying its message.
         resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, t.getMessage());
      }
   }

   public void doGet(HttpServletRequest req, HttpServletResponse resp)
         throws javax.servlet.ServletException, java.io.IOException
   {
      sendResponse(resp, "Servlet is running. Please use HTTP POST to post data");
   }

   protected byte[] invokeEJB(String maxuser, String maxpass, String mosName,
         byte[] xmlData) throws java.rmi.RemoteException, MXException
   {
      byte[] response = null;

      try
      {
         response = WebUtil.invokeMosEJB(maxuser, maxpass, ejbObject, mosName, xmlData,
               getServletConfig());
      }
      catch (RemoteException re)
      {
         // The handle is refreshed before rethrowing, so this request still fails but the next one
         // uses the new handle. If the reload itself fails, its MXException is thrown in place of
         // the RemoteException.
         loadEJBHandle();
         throw re;
      }

      return response;
   }

   protected void loadEJBHandle() throws MXException
   {
      // Both the remote and the local JNDI name are passed to WebUtil for the lookup.
      ejbObject = WebUtil.loadEJBHandle(MOSServiceHome.class,
            "ejb/maximo/remote/mosservice", "ejb/maximo/local/mosservice");
   }

   protected void sendResponse(HttpServletResponse response, String message)
         throws IOException
   {
      response.setContentType("text/plain; charset=UTF-8");
      response.setStatus(HttpServletResponse.SC_OK);
      // println adds a line separator after the message.
      PrintWriter out = response.getWriter();
      out.println(message);
      out.flush();
   }

   /**
    * This method gets the input XML data from the request body.
    */
   public byte[] handleBinaryData(HttpServletRequest request) throws IOException
   {
      // The body is read in full whatever its content type.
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
      return "Integration Servlet for accepting inbound HTTP Transactions";
   }
}
