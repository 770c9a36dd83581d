/*
 * Orders PriceRows by the value of one column for the table's sort slot. NR is compared as
 * integers, the other numeric columns as doubles, and everything else by its string form. The
 * result is negated for descending order.
 */
package CVS.E.chartprices.table;

import CVS.ComponentsV2.SortOrder3;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;

public class RowComparator implements ObjectComparator {
	private String column;
	  private SortOrder3 order;

	  public RowComparator(String column, SortOrder3 order) {
	    this.column = column;
	    this.order = order;
	  }

	  public int compareRows(PriceRow row1, PriceRow row2) {
	    try {
	      Object val1 = (row1 == null) ? null : row1.getValue(this.column);
	      Object val2 = (row2 == null) ? null : row2.getValue(this.column);

	      // Null values return before the order is applied, so rows with a null value sort first
	      // in both ascending and descending order.
	      if (val1 == val2) return 0;
	      if (val1 == null) return -1;
	      else if (val2 == null) return 1;

	      int compare = 0;
	      if (PriceColumnModel.isNumericColumn(this.column)) {
	    	  if(this.column.equals("NR")){
	    		  compare=Integer.compare((Integer) val1, (Integer) val2);
	    	  }else {
	    		  compare = Double.compare((Double) val1, (Double) val2);
	    	  }	    	  
	      }else {
	    	  // Non-numeric columns compare as text, so PFI values "10" and "9" sort with "10"
	    	  // first.
	    	  compare = val1.toString().compareTo(val2.toString());
	      }
	      if (this.order == SortOrder3.DESCENDING) compare = -compare;
	      return compare;
	    } catch (Throwable ex) {
	      ErrorReporter.report(ex, this.getClass(), "AE - sort entitlements");
	      return 0;
	    }
	  }

	  @Override
	  public int compare(Object o1, Object o2) {
	    return compareRows((PriceRow) o1, (PriceRow) o2);
	  }
}
