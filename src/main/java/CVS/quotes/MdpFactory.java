package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.Security;

/**
 * Implementations also inherit the shared defaults field from MdpBase. createProcess takes an
 * explicit start and end, while createPooledProcess, createSession and createCommand take a range
 * unit and a count instead.
 */
public interface MdpFactory extends MdpBase {

	public String getState();

	public void setName(String name);

	/**
	 * consolidateBars is a boxed Boolean, so callers may pass null here; createCommand takes plain
	 * boolean options.
	 */
	public ReportBarReader createProcess(String symbol, Contract security, BarType2 barType, int interval, long start, long end,
			RefreshMode refreshMode, SeriesSettings seriesSettings, SessionOptions sessionSettings, Boolean consolidateBars);

	public ReportBarReader createPooledProcess(String symbol, Contract security, BarType2 barType, int interval, RangeUnit rangeUnit,
			long minutes, RefreshMode refreshMode, SeriesSettings seriesSettings, SessionOptions sessionSettings, Boolean consolidateBars);

	public DailyBarRecord createSession(Contract security, BarType2 barType, int interval, RangeUnit rangeUnit, long minutes,
			RefreshMode refreshMode, boolean flag, SeriesSettings seriesSettings, SessionOptions sessionSettings,
			Boolean consolidateBars);

	public IntervalSource createConnector(String name, Contract security, double value, int count, RefreshMode refreshMode);

	public ObjectList createRegistry(String sessionMode, Contract security, long start, long end, TradeSetSelection tradeSetSelection);

	public QuoteAccessor getItem(Contract security, int index);

	public QuoteAccessor findItem(Contract security, String longStopDescription);

	public QuoteAccessor getItemRange(Contract security, long start, long end);

	public VolumeResult createCommand(String path, Contract security, BarType2 barType, int interval, RangeUnit rangeUnit, long days,
			RefreshMode refreshMode, SeriesSettings seriesSettings, SessionOptions sessionSettings, boolean firstOption, boolean secondOption,
			boolean thirdOption);

	public ReportBlockReader createHandle(String symbol, Security security, RangeUnit dateRangeUnit, long dateRange);
}
