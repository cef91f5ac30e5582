package psdi.iface.mos;

import psdi.server.ServiceStub;
import psdi.util.MXException;

/**
 * Stand-in for the business server's object structure service: it checks the login and answers
 * the records it was sent.
 */
public class MOSServiceBean extends ServiceStub implements MOSServiceHome, MOSService
{
   public MOSService create()
   {
      return this;
   }

   public byte[] processExternalData(byte[] xmlData, String mosName, String loginid, String password) throws MXException
   {
      login(loginid, password);
      return toBytes(reply(xmlData));
   }
}
