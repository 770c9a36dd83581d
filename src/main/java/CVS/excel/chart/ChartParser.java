/*
 * Parses chart request strings of the form symbol_resolution(index), for example "ABC_5
 * Minute(3)". isValidSyntax checks the order of the underscore and the parentheses, and the other
 * methods then cut the text at those marks. The part before the underscore is the symbol, checked
 * against ContractFactory. The part between the underscore and "(" is the resolution, and the part
 * inside the parentheses is the bar index. Daily requests may give the bar as a date, which
 * ChartManager turns into an index.
 */
package CVS.excel.chart;

import CVS.contract.ContractFactory;
import CVS.util.ErrorReporter;

import java.text.SimpleDateFormat;

public class ChartParser
{
	private SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat usDateFormat = new SimpleDateFormat("MM-dd-yyyy");
	
	ChartParser() { }
	    
    /**
     * True only when an underscore appears after the first character, comes before "(", and "("
     * comes before ")". A missing "(" or ")" gives index -1, which fails one of these tests.
     */
    public boolean isValidSyntax(String request)
    {
		if(request.indexOf("_") <= 0 || request.indexOf("_") > request.indexOf("(") || 
			request.indexOf("(") > request.indexOf(")"))
		return false;
	
		return true;
    }
    
    String parseSymbol(String request)
    {
		String symbol = extractSymbol(request);
		if(ContractFactory.getInstance().findContract(symbol) != null) return symbol;
		
		return null;
    }
    
    String extractSymbol(String request)
    {
		return request.substring(0, request.indexOf("_"));
    }
    
    /**
     * The count is the run of digits at the start of the resolution text. For "ABC_5 Minute(3)"
     * that gives count 5 and resolution "intraday". Hour counts are scaled to minutes, so "2 Hour"
     * gives 120. A name with no leading digits, such as "Daily", gives count -1.
     */
    Resolution2 parseResolution(String request)
    {
		String name = request.substring(request.indexOf("_") + 1, 
		request.indexOf("("));
		
		String resolution = normalizeResolution(name);
		int startIdx = request.indexOf("_") + 1;
		int lastIdx = 0;
		
		// Grows the substring one character at a time until it stops being all digits, so lastIdx
		// ends one past the digit run and the next line drops that last character; "5 M" stops at
		// "5 ", leaving "5".
		do { lastIdx++; } while(request.substring(startIdx, startIdx + lastIdx).matches("[0-9]+"));
		String countStr = request.substring(startIdx, startIdx + lastIdx - 1);
	
		int count = -1;
		if(!countStr.equals(""))
		{
		    count = Integer.parseInt(countStr);
		
		    if(name.toLowerCase().contains("hour")) // ensure minutes is used
		        count *= 60;
		}    
	
		return new Resolution2(this, resolution, count);
    }
    
    /**
     * Returns the number inside the parentheses or, for a daily request only, a date converted by
     * ChartManager; every other case, including an exception, yields -1.
     */
    int parseBarIndex(String request)
    {
		try 
		{
		    if(request.indexOf("(") <= request.indexOf("_") || 
		        request.indexOf(")") <= request.indexOf("("))
		        return -1;
		    
		    String barIndex = request.substring(request.indexOf("(") + 1, request.indexOf(")"));
		    if(barIndex.matches("[0-9]+"))
		    	return Integer.parseInt(barIndex);

			String resolution = normalizeResolution(request.substring(request.indexOf("_") + 1, request.indexOf("(")));
			if(resolution.equals("day"))
			{				
				// check for iso date format
				if(barIndex.matches("\\d{4}-\\d{2}-\\d{2}"))
				{
					// The pattern test picks the formatter, because each pattern fixes a different
					// field order: year first here, month first below.
					return ChartManager.getInstance().getIndex(request, isoDateFormat.parse(barIndex));
				}
				else if(barIndex.matches("\\d{2}-\\d{2}-\\d{4}"))
				{					
					return ChartManager.getInstance().getIndex(request, usDateFormat.parse(barIndex));
				}
			}
			
			return -1;
		} catch (Exception e) {
			ErrorReporter.report(e, this.getClass());
			return -1;
		}
    }
    
    /**
     * Maps a resolution name, ignoring case, to the short token used elsewhere. Anything
     * containing "minute" or "hour" counts as intraday. An unknown name returns null, which
     * ChartRequestFactory.createRequest reports as an invalid resolution.
     */
    private String normalizeResolution(String name)
    {
        // normalize name to easily check request against
        // allowed chart resolution types
		if(name.equalsIgnoreCase("Daily"))
			return "day";
		
		if(name.equalsIgnoreCase("Weekly"))
			return "week";
		
		if(name.equalsIgnoreCase("Monthly"))
			return "month";
		
		if(name.equalsIgnoreCase("Quarterly"))
			return "quarterly";
		
		if(name.equalsIgnoreCase("Yearly"))
			return "yearly";
		
		if(name.equalsIgnoreCase("Ticks"))
			return "tick";
		
		if(name.equalsIgnoreCase("Volume"))
			return "volume";
		
		if(name.equalsIgnoreCase("Price Change"))
			return "pchange";
		
		if(name.equalsIgnoreCase("Price Range"))
			return "prange";
		
		if(name.toLowerCase().contains("minute") || name.toLowerCase().contains("hour"))
			return "intraday";
	    
		return null;    	
    }
}
