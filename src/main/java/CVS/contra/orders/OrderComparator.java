package CVS.contra.orders;

import CVS.ComponentsV2.SortOrder3;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.FutureMonthCode;
import CVS.contract.Security;
import CVS.contract.YearCode;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;

class OrderComparator implements ObjectComparator {

  private String column1 = null;
  private String column2 = null;
  /**
   * With column1 null, compareOrders treats every pair as equal.
   */
  private String column3 = null; // by default this will remain null
  private SortOrder3 sort1 = SortOrder3.UNSORTED;
  private SortOrder3 sort2 = SortOrder3.UNSORTED;
  private SortOrder3 sort3 = SortOrder3.UNSORTED;
   
  public OrderComparator ( String column1, String column2, String column3, SortOrder3 order1, SortOrder3 order2, SortOrder3 order3 ) {
    this.sort1 = order1;
    this.sort2 = order2;
    this.sort3 = order3;
    this.column1 = column1;
    this.column2 = column2;
    this.column3 = column3;
  }

  /**
   * Compare the two orders.
   * @param o1 The order that serves as the left side of this comparison.
   * @param o2 The order that serves as the right side of this comparison.
   * @return The result of the comparisson.
   */
  public int compareOrders ( ContraOrderRow o1, ContraOrderRow o2 ) {

 
    //
    //  The two are sorted on something
    if ( column1 != null ) {  
      int order = compareByColumn( o1, o2, column1 );
 
      //
      //  The orders are the same, check next column
      if ( order == 0 && column2 != null && !sort2.equals( SortOrder3.UNSORTED ) ) {
        order = compareByColumn( o1, o2, column2 );

        //
        //  The last two match, to compare the last field
        if ( order == 0 && column3 != null && !sort3.equals( SortOrder3.UNSORTED ) ) {
          order = compareByColumn( o1, o2, column3 );
      
          //
          //  Reverse the result when it must be sorted um desceinding order.  
          if (  sort3.equals( SortOrder3.DESCENDING ) ) {
            order *= -1;
          }

        //
        //  Reverse the result when it must be sorted um desceinding order.  
        } else if (  sort2.equals( SortOrder3.DESCENDING ) ) {
          order *= -1;
        }
    
      //
      //  Reverse the result when it must be sorted um desceinding order.  
      } else if (  sort1.equals( SortOrder3.DESCENDING ) ) {
        order *= -1;
      }

      return order;
    }
    return 0;
  }

  /**
   * Compare the given two rows on the given single column.
   * @param o1 The order that serves as the left side of this comparison.
   * @param o2 The order that serves as the right side of this comparison.
   * @param column The column that should be used for sorting.
   * @return The result of the comparisson.
   */
  private int compareByColumn ( ContraOrderRow o1, ContraOrderRow o2, String column ) {
      
    // A column that is not listed, or one that throws, yields 0. Those rows then keep whatever
    // order the sort leaves them in.
    int order = 0;
    try {
      if ( column == "Qty" )  {
        order = compareInts( o1.getFillQuantity( ), o2.getFillQuantity( ) );
  
      } else if ( column == "Contract" ) {
        order = compareInstruments( o1.getInstrument( ), o2.getInstrument( ) );
  
      } else if ( column == "ContractDescription" ) {
        // Descriptions are compared as plain strings, not in contract order.
        order = compareStrings( ContractFactory.describe( o1.getInstrument( ) ), ContractFactory.describe( o2.getInstrument( ) ) ); 
  
      } else if ( column == "Side" ) {
        order = compareStrings( o1.getOrderType( ).toString( ), o2.getOrderType( ).toString( ) );
  
      } else if ( column == "Type" ) { 
        order = compareStrings( o1.getTimeInForce().toString( ), o2.getTimeInForce().toString( ));
  
      } else if ( column == "Price" ) {
        order = compareDoubles( o1.getLimitPrice( ), o2.getLimitPrice( ) ); 
  
      } else if ( column == "OrderTime" ) {
        // Order time comes from the portfolio's getTime and is compared as a long.
        order = compareLongs( o1.getPortfolio( ).getTime( ), o2.getPortfolio( ).getTime( ) );
  
      } else if ( column == "ClearingFirm" ) {   
        order = compareStrings( o1.getClearingFirmDisplay(), o2.getClearingFirmDisplay() );
  
      } else if ( column == "ToAccount" ) {
        order = compareStrings( o1.getAlias( ), o2.getAlias( ) );
  
      } else if ( column == "FromAccount" ) {
        order = compareStrings( o1.getBranch( ), o2.getBranch( ) );
  
      } else if ( column == "ContractNr" ) {
        order = compareStrings( o1.getCapacity( ), o2.getCapacity( ) );
  
      } else if ( column == "EnteredBy" ) {
        order = compareStrings( o1.getEnteredBy( ), o2.getEnteredBy( ) );
  
      } else if ( column == "Id" ) {
        order = compareStrings( o1.getClearingFirm( ), o2.getClearingFirm( ) );
          
      } else if ( column == "ContraTrader" ) {
        order = compareStrings( o1.getDesk( ), o2.getDesk( ) );
      }
    } catch ( Throwable t ) {
      ErrorReporter.report( t, getClass(), "COM - compare " + o1 + " with " + o2 + " on " + column );
    }
    return order;
  }
  
  /**
   * Compare two strings, null sorts after any value.
   * @param s1 The first string that should be compared.
   * @param s2 The second string that should be compared.
   * @return 0 if the strings are equal, a negative value if the first comes first, else a positive value.
   */
  private int compareStrings ( String s1, String  s2 ) {
    
    // Nulls sort after every value in ascending order. A null and a string give 1, and a string
    // and a null give -1.
    if ( s1 == null && s2 == null ) {
      return 0;
    } 
    if ( s1 == null ) {
      return 1;
    }
    if ( s2 == null ) {
      return -1;
    }
    // compareTo is case-sensitive, so "Z" sorts before "a".
    return s1.compareTo( s2 );
  }
  
  /**
   * Compare two int values.
   * @param i1 The first int that should be compared.
   * @param i2 The second int that should be compared.
   * @return 1 if the first value is larger 0 if they are equal else -1.
   */
  private int compareInts ( int i1, int  i2 ) {
    
    // Returns only -1, 0 or 1, so the result can be negated safely. For example, compareInts(3, 7)
    // gives -1.
    if ( i1 == i2 ) {
      return 0;
    } else
    if ( i1 > i2 ) {
      return 1;
    }
    return -1; 
  }
  
  /**
   * Compare two long values.
   * @param l1 The first long that should be compared.
   * @param l2 The second long that should be compared.
   * @return 1 if the first value is larger 0 if they are equal else -1.
   */
  private int compareLongs ( long l1, long  l2 ) {
    
    if ( l1 == l2 ) {
      return 0;
    } else
    if ( l1 > l2 ) {  
      return 1;
    }
    return -1; 
  }
  
  /**
   * Compares two double values.
   * @param d1 The first double that should be compared.
   * @param d2 The second double that should be compared.
   * @return 1 if the first value is larger 0 if they are equal else -1.
   */
  private int compareDoubles ( double d1, double  d2 ) {
    return Double.compare(  d1, d2 );
  }

  /**
   * Compare two contracts by instrument, year, month and finally their text.
   */
  private int compareInstruments ( Contract s1, Contract  s2 ) {
     
    // The same instance, including two nulls, compares equal. A single null throws, which
    // compareByColumn reports and turns into 0.
    if ( s1 == s2 ) {
      return 0;
    }
      
    // The instrument code decides first, then the year, then the month number. The text comparison
    // is only the final tie-break.
    Security i1 = s1.getInstrument( );
    Security i2 = s2.getInstrument( );
    if ( !i1.equals( i2 ) ) {
      return compareStrings( i1.getCode(), i2.getCode() );
    }
       
    YearCode y1 = s1.getSettings( );
    YearCode y2 = s2.getSettings( );
    if ( ! y1.equals( y2 ) ) {
      return compareInts( y1.getYear( ), y2.getYear( ) );
    }
      
    FutureMonthCode m1 = s1.getPricing( );
    FutureMonthCode m2 = s2.getPricing( );
    if ( ! m1.equals( m2 ) ) {
      return compareInts( m1.getMonthNumber( ), m2.getMonthNumber( ) );
    }
    return compareStrings( s1.toString( ), s2.toString( ) );
  }
   
  @Override
  public int compare(  Object o1, Object o2 ) {
    // Non-row objects fail the cast with a ClassCastException.
    return compareOrders(  (ContraOrderRow)o1, (ContraOrderRow)o2 );
  }
}
