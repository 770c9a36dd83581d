/*
 * Names the four session moments that SessionHours.getTime turns into times of day.
 */
package CVS.schedule;

public enum SessionEvent {
  OPEN,
  CLOSE,
  SETTLEMENT_OPEN,
  SETTLEMENT_CLOSE
}
