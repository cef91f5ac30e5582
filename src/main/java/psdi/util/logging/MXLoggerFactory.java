/*
 * Gives an MXLogger over the java.util.logging logger of the same name.
 */
package psdi.util.logging;

import java.util.logging.Logger;

public class MXLoggerFactory
{
   public static MXLogger getLogger(String name)
   {
      return new MXLogger(Logger.getLogger(name));
   }
}
