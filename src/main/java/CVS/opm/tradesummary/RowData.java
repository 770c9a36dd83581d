package CVS.opm.tradesummary;

import CVS.contract.Contract;
import CVS.quotes.ContractConverter;
import CVS.quotes.PriceConverter;
import CVS.util.ErrorReporter;

/**
 * Data to display in the each row.
 */
class RowData {

    /**
     * Returns String representation of data for the specified column.
     */
    public Object getValue(String id) {
        return null;
    }

    /**
     * Return numeric representation of data for the specified column.
     */
    public double getDoubleValue(String id) {
        return Double.NaN;
    }

    /**
     * Converts contract to string representation for display 
     * in the summary table.
     */
	protected String representContract(Contract contract) {
		
		String text = "";
		try {
			// The GUI form of the contract is used when one exists. On any failure, including a
			// null contract, empty text is returned.
			Contract guiContract = ContractConverter.toGui(contract);
			if(guiContract != null) {
				contract = guiContract;
			}
			text = contract.getName();
		} catch (Throwable e) {
            ErrorReporter.report( e, this.getClass(), "Trades Summary - represent contract: " + contract);
        }
		return text;
	}
	
	/**
	 * Converts average price or number into a string representation.
	 */
    protected String representAverage(char format, double value,
            int precision) {
        
        String text = "";
        
        try {
            // The format falls back to the precision digit unless it lies strictly between that
            // digit and '9'. With precision 2, '5' is kept, but '1' or '9' becomes '2'.
            char digit = (char) ('0' + precision);
            if (format <= digit || format >= '9') {
                format = digit;
            }
    
            text = PriceConverter.formatValue(value, format);
        } catch (Throwable e) {
            ErrorReporter.report( e, this.getClass(), "Trades Summary - represent average: " + value);
        }
        return text;
    }
}
