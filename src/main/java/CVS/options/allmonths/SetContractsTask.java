package CVS.options.allmonths;

import CVS.collections.ObjectList;
import CVS.quotes.BidAskMode;
import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * Loads the contracts of the all-months model off the event thread, from its own copy of the list.
 */
class SetContractsTask extends WorkerThread
{
  final AllMonthsDataModel owner;
  final ObjectList contracts;
  final BidAskMode bidAskType;

  SetContractsTask( AllMonthsDataModel owner, String name, ObjectList contracts, BidAskMode bidAskType )
  {
    super( name );
    this.owner = Objects.requireNonNull( owner );
    this.contracts = contracts;
    this.bidAskType = bidAskType;
  }

  @Override
  protected void doWork()
  {
    owner.loadContracts( contracts.getView(), bidAskType );
    contracts.release();
  }
}
