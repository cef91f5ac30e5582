package psdi.iface.mic;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.jdom.Element;

import psdi.iface.util.XMLUtils;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

public class MicUtil
{
   public static final MXLogger INTEGRATIONLOGGER = MXLoggerFactory.getLogger("integration");

   /**
    * The integration global directory, from the property mxe.int.globaldir.
    */
   public static String getMeaGlobalDir()
   {
      return MXServer.getMXServer().getProperty("mxe.int.globaldir");
   }

   /**
    * The definitions of one kind ("objectstructure", "enterpriseservice", "standardservice",
    * "webservice") in the global directory's ifacedefs.xml.
    */
   @SuppressWarnings("unchecked")
   public static List<Element> getDefinitions(String kind) throws MXException
   {
      File file = new File(getMeaGlobalDir(), "ifacedefs.xml");
      try
      {
         return XMLUtils.convertBytesToDocument(Files.readAllBytes(file.toPath())).getRootElement().getChildren(kind);
      }
      catch (IOException e)
      {
         throw new MXApplicationException("iface", "nofile", new String[] { file.getPath() }, e);
      }
   }

   /**
    * The definition of the given kind and name, or null when there is none.
    */
   public static Element getDefinition(String kind, String name) throws MXException
   {
      for (Element def : getDefinitions(kind))
      {
         if (def.getAttributeValue("name").equals(name))
         {
            return def;
         }
      }
      return null;
   }
}
