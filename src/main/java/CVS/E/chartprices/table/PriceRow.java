/*
 * Wraps one daily bar with its row number and a PFI text. It returns a value per column identifier
 * through getValue, which RowsModel, FilterValueExtractor and RowComparator all read.
 */
package CVS.E.chartprices.table;

import CVS.LifecycleObject;
import CVS.quotes.BarField;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.PriceField2;
import CVS.util.DateTime;

public class PriceRow extends LifecycleObject {

	  private DailyBarRecord quote;
	  private int rowNumber;
	  private String pfi;

	/**
	 * The record is cast to DailyBarRecord, so any other type throws here; a null pfi is shown as
	 * "N/A".
	 */
	public PriceRow(int nr,Object record, String pfi) {
		this.quote = (DailyBarRecord)record;
		rowNumber=nr;
		if(pfi==null) {
			this.pfi="N/A";
		}else {
			this.pfi=pfi;
		}
	}
	
	  @Override
	  protected void release() {
	    if (isReleased2()) return;
	    super.release();
	    quote = null;
	  }

	  /**
	   * After release the quote is null and every column gives null. An identifier that matches no
	   * column gives the string "NaN".
	   */
	  public Object getValue(String columnIdentifier) {
	    if (quote == null) return null;

	    if ("NR".equals(columnIdentifier)) {
	      return rowNumber;
	    } else if ("High".equals(columnIdentifier)) {
	      return quote.getPrice(PriceField2.PRICE_HIGH);
	    } else if ("Low".equals(columnIdentifier)) {
	      return quote.getPrice(PriceField2.PRICE_LOW);
	    }else if ("Open".equals(columnIdentifier)) {
	      return quote.getPrice(PriceField2.PRICE_OPEN);
	    }else if ("Close".equals(columnIdentifier)) {
	      return quote.getPrice(PriceField2.PRICE_CLOSE);
	    }else if ("Timestamp".equals(columnIdentifier)) {
	    	 // The bar's long timestamp is wrapped in a DateTime, which is what filtering and
	    	 // sorting receive for this column.
	    	 long timestamp=quote.getBarLong(BarField.TIMESTAMP);
	    	 return new DateTime(timestamp);
	    }else if ("PFI".equals(columnIdentifier)) {
	    	 return pfi;
	    }
	    
	    return "NaN";
	  }
}
