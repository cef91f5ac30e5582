package psdi.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * An error named by a message group and key. The message is the key's text in the
 * psdi.util.messages bundle with the parameters filled in, or "group.key" and the parameters
 * where the bundle has no such key.
 */
public class MXException extends Exception
{
   private final String   group;

   private final String   key;

   private final String[] params;

   public MXException(String group, String key, String[] params, Throwable cause)
   {
      super(cause);
      this.group = group;
      this.key = key;
      this.params = params == null ? new String[0] : params;
   }

   public String getMessage()
   {
      try
      {
         String text = ResourceBundle.getBundle("psdi.util.messages").getString(group + "." + key);
         return MessageFormat.format(text, (Object[]) params);
      }
      catch (MissingResourceException e)
      {
         return group + "." + key + (params.length == 0 ? "" : " " + String.join(", ", params));
      }
   }
}
