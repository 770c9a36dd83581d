/*
 * Carries a parsed resolution. Its name is the normalized token, or null for an unknown name. Its
 * count is in minutes for hour-based names and -1 when the text had no leading number.
 */
package CVS.excel.chart;

import java.util.Objects;

class Resolution2 
{
    private String resolutionName;
    private int count;
    
    Resolution2(ChartParser parser, String resolutionName, int count)
    {
        Objects.requireNonNull(parser); 
        this.resolutionName = resolutionName;
        this.count = count;
    }
    
    public String getName() { return resolutionName; }
    public int getCount() { return count; }
}
