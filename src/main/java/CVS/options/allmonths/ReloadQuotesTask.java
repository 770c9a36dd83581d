package CVS.options.allmonths;

import CVS.quotes.BidAskMode;
import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * Moves the quotes of the all-months model from one bid/ask level to another off the event thread.
 */
class ReloadQuotesTask extends WorkerThread
{
  final AllMonthsDataModel owner;
  final BidAskMode oldValue;
  final BidAskMode value;

  ReloadQuotesTask( AllMonthsDataModel owner, String name, BidAskMode oldValue, BidAskMode value )
  {
    super( name );
    this.owner = Objects.requireNonNull( owner );
    this.oldValue = oldValue;
    this.value = value;
  }

  @Override
  protected void doWork()
  {
    owner.reloadQuotes( oldValue, value );
  }
}
