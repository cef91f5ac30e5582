/*
 * Obtains business-server session beans through JNDI and forwards XML messages to them.
 * loadEJBHandle looks up a home, calls its create() reflectively and returns the bean. The invoke
 * methods cast that bean to MOSService, WorkFlowService or MEAGateway and pass on the data and
 * credentials, so each handle must come from the matching home.
 */
package psdi.iface.util;

import java.rmi.RemoteException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletConfig;

import psdi.iface.gateway.MEAGateway;
import psdi.iface.mos.MOSService;
import psdi.iface.workflow.WorkFlowService;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class WebUtil
{
   public static Object loadEJBHandle(Class homeClass, String remoteName, String localName) throws MXException
   {
      try
      {
         // Creates a fresh InitialContext on every call. A NamingException while creating it is
         // reported under the local name.
         return loadEJBHandle(new InitialContext(), homeClass, remoteName, localName);
      }
      catch (NamingException e)
      {
         throw new MXApplicationException("iface", "ejbload", new String[] { localName }, e);
      }
   }

   /**
    * Looks the home up by its local name, else by its remote name, closes the context, and returns
    * what the home's create() gives.
    */
   public static Object loadEJBHandle(InitialContext ctx, Class homeClass, String remoteName, String localName) throws MXException
   {
      try
      {
         Object home;
         try
         {
            home = ctx.lookup(localName);
         }
         catch (NamingException e)
         {
            // Falls back to the remote name only when the local lookup throws. If both lookups
            // fail, the second NamingException reaches the outer catch.
            home = ctx.lookup(remoteName);
         }
         finally
         {
            // The context is closed after the lookups, whether or not they succeed, and before
            // create() is called on the home.
            ctx.close();
         }
         // The home is cast to homeClass first, so a home of another type fails with
         // ClassCastException. Every failure becomes an ejbload error that names the local name.
         return homeClass.getMethod("create").invoke(homeClass.cast(home));
      }
      catch (Exception e)
      {
         throw new MXApplicationException("iface", "ejbload", new String[] { localName }, e);
      }
   }

   public static byte[] invokeMosEJB(String loginid, String password, Object ejbObject, String mosName, byte[] xmlData,
         ServletConfig config) throws RemoteException, MXException
   {
      return ((MOSService) ejbObject).processExternalData(xmlData, mosName, loginid, password);
   }

   public static byte[] invokeWFEJB(String loginid, String password, Object ejbObject, String processName, byte[] xmlData,
         ServletConfig config) throws RemoteException, MXException
   {
      return ((WorkFlowService) ejbObject).initiateWorkflow(xmlData, processName, loginid, password);
   }

   /**
    * Returns null when the message is queued rather than processed at once.
    */
   public static byte[] invokeEnterpriseEJB(String loginid, String password, Object ejbObject, String extSysName,
         String entServiceName, byte[] xmlData, boolean synch, ServletConfig config) throws RemoteException, MXException
   {
      return ((MEAGateway) ejbObject).processExternalData(xmlData, extSysName, entServiceName, synch, loginid, password);
   }
}
