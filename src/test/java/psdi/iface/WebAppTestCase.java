/*
 * Gives integration tests a running copy of the web app and a small HTTP client. The server starts
 * once per JVM on a free port, and its base URL is kept in a static field. Each test then resets
 * the integration properties and sends requests through call(), reading the results from status
 * and body. Helpers build Basic credential tokens and SOAP envelopes.
 */
package psdi.iface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * The web app in an embedded Jetty, from src/main/webapp with stubs/jetty-env.xml, started once
 * with mxe.int.containerdeploy=1 so that ResourceServlet loads the deployed services; each test
 * starts in the product container mode.
 */
public abstract class WebAppTestCase
{
   /**
    * A Sync message for the MXASSET object structure in the urn:meaweb:integration namespace, with
    * two ASSET records.
    */
   protected static final String SYNC = "<SyncMXASSET xmlns=\"urn:meaweb:integration\"><MXASSETSet>"
         + "<ASSET><ASSETNUM>A1</ASSETNUM></ASSET><ASSET><ASSETNUM>A2</ASSETNUM></ASSET></MXASSETSet></SyncMXASSET>";

   private static String base;

   protected int status;

   protected String body;

   @BeforeClass
   public static void startWebApp() throws Exception
   {
      // base doubles as the started flag, so test classes that share this base class do not start
      // a second server.
      if (base != null)
      {
         return;
      }
      // Set before the server starts, so it is in force while the web app initialises.
      System.setProperty("mxe.int.containerdeploy", "1");
      // Port 0 lets the system pick a free port, and the real port is read after start.
      Server server = new Server(0);
      WebAppContext webApp = new WebAppContext("src/main/webapp", "/meaweb");
      // Classes from the test class path win over the web app's own, so the app runs against the
      // same classes the tests see.
      webApp.setParentLoaderPriority(true);
      EnvConfiguration env = new EnvConfiguration();
      env.setJettyEnvXml(new File("stubs/jetty-env.xml").toURI().toURL());
      // Only these configurations run: the WEB-INF class path, web.xml, the JNDI environment file,
      // and Plus for JNDI bindings.
      webApp.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(), env,
            new PlusConfiguration() });
      server.setHandler(webApp);
      server.start();
      base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/meaweb";
   }

   @Before
   public void productContainerMode()
   {
      // These are reset before every test, after start-up, so a test that changes them does not
      // affect the next one.
      System.setProperty("mxe.int.containerdeploy", "0");
      System.setProperty("mxe.int.wsdlcurrentschema", "0");
      System.setProperty("mxe.mt.enabled", "0");
   }

   protected static String maxAuth(String user, String password)
   {
      // Returns only the Base64 token, so an Authorization header value still needs the Basic
      // prefix in front of it.
      return Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
   }

   protected static String soap(String payload)
   {
      return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>" + payload
            + "</soapenv:Body></soapenv:Envelope>";
   }

   /**
    * Sends the request, a POST when there is a body, with headers given as name, value, ...; sets
    * status and body.
    */
   protected void call(String path, String request, String... headers) throws Exception
   {
      HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
      // Content-Type is set first, so a header pair with the same name overrides it.
      conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
      // Headers come in name and value pairs. An odd count throws ArrayIndexOutOfBoundsException
      // on the last name.
      for (int i = 0; i < headers.length; i += 2)
      {
         conn.setRequestProperty(headers[i], headers[i + 1]);
      }
      if (request != null)
      {
         // Without a body nothing is written, so the request stays a GET.
         conn.setDoOutput(true);
         try (OutputStream out = conn.getOutputStream())
         {
            out.write(request.getBytes(StandardCharsets.UTF_8));
         }
      }
      status = conn.getResponseCode();
      ByteArrayOutputStream data = new ByteArrayOutputStream();
      // For status 400 and above the body is read from the error stream, which may be null when
      // the server sent no body.
      try (InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream())
      {
         if (in != null)
         {
            in.transferTo(data);
         }
      }
      // The body text is decoded as UTF-8 whatever charset the response declares.
      body = data.toString("UTF-8");
   }
}
