/*
 * Lists the eight kinds of data a chart can show, each with a display label that ChartSettings
 * stores as its text form; fromLabel converts a stored label back.
 */
package CVS.chart2;

import CVS.util.ErrorReporter;

/**
 * DataType
 *
 * Enumerates all chart data type the chart UI can display.
 */
public enum DataType {
    VOLUME("Volume"),
    PRICE("Price"),
    VOLATILITY("Volatility"),
    DELTA("Delta"),
    GAMMA("Gamma"),
    VEGA("Vega"),
    THETA("Theta"),
    RHO("Rho");

    private String label;

    private DataType(String _label) {
        label = _label;
    }

    final String getLabel() {
        return label;
    }

    static DataType fromLabel(String label) {
        DataType value = null;
 
    	try
    	{
    		// Linear search by exact, case-sensitive label that stops at the first match; no match
    		// or a null label returns null.
    		DataType[] dataTypes = DataType.values();
    		for(int i = 0; i < dataTypes.length; ++i)
    		{
    			DataType dataType = dataTypes[i];
    			if(dataType.label.equals(label))
    			{
    				value = dataType;
    				break;
    			}
    		}
    	}
        catch(Throwable t)
        {
            ErrorReporter.report(t, DataType.class, "AO - chart settings - data type");
        }
    	
        return value;
    }
}
