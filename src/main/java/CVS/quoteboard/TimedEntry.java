/*
 * Holds a state byte and an expiry time in whole seconds, which ExpiringStateCache reads and
 * advances.
 */
package CVS.quoteboard;

public class TimedEntry {
  private byte state;
  public long expiry;

  public TimedEntry() { reset(); }

  public void reset() {
    this.state = 1;
    // The expiry is the current epoch second plus one; cleanup measures each stage from it.
    this.expiry = System.currentTimeMillis() / 1000L + 1L;
  }

  public long getExpiry() { return this.expiry; }

  public void setState(byte newState) { this.state = newState; }

  public byte getState() { return this.state; }

}
