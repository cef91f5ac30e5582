package psdi.server;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the business server that this web layer runs beside: only its properties, read
 * from server.properties (stubs/), where a Java system property of the same name wins.
 */
public class MXServer
{
   private static MXServer  server;

   private final Properties props = new Properties();

   private MXServer() throws IOException
   {
      try (InputStream in = MXServer.class.getResourceAsStream("/server.properties"))
      {
         props.load(in);
      }
   }

   public static synchronized MXServer getMXServer()
   {
      if (server == null)
      {
         try
         {
            server = new MXServer();
         }
         catch (IOException e)
         {
            throw new IllegalStateException(e);
         }
      }
      return server;
   }

   public String getProperty(String name)
   {
      return System.getProperty(name, props.getProperty(name));
   }

   public String getName()
   {
      return getProperty("mxe.name");
   }

   /**
    * Multi-tenancy is on when mxe.mt.enabled is set to anything but "0".
    */
   public static boolean isMTEnabled()
   {
      String enabled = getMXServer().getProperty("mxe.mt.enabled");
      return enabled != null && !enabled.equals("0");
   }
}
