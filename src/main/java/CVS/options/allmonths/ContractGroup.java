package CVS.options.allmonths;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.FutureMonthCode;
import CVS.contract.YearCode;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;

import java.util.Objects;

/**
 * One expanded underlying of the all-months model: its quote and the option rows (one per
 * underlying month and expiration) built from its options. The model unregisters the quotes and
 * releases the rows; release only drops this group's references.
 */
class ContractGroup extends LifecycleObject
{
  final AllMonthsDataModel owner;
  final Contract contract;
  QuoteModel quote;
  private ObjectList rows;

  ContractGroup( AllMonthsDataModel owner, Contract contract, BidAskMode bidAskType )
  {
    super();
    this.owner = Objects.requireNonNull( owner );
    this.contract = contract;
    this.rows = new ObjectList();
    this.quote = ServerAPI.getInstance().getQuoteHandler().findQuote( contract, bidAskType );
  }

  @Override
  public void release()
  {
    if ( isReleased2() )
      return;
    rows.release();
    quote = null;
    super.release();
  }

  public QuoteModel getQuote()
  {
    return quote;
  }

  public ObjectListView getRows()
  {
    return rows.getView();
  }

  /**
   * The row of this underlying month and expiration, or null when there is none yet.
   */
  public OptionRowData findRow( FutureMonthCode underlying, YearCode expiration )
  {
    for ( int i = 0; i < rows.size(); i++ )
    {
      OptionRowData row = (OptionRowData)rows.get( i );
      if ( row != null && Objects.equals( row.getUnderlying(), underlying ) && Objects.equals( row.getExpiration(), expiration ) )
        return row;
    }
    return null;
  }

  public void addRow( OptionRowData row )
  {
    rows.add( row );
  }

  public void removeRow( OptionRowData row )
  {
    rows.removeIdentity( row );
  }
}
