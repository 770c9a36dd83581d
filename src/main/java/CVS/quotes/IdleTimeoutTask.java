package CVS.quotes;

import CVS.util.ScheduledTask;

class IdleTimeoutTask extends ScheduledTask
{
  final EquityQuoteSource owner;

  IdleTimeoutTask(EquityQuoteSource theSource)
  {
    super();

    if (theSource == null)
      throw new NullPointerException();

    owner = theSource;
  }

  @Override
  public void execute()
  {
    // After 60000 ms without access, stop checking, drop the cached source so the next
    // getXmlClient takes it again, and let the provider close its idle session.
    if ((System.currentTimeMillis() - owner.lastAccess) >= 60000)
    {
      cancel();

      owner.cachedSource = null;

      ServiceLocator.getInstance().getQuoteHandler().getFutures().getApi().stopRefreshTimer();
    }
  }
}
