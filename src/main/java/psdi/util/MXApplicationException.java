package psdi.util;

/**
 * An error of the application's own rules, such as an unknown name or a failed login.
 */
public class MXApplicationException extends MXException
{
   public MXApplicationException(String group, String key)
   {
      this(group, key, null);
   }

   public MXApplicationException(String group, String key, String[] params)
   {
      super(group, key, params, null);
   }

   public MXApplicationException(String group, String key, String[] params, Throwable cause)
   {
      super(group, key, params, cause);
   }
}
