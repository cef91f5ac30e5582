package psdi.server;

import org.jdom.Document;
import org.jdom.Element;

import psdi.iface.util.XMLUtils;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Stand-in base of the business server's integration services: their login check and the reply
 * they build from a request.
 */
public abstract class ServiceStub
{
   /**
    * No login runs as mxe.int.dfltuser; otherwise the password must be the user's
    * user.<login> property.
    */
   protected String login(String loginid, String password) throws MXException
   {
      MXServer server = MXServer.getMXServer();
      if (loginid == null)
      {
         return server.getProperty("mxe.int.dfltuser");
      }
      if (password == null || !password.equals(server.getProperty("user." + loginid)))
      {
         throw new MXApplicationException("access", "invaliduser", new String[] { loginid });
      }
      return loginid;
   }

   /**
    * An element named after the request's root plus "Response", in its namespace, holding the
    * request's records.
    */
   protected Element reply(byte[] xmlData) throws MXException
   {
      Element request = XMLUtils.convertBytesToDocument(xmlData).getRootElement();
      return new Element(request.getName() + "Response", request.getNamespace()).addContent(request.removeContent());
   }

   protected byte[] toBytes(Element reply) throws MXException
   {
      return XMLUtils.convertDocumentToBytes(new Document(reply));
   }
}
