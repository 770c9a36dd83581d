package CVS.orderentry2;

import CVS.Provisioning;
import CVS.order.TradingMode;
import CVS.r.order.AccountSettings;

/**
 * Live session whose accounts come from provisioning at construction, not from the
 * server-management calls.
 */
public class LiveOrderSession extends OrderEntryServers
{
  /**
   * Default constructor.
   */

  public LiveOrderSession()
  {
    super(TradingMode.LIVE);
    // Settings are loaded only when provisioning reports a non-PTS provider.
    if(Provisioning.getInstance().hasNonPtsProvider())
        super.loadSettings();
  }

  public void release()
  {
    if (isReleased2())
      return;

    super.release();
  }

  /**
   * Live account loading is done during initialization of this class.
   */

  public void loadSettings()
  {
  }

  /*
   * These are all just to prevent these methods from actually
   * having an effect on this class.
   */

  public void addServer(
    final AccountSettings account)
  {
    // NOOP
  }

  public void replaceServer(
    final AccountSettings oldAccount,
    final AccountSettings newAccount)
  {
    // NOOP
  }

  public void removeServer(
    final AccountSettings account)
  {
    // NOOP
  }

  public void onUpdate()
  {
    // NOOP
  }
}
