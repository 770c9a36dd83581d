package CVS.util;

/**
 * An enum that determines the log context - ON or OFF
 */

public enum LogContext {
     /**
      * ON makes the write paths translate the text when a translator exists. OFF always writes it
      * unchanged.
      */
     ON,
     OFF;
}
