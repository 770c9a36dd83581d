package CVS.contra.orders;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Font;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The popup menu that is available for the order cells in the table. From this menu you can claim or
 * decline the order.
 */
class OrderPopupMenu extends LifecycleObject {
   
  /**
   * The table that this menu will popup on.
   */
  private OrderTable table;
   
  /**
   * The action handler . The popup menu will not do anything by itself, it will always
   * hand this off to the action handler.
   */
  private ContraOrderActions handler;

  /**
   * These are the items that show up.
   */
  private ObjectList popupItems;
   
  /**
   * The order that was last clicked on to invoke this menu.
   */
  private ContraOrderRow selectedOrder;

  /**
   * Allocate a new menu for the table.
   * @param t The table that the menu is created for.
   * @param h The action handler that performs the chosen actions.
   */
  public OrderPopupMenu ( OrderTable t, ContraOrderActions h ) {
    table = t;
    handler = h;
    // Holds at most the two menu actions. They are created on the first show and reused after
    // that.
    popupItems = new ObjectList( 2 );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void release () {
    if ( isReleased2() ) {
      return;
    }
    // Releasing twice does nothing because of the isReleased2 guard above. References are dropped
    // so the table and handler can be collected.
    popupItems.release();
    handler = null;
    table = null;
    selectedOrder = null; 
    super.release();
  }

  /**
   * Show the menu for the given order.
   * @param order The order that the menu is shown for.
   * @param x The x position at which the popup menu should be shown. 
   * @param y The y position at which the popup menu should be shown. 
   */
  public void show ( ContraOrderRow order, int x, int y ) { 
    // Stored before the menu opens because performAction acts on this field. A later show for
    // another row changes which order the shared actions act on.
    selectedOrder = order;


    try {
      Font f = FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN );

      // A new Swing menu is built on each show, but its items wrap the same cached actions.
      JPopupMenu menu = new JPopupMenu(  ); 
      ObjectListView items = buildItems();
      for ( int i = 0; i < items.size(); i++ ) {
        OrderAction popupItem = (OrderAction)items.get( i );
        JMenuItem menuItem = new JMenuItem( popupItem );
        menuItem.setFont( f );
        menu.add( menuItem );
      }
      // The coordinates are relative to the table, the same space rowAtPoint was given.
      menu.show( table, x, y );
    } catch ( Throwable t ) {
      ErrorReporter.report( t, getClass( ), "COM - show the popup for the order:" + selectedOrder );
    }
  } 

  /**
   * Build all the menu items for the popup menu.
   * @return The view on the items that can be turned into a popup menu.
   */
  private ObjectListView buildItems () { 
    
    // This first check avoids taking the lock once the items exist. The check inside the lock
    // stops two callers from both adding the claim and decline actions.
    if ( popupItems.size() == 0 ) { 
      synchronized(this) {

        if ( popupItems.size() == 0 ) {
          OrderAction claimAction = new OrderAction( this, Messages.getMessage( "OrderEntry", "id_claim_order" ), "id_claim_order" );
          popupItems.add( claimAction );

          OrderAction declineAction = new OrderAction( this, Messages.getMessage( "OrderEntry", "id_decline_order" ), "id_decline_order" );
          popupItems.add( declineAction );
        }
      }
    }
    return popupItems.getView();
  } 

  /**
   * Perform the given action on the row that was last clicked on.
   * @param name The command identifier that should be executed.
   */
  final void performAction ( String name ) { 
     
    // The command strings are the ones passed to OrderAction in buildItems. Any other command is
    // ignored.
    if ( name == "id_claim_order" ) {
      //
      //  Claim the order
      //
      ContraOrderAction action = handler.createClaimAction( selectedOrder );
      handler.dispatchAction( action );
      
    } else if ( name == "id_decline_order" ) {
      //
      //  Decline the order
      //
      ContraOrderAction action = handler.createDeclineAction( selectedOrder );
      handler.dispatchAction( action );
    }
  }
}
