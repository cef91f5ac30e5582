/*
 * Holds every enterprise service definition from ifacedefs.xml in a map keyed by name. The map is
 * built on the first getInstance() call and reused afterwards.
 */
package psdi.iface.mic;

import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;

import psdi.util.MXException;

/**
 * The enterprise services of the global directory's definitions, read once.
 */
public class EnterpriseServiceCache
{
   private static EnterpriseServiceCache         instance;

   private final Map<String, EnterpriseServiceInfo> services = new HashMap<String, EnterpriseServiceInfo>();

   private EnterpriseServiceCache() throws MXException
   {
      for (Element def : MicUtil.getDefinitions("enterpriseservice"))
      {
         // A later definition with the same name replaces an earlier one, and a definition without
         // a name is stored under the null key.
         services.put(def.getAttributeValue("name"), new EnterpriseServiceInfo(def));
      }
   }

   public static synchronized EnterpriseServiceCache getInstance() throws MXException
   {
      if (instance == null)
      {
         // If the constructor throws, instance stays null, so the next call reads the file again.
         instance = new EnterpriseServiceCache();
      }
      return instance;
   }

   public EnterpriseServiceInfo getEnterpriseServiceInfo(String name)
   {
      // Null when no definition has that name.
      return services.get(name);
   }
}
