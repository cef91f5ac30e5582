/*
 * Forwards debug and error calls to one java.util.logging Logger. Each message is turned into text
 * with String.valueOf, so a null message is logged as null.
 */
package psdi.util.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A named logger over java.util.logging: debug is FINE, error is SEVERE.
 */
public class MXLogger
{
   private final Logger logger;

   MXLogger(Logger logger)
   {
      this.logger = logger;
   }

   public boolean isDebugEnabled()
   {
      // Lets costly debug text be skipped when the logger's level filters out FINE.
      return logger.isLoggable(Level.FINE);
   }

   public boolean isErrorEnabled()
   {
      return logger.isLoggable(Level.SEVERE);
   }

   public void debug(Object message)
   {
      logger.log(Level.FINE, String.valueOf(message));
   }

   public void error(Object message)
   {
      logger.log(Level.SEVERE, String.valueOf(message));
   }

   public void error(Object message, Throwable t)
   {
      logger.log(Level.SEVERE, String.valueOf(message), t);
   }
}
