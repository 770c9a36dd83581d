package CVS.contra.orders;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.util.ErrorReporter;

/**
 * The matcher matches queued orders of the same type into pairs and marks them in the rows.
 */
class OrderMatcher extends LifecycleObject {
  
  /**
   * The match counter, resets on each execution. Hands out the index that is shared by the rows
   * of one match.
   */
  private MatchCounter counter;

  /**
   * Allocate a new matcher for orders.
   */
  public OrderMatcher () {
    // One counter serves all three groups, so indexes are unique across the groups within one run.
    counter = new MatchCounter( this );
  }
 
 
  /**
   * {@inheritDoc}
   */
  @Override
  public void release () {
    // Repeated release is ignored. The working lists are released along with the counter.
    if ( isReleased2() ) {
      return;
    }
    counter.release();;

    mocOrders.release();
    lodOrders.release();
    hodOrders.release();
    super.release();
  }


  /**
   * Match the queued orders, grouped by their type.
   * @param rows The rows that matching will be done on.
   */
  public void matchOrders ( ObjectListView rows ) {


    try { 
      //
      //  Filter by type
      for ( int i = 0; i < rows.size(); i++ ) {
        ContraOrderRow row = (ContraOrderRow)rows.get( i );
        // Only queued orders of the three known types take part. Other rows are not touched by the
        // matcher.
        if ( row.getOrderState() == OrderStatus.QUEUED ) {
          if ( row.getTimeInForce() == OrderType.MOC ) {
            mocOrders.add( row );
          } else if ( row.getTimeInForce() == OrderType.LOD ) {
            lodOrders.add( row );
          } else if ( row.getTimeInForce() == OrderType.HOD ) {
            hodOrders.add( row );
          } 
        } 
      }
      // Groups are matched in a fixed order: MOC first, then LOD, then HOD. That order decides
      // which indexes each group gets.
      matchGroup( mocOrders.getView(), OrderType.MOC, counter );
      matchGroup( lodOrders.getView(), OrderType.LOD, counter );
      matchGroup( hodOrders.getView(), OrderType.HOD, counter );

      //
      //  Reset the counter
      counter.reset();
       
      // The lists are cleared so the next run does not pair rows from an earlier run.
      mocOrders.clear();
      lodOrders.clear();
      hodOrders.clear();
    } catch ( Throwable t ) {
      ErrorReporter.report( t, getClass(), "COM - match orders" ); 
    }
  }

  /**
   * Working lists with the queued orders of each type, cleared after each run.
   */
  private ObjectList mocOrders = new ObjectList();
  private ObjectList lodOrders = new ObjectList();
  private ObjectList hodOrders = new ObjectList();

 
  /**
   * Match the orders within one group.
   * @param rows the rows of the group, their match status and index are updated.
   * @param type The order type of the group.
   * @param counter The counter that hands out the match indexes.
   */
  private void matchGroup ( ObjectListView rows, OrderType type, MatchCounter counter ) {
    // An empty group takes no index from the counter.
    if ( rows.size() == 0 ) {
      return;        // list is empty
    }



    // Matching is greedy. Each row not yet paired gets a fresh index, and the first later row that
    // matches it shares that index. For rows A, B, C where only A and C match, the indexes are 0,
    // 1, 0. Unmatched rows also use up an index.
    try {
        boolean[] offset = new boolean[rows.size()];
        for ( int i = 0; i < rows.size(); i++ ) {
          if ( offset[i] == true ) {
            continue;
          }
            
          ContraOrderRow p = ( ContraOrderRow )rows.get( i );
          p.setMatchStatus( MatchState.UNMATCHED );
          int index = counter.next( ); 
          p.setRowIndex( index );

          for ( int j = i+1; j < rows.size(); j++ ) {
            if ( offset[j] == true ) {
              continue;
            }
            ContraOrderRow n = ( ContraOrderRow )rows.get( j );

            //
            //  If the order is matchable, then update both rows. The row to the right will get the index
            //  of the previous one. The show a match in the table you will have the same index for both p and n.
            if ( isMatchable( p, n ) ) {
              p.setMatchStatus( MatchState.MATCHED );
              n.setMatchStatus( MatchState.MATCHED );
              n.setRowIndex( index );

              //
              //  Mark both rows as matched so that they are skipped.
              offset[i] = true;
              offset[j] = true;
              // Each row pairs with at most one other row.
              break;
            }
          }
        }
    } catch ( Throwable t ) {
      // An exception ends matching for this group only. The remaining groups are still matched by
      // matchOrders.
      ErrorReporter.report( t, getClass(), "COM - match orders for type " + type );
    }
  }

   
  /**
   * Check if the two orders are matched.
   * @param p The leading order, will always be contained in the group.
   * @param n The trailing order, will always be contained in the group.
   * @return The answer, true if the two rows can be assigned the same match index. 
   */
  private boolean isMatchable ( ContraOrderRow p, ContraOrderRow n ) {
    
    //
    //  Sides are different
    if ( p.getOrderType() == n.getOrderType() ) { 
      // The sides must differ. Two orders with the same getOrderType never pair.
      return false;
    }

    //
    //  Quantity is different
    if ( p.getFillQuantity() != n.getFillQuantity() ) {
      return false;
    }
    
    //
    //  Match on clearing firm
    if (  !p.getClearingFirmId().equals( n.getClearingFirmId() )) {
      return false;
    }
    
    //
    //  Match instrument
    if ( !p.getInstrument().equals( n.getInstrument() ) ) {
      return false;
    }

    if ( p.getTimeInForce() != (n.getTimeInForce()) ) {
      return false;
    }
    
    //
    //  See if prices are the same
    if ( Double.compare( p.getLimitPrice(), n.getLimitPrice() ) != 0 ) {
      // Double.compare is an exact test. It treats NaN as equal to NaN and treats 0.0 and -0.0 as
      // different.
      return false;
    }
      
    //
    //  See if the accounts of the two orders point to each other
    String pa = p.getAlias();
    String nb = n.getBranch();
    // The cross-check runs only when both values are present. A null alias or branch on either
    // side skips that check.
    if ( pa != null && nb != null ) {
      if ( !pa.equals( nb ) ) {
        return false;
      }
    }
    String pb = p.getBranch();
    String na = n.getAlias();
    if ( pb != null && na != null ) {
      if ( !pb.equals( na ) ) {
        return false;
      }
    }
    return true; 
  }
}
