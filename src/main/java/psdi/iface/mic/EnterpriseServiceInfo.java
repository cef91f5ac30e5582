package psdi.iface.mic;

import org.jdom.Element;

/**
 * An enterprise service: the object structure it carries, and the exit class whose name is also
 * the file of its external schema.
 */
public class EnterpriseServiceInfo
{
   private final Element def;

   EnterpriseServiceInfo(Element def)
   {
      this.def = def;
   }

   public String getMosName()
   {
      return def.getAttributeValue("objectstructure");
   }

   public boolean useExternalSchema()
   {
      return "1".equals(def.getAttributeValue("externalschema"));
   }

   public String getExitClassName()
   {
      return def.getAttributeValue("exitclass");
   }
}
