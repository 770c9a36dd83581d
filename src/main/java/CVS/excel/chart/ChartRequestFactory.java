/*
 * Turns a raw request string into a ChartRequest through one shared ChartParser, checking syntax,
 * symbol, resolution and bar index in that order. The first failing check stores an error message
 * and returns the partly filled request. Callers therefore always get an object back and tell
 * failure by its error message.
 */
package CVS.excel.chart;

public class ChartRequestFactory
{
	private static ChartRequestFactory instance;
	
	private ChartParser parser;
	
	private ChartRequestFactory() 
	{ 
		parser = new ChartParser(); 
	}
		
	/**
	 * Creates the single instance on the first call.
	 */
	public static ChartRequestFactory getInstance()
	{
		if(instance == null)
			instance = new ChartRequestFactory();
		
		return instance;
	}
	
	public ChartRequest createRequest(String request)
	{
		ChartRequest chartRequest = new ChartRequest();
	    
	    chartRequest.setRawRequest(request);
	    if(!parser.isValidSyntax(request))
	    {
	        chartRequest.setChartName(extractChartName(request));
	        chartRequest.setErrorMessage("Invalid syntax for requested chart");
	        
	        return chartRequest;
	    }
	    
	    String symbol = parser.parseSymbol(request);
	    if(symbol == null) 
	    {
	    	chartRequest.setChartName(extractChartName(request));
	    	chartRequest.setErrorMessage("Invalid contract symbol");
	        
	        return chartRequest;
	    }
	    
	    chartRequest.setSymbol(symbol);
	    
	    // The interval is stored before the resolution name is checked, so a request that fails on
	    // resolution still carries the parsed count.
	    Resolution2 resolution = parser.parseResolution(request);
	    
	    chartRequest.setInterval(resolution.getCount());
			    
	    String resolutionName = resolution.getName();
	    // Resolution and bar-index failures leave the chart name unset, unlike the syntax and
	    // symbol failures above.
	    if(resolutionName == null)
	    {
	    	chartRequest.setErrorMessage("Invalid chart resolution.");
	    	return chartRequest;
	    }
	    chartRequest.setResolution(resolutionName);
		
	    int barIndex = parser.parseBarIndex(request);
	    if(barIndex < 0)
	    {
	    	chartRequest.setErrorMessage("Invalid bar index");
	    	return chartRequest;
	    }
	    
	    chartRequest.setBarIndex(barIndex);
	    chartRequest.setChartName(extractChartName(request));
	    chartRequest.setRawRequest(request);
	    
	    return chartRequest;
	}

	private String extractChartName(String request) 
	{
		return request.substring(0, request.indexOf('('));
	}
	
}
