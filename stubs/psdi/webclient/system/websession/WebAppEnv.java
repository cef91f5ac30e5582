package psdi.webclient.system.websession;

import psdi.server.MXServer;

/**
 * Stand-in for the business server's web application settings.
 */
public class WebAppEnv
{
   /**
    * True when mxe.useAppServerSecurity is set to anything but "0".
    */
   public static boolean useAppServerSecurity()
   {
      String use = MXServer.getMXServer().getProperty("mxe.useAppServerSecurity");
      return use != null && !use.equals("0");
   }
}
