/*
 * Read-only pairing of an enabled flag with a long timeout, accepted by MdpSession.scheduleTimer.
 */
package CVS.quotes;

public interface TimedFlag
{
  boolean isEnabled();

  long getTimeout();
}
