package psdi.iface.gateway;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import psdi.server.ServiceStub;
import psdi.util.MXException;

/**
 * Stand-in for the business server's enterprise gateway: it checks the login, then answers the
 * records it was sent, or keeps a queued message in its inbound queue and answers nothing.
 */
public class MEAGatewayBean extends ServiceStub implements MEAGatewayHome, MEAGateway
{
   public static final List<String> INBOUND_QUEUE = new CopyOnWriteArrayList<String>();

   public MEAGateway create()
   {
      return this;
   }

   public byte[] processExternalData(byte[] xmlData, String extSysName, String entServiceName, boolean synch,
         String loginid, String password) throws MXException
   {
      login(loginid, password);
      if (synch)
      {
         return toBytes(reply(xmlData));
      }
      String message = extSysName + " " + entServiceName + " " + new String(xmlData, StandardCharsets.UTF_8);
      INBOUND_QUEUE.add(message);
      Logger.getLogger("integration").info("Inbound queue: " + message);
      return null;
   }
}
