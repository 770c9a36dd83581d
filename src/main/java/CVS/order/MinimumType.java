package CVS.order;

/**
 * Minimum type enum.
 *
 */

public enum MinimumType
{
  /**
   * There are only two values, and toString returns EXCHANGE_MINIMUM or FCM_SPECIFIC unchanged.
   */
  EXCHANGE_MINIMUM,
  FCM_SPECIFIC
}
