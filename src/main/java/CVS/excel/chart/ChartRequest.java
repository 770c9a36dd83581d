/*
 * Holds one parsed chart request: symbol, interval, resolution, chart name, bar index, raw text
 * and any error message. ChartRequestFactory fills it through the setters. The string constructor
 * derives only the chart name and bar index, which is all equals and hashCode compare.
 */
package CVS.excel.chart;

public class ChartRequest
{
	private String symbol;
    private int interval;
    private String resolution;
    private String chartName;
    private String errorMessage;
    private int barIndex;
    private String rawRequest;
    
    public String getSymbol() { return symbol; }
    public void setSymbol(String newValue) { symbol = newValue; }
    public int getInterval() { return interval; } 
    public void setInterval(int newValue) { interval = newValue; }
    public String getResolution() { return resolution; } 
    public void setResolution(String newValue) { resolution = newValue; }
    public void setChartName(String newValue) { chartName = newValue; }
    public void setBarIndex(int newValue) { barIndex = newValue; }    
    public void setRawRequest(String newValue) { rawRequest = newValue; }
    
    /**
     * The chart name is the text before "(", for example "ABC_5 Minute" for "ABC_5 Minute(3)". The
     * bar index comes from ChartParser.parseBarIndex and is -1 when it cannot be read.
     */
    ChartRequest(String request)
    {
    	chartName = request.substring(0, request.indexOf("("));
    	barIndex = computeBarIndex(request);  
    	
    	rawRequest = request;
    }
    
    ChartRequest()
    {
    	
    }
    
    String getChartName() { return chartName; }    
    int getBarIndex() { return barIndex; }
    
    private int computeBarIndex(String request)
    {
    	ChartParser parser = new ChartParser();
    	return parser.parseBarIndex(request);
    }
    
    String getRawRequest() { return rawRequest; }
    String getErrorMessage() { return errorMessage; }
    void setErrorMessage(String newValue) { errorMessage = newValue; }
    
    /**
     * Two requests are equal when their chart names match ignoring case and their bar indices
     * match; no other field is compared.
     */
    public boolean equals(Object object2)
    {
    	ChartRequest other = (ChartRequest)object2;
    	
    	if(other.chartName.equalsIgnoreCase(chartName) && other.barIndex == barIndex)
    		return true;
    	
    	return false;
    }
    
    public int hashCode()
    {
    	final int prime = 31;
    	int result = 1;
    	result = prime * result + Integer.hashCode(barIndex);
    	// The name is lowercased before hashing, so names differing only in letter case hash
    	// alike, in step with equalsIgnoreCase in equals.
    	result = prime * result + ((chartName == null) ? 0 : chartName.toLowerCase().hashCode());
    	return result;
    }
}
