package CVS.rfq2;

/**
 * Callback contract for an entry expiring or being cancelled.
 */
public interface EntryListener {
  public void onExpired();

  public void onCancelled();
}
