/*
 * Turns one table row into display text: getValue maps a column id to the abstract getters that
 * subclasses implement and formats the result. Errors while formatting are reported and yield
 * null, as do a null or unknown id and "Last Tick", which subclasses answer themselves.
 */
package CVS.openpositions;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.order.OpenClose;
import CVS.order.Side;
import CVS.order.text.OrderTextFormatter;
import CVS.quotes.PriceConverter;
import CVS.dom.connection.OrderEntry;
import CVS.util.ErrorReporter;

/**
 * Represents one row of data in the PositionsTableModel.
 */
abstract class PositionRow extends LifecycleObject {
	protected int decimals = 4;

	protected PositionRow(int decimals) {
        this.decimals = decimals;
	}

	/**
	 * Clean up.
	 */
	@Override
	protected void release() {
		super.release();
	}

	/**
	 * Get the value for the specified column
	 */
	String getValue(String colId) {
		if(colId == null) return null;
		try {
			if(colId.equals("Grouping")) {
				return getGrouping();
			} else if(colId.equals("Instrument"))  {
				return getInstrumentName();
			} else if(colId.equals("Open/Close"))  {
				return OrderTextFormatter.describeOpenCloseLabel(getOpenClose());
			} else if(colId.equals("Net Pos"))  {
				return getDescription()+" "+getQuantity();
			} else if(colId.equals("Avg Price")) {
				double v = getAveragePrice();
                // Zero quantity is checked first, so it shows "-" even when the average is NaN.
                if (getQuantity() == 0) {
                	return "-";
                }
				if(Double.isNaN(v)) {
					return "N/A";
				} else {
                    // Aggregates are bracketed and use at least the row's decimals of precision.
                    // An expired OpenPositionRow shows the raw double. Other rows format with a
                    // precision code adjusted by the contract unit when that unit is known.
                    if (isAggregate()) {
                        return "["+formatAverage(getPrecisionChar(), v, decimals)+"]";

                    } else {
                        if (this instanceof OpenPositionRow) {
		                    OrderEntry op = ((OpenPositionRow)this).getPosition();
		                    if (op != null && op.isExpired()) {
			                    return String.valueOf(v);
		                    }
	                    }

	                    char pfi = getPrecisionChar();
		                double size = PriceCodec.getUnit(pfi);
		                if (!Double.isNaN(size)) {
			                pfi = PriceConverter.getDecimalPfi(pfi, size);
		                }
		                return PriceConverter.formatValue(v, pfi);
	                }
				}
			} else if(colId.equals("Last Tick")) {
				// Derived classes may handle this
			} else if(colId.equals("Fill Time")) {
				return getFillTime();
			}
		} catch(Throwable ex) {
			ErrorReporter.report(ex, getClass(), "OpenPositionsDialog - ARowData - getValueAt()");
		}
		return null;
	}

    abstract String getGrouping();

    abstract Contract getInstrument();

    protected String formatAverage(char precisionChar, double v, int contractUnitDecimals) {
		String value = "";
		// A failure is reported and yields the empty string.
		try {
	            // Example: decimals 2 gives '2'; a precision char of '6' is wider and replaces it,
	            // while '9' or any char not above '2' leaves '2'.
	            char pfi = (char) ('0' + contractUnitDecimals);
	            if (precisionChar > pfi && precisionChar < '9') {
		            pfi = precisionChar;
	            }
	            value = PriceConverter.formatValue(v, pfi);
		} catch(Throwable ex) {
			// just in case.
			ErrorReporter.report(ex, getClass(), "OpenPositions - represent average: "+v);
		}
		return value;
	}

    abstract String getInstrumentName();

    abstract char getPrecisionChar();

    abstract Side getSide();

    abstract String getDescription();

    abstract int getQuantity();

    abstract OpenClose getOpenClose();

    abstract double getAveragePrice();

    abstract boolean isAggregate();

    abstract String getFillTime();
}
