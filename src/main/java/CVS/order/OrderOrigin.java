package CVS.order;

/**
 * Where the order originated from.
 */
public enum OrderOrigin
{
  /**
   * Reordering changes ordinal() values; CLIENT is declared first and is 0.
   */
  CLIENT,
  SERVER,
  EXCHANGE
}
