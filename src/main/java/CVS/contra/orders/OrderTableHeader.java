/*
 * Builds the column model for the contra order table. The constructor adds each column under a
 * fixed identifier with a localized header text, gives every column a preferred width of 150, and
 * then narrows the matching marker column and gives it its own header renderer. getColumnKey maps
 * a sort slot's column name back to an identifier held in the store, and clear empties both the
 * view and the store.
 */
package CVS.contra.orders;

import CVS.ComponentsV2.model.ManagedColumnModel;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;

import javax.swing.table.TableColumn;

public class OrderTableHeader extends ManagedColumnModel {
  
  /**
   * Allocate the column model with all the contra order columns.
   */
  public OrderTableHeader () { 

    //
    //  Add all the columns
    addNamedColumn( "MatchingMarker",  Messages.getMessage( "OrderEntry", "id_matching_marker" ) );
    addNamedColumn( "FromAccount",  Messages.getMessage( "OrderEntry", "id_from_account" ) ); 
    addNamedColumn( "ClearingFirm", Messages.getMessage( "OrderEntry", "id_clearing_firm" ) );
    addNamedColumn( "ToAccount", Messages.getMessage( "OrderEntry", "id_to_account" ) );
    addNamedColumn( "ContractNr", Messages.getMessage( "OrderEntry", "id_contract_nr" ) );

    addNamedColumn( "EnteredBy", Messages.getMessage( "TableHeaders", "id_entered_by" ) );
    addNamedColumn( "Id", Messages.getMessage( "TableHeaders", "id_id" ) );

    addNamedColumn( "Side", Messages.getMessage( "OrderEntry", "Side" ) );
    addNamedColumn( "Qty", Messages.getMessage( "OrderEntry", "Qty" ) );
    addNamedColumn( "Contract", Messages.getMessage( "OrderEntry", "Contract" ) );
    addNamedColumn( "ContractDescription", Messages.getMessage( "OrderEntry", "id_contract_description" ) );
    addNamedColumn( "Type", Messages.getMessage( "OrderEntry", "id_type" ) );
    addNamedColumn( "Price", Messages.getMessage( "OrderEntry", "id_price_offset" ) );

    addNamedColumn( "OrderTime", Messages.getMessage( "OrderEntry","id_order_time" ) );
    addNamedColumn( "Special Instructions", Messages.getMessage( "OrderEntry", "id_special_instructions" ) );
    addNamedColumn( "ContraTrader", Messages.getMessage( "OrderEntry", "id_contra_trader" ) );

    // Runs after all columns are added, so every column, the marker included, starts at 150 before
    // the marker is overridden below.
    for ( int i = 0; i < getColumnCount(); i++ ) {
      TableColumn column = getColumn( i ); 
      column.setPreferredWidth( 150 );
    }
        
    // Equal preferred, minimum and maximum widths of 20, plus no resizing, keep the marker column
    // at 20 whatever the table's resize mode.
    findColumn( "MatchingMarker" ).setPreferredWidth( 20 );
    findColumn( "MatchingMarker" ).setMinWidth( 20 );
    findColumn( "MatchingMarker" ).setMaxWidth( 20 );
    findColumn( "MatchingMarker" ).setResizable( false );
    findColumn( "MatchingMarker" ).setHeaderRenderer( new ContractField() );

  }


  /**
   * Removes every column, from the view and from the store.
   */
  public void clear () {
    // Always removes index 0 because each removal shifts the remaining columns down; the loop ends
    // when the count reaches zero.
    while ( getColumnCount() > 0 ) {
      removeColumn( getColumn( 0 ) );
    }
    // Removing columns from the view leaves them in the store, which getColumnKey searches, so the
    // store is cleared as well.
    getStore().clear();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void initialize () {
    // Returns early once initialized, so repeated calls do not rerun the superclass setup.
    if ( isInitialized() ) {
      return;
    }
    super.initialize();
  
  }

  
  /**
   * Return the identifier of the column whose identifier equals the given name.
   * @param name The value that should be the system name.
   * @return the identifier of the matching column, else the given name.
   */
  public String getColumnKey ( String name ) {

    if ( name != null ) {
      
      ObjectList s = getStore();
  
      // Scans the store, not only the visible columns. For example, "Qty" returns the stored
      // identifier "Qty", while an unknown name such as "Foo" falls through and comes back
      // unchanged.
      for ( int i = 0; i < s.size(); i++ ) {
        TableColumn c = (TableColumn)s.get( i );
        String idf = c.getIdentifier().toString();
        if ( idf.equals( name ) ) {
          return idf;
        }
      }
    }
    return name;
  }
}
