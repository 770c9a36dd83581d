/*
 * Keeps one account's description, its balance object and a list of holdings, and moves that state
 * between instances. copyStatus copies another cache's balance with update and rebuilds its
 * holdings as fresh Position2 objects through addOrders. setAccountStatus instead adds the other
 * balance into this one. clone builds a new instance on the same provider with the same account,
 * then calls copyStatus. release frees the balance and holdings only on the first call, and
 * isLocked is true only when there are no holdings and the balance reports isAllEmpty.
 */
package CVS.dom.connection;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.CurrencyCode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.r.order.MessageView;
import CVS.order.FeedSource;

import java.io.Serializable;

public class AccountStatusCache extends LifecycleObject implements Serializable
{
  private AccountDescription accountId;
  private AccountBalance accountData;
  private ObjectList holdings;

  /**
   * The account description stays null until setAccountId or setAccountKey runs, so toString
   * prints null before then.
   */
  public AccountStatusCache(FeedSource provider) {
    this.accountData = new AccountBalance(provider);
    this.accountData.setListener(CurrencyCode.USD);
    this.holdings = new ObjectList();
  }
  @Override
  public void release() {
    if (isReleased2())
      return;
    this.accountData.release();
    this.holdings.release();
    super.release();
  }
  public void setAccountKey(MessageView ref) {
    AccountDescription account = OrderEntryAPI.getInstance().getAccountForRef(ref);
    setAccountId(account);
  }
  public void setAccountId(AccountDescription accountId) {
    this.accountId = accountId;
  }
  public AccountDescription count() {
    return this.accountId;
  }
  
  public void setAccountData( AccountBalance accountData )
  {
    this.accountData = accountData;
  }

  public AccountBalance isReady() {
    return this.accountData;
  }
  
  public void addHolding( Position2 holding) {
    holdings.add(holding);
  }
  public ObjectListView getOrders() {
    return holdings.getView();
  }
  public void setAccountStatus( AccountStatusCache status )
  {
    if ( ( status == null ) || ( status.isReady() == null ) )
      return;
    // This cache's own balance must be non-null here, since only the argument's balance is
    // checked.
    isReady().add( status.isReady() );
  }
  /**
   * copies only data, not provider and account uid
   */
  public void copyStatus( AccountStatusCache status )
  {
    if ( status == null )
      return;
    AccountBalance data = status.isReady();
    if ( data != null )
      isReady().update( data );
    addOrders( status.getOrders() );
  }
  /**
   * adds copies of the given holdings
   */
  private void addOrders( ObjectListView list )
  {
    if ( list == null )
      return;
    for ( int i = 0; i < list.size(); i++ )
    {
      Position2 source = (Position2) list.get( i );
      // Each copy is a new object carrying only the provider, symbol and quantity of its source.
      Position2 holding = new Position2( source.getProvider() );
      holding.symbol = source.symbol;
      holding.quantity = source.quantity;
      addHolding( holding );
    }
  }
  @Override
  public Object clone() {
    AccountStatusCache copy = new AccountStatusCache( isReady().getProvider() );
    copy.setAccountId( count() );
    copy.copyStatus( this );
    return copy;
  }
  /**
   * Clears the account data
   */
  public void getAccountStatus() {
    this.accountData.clear();    
  }
  public boolean isLocked() {
    if( getOrders().size() > 0 )
      return false;
    return isReady().isAllEmpty();
  }
  @Override
  public String toString() {
    return "AccountStatus for account: " + this.accountId;
  }
}
