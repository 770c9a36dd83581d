package CVS.quotes;

/**
 * Delay unit type.
 */
public enum DelayUnit {
   MINUTES_OF_DELAY;
}
