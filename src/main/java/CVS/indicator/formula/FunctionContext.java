/*
 * Gives formula functions their environment: the series they evaluate, registries of user
 * functions, function usages and parameters keyed by id, a cache factory, and the source chart.
 */
package CVS.indicator.formula;

import CVS.chart.AbstractChart;
import CVS.chart.SeriesAccessor;
import CVS.chart.AbstractIndicator;
import CVS.collections.ObjectListView;
import CVS.properties.Property;

public interface FunctionContext 
{
	public SeriesAccessor getSeries();
	public void putUsageGroup(String id, UserFunction usageGroup);
	public UserFunction getUsageGroup(String id);
	public void putFunctionUsage(String id, FunctionUsage usage);
	public FunctionUsage getFunctionUsage(String name);
	public void putParams(String id, ObjectListView params);
	public AbstractIndicator createCalculation(String id, ObjectListView params);
	public ArrayVariable getChartInfo(String name);
	public void setParameter(String id, Property property);
	public UsageCacheFactory getCacheFactory();
	public AbstractChart getSource();
	
	public void clearCache();
    public void addData(Object contextName);
    public void setSource(AbstractChart source);
    /**
     * ShiftedFunction reads this map to remap a spread leg position before it indexes the legs.
     */
    public void setIndexMap(int[] indexMap);
    public int[] getIndexMap();
    public void attach(AbstractChart source, PeriodKey key);

    public Object transform(Object item, PeriodKey key);
}
