/*
 * Plots a volume study with two components on an alternate axis: "VOL" as colored sticks and "OI"
 * as a line. setDataSet reads the chart descriptor, resolves the contract and builds a BarLookup
 * from the resolution, lookback window, session anchor and continuation settings. At draw time
 * computeComponentValue reads both values from that lookup, keyed by the bar's openInterest and
 * status fields. When there is no lookup it falls back to the bar's own timestamp and volume
 * fields. computeBarColor colors the sticks up or down from first versus last, or always up when
 * singleColorBars is set.
 */
package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.ColorBarStudy;
import CVS.chart.ChartDescriptor;
import CVS.chart.ContinuationSettings;
import CVS.chart.DataSetProvider;
import CVS.chart.IndicatorGroup;
import CVS.chart.IntradayBuildDescriptor;
import CVS.chart.LookbackLimit;
import CVS.chart.PlotItem;
import CVS.chart.PriceBar;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.FutureMonthCode;
import CVS.properties.PropertyContainer;
import CVS.quotes.ResolutionType;
import CVS.quotes.SessionStartMode;
import CVS.quotes.WindowUnit;
import CVS.util.ErrorReporter;

import java.awt.Color;

public class AllMonthsVolumeOpenInterest extends ColorBarStudy
{
	/**
	 * Set by setDataSet for tick charts whose descriptor resolves to 1 and for spread symbols;
	 * while true, every bar gets the up color.
	 */
	private	boolean	singleColorBars;
	/**
	 * Owned by this study and built in setDataSet; it stays null unless the descriptor code is
	 * "day" or "intraday". It is released before being replaced or dropped.
	 */
	private		BarLookup	volumeSeries;
	
	public	AllMonthsVolumeOpenInterest()
	{
		this.setCategory(IndicatorGroup.VOLUME);
		this.setType("AVOI");
		this.setDescription("All Months Volume & Open Interest");
		this.setAlternateAxis(true);
		this.addComponent("VOL", "color bar dataview");
		this.addComponent("OI", "Lines");
		this.setComponentProperty("VOL", "Stick Color", Color.CYAN);
		this.setComponentProperty("VOL", "Stick Level", Double.valueOf(0d));
		this.setComponentProperty("OI", "Line Color", Color.WHITE);
		this.setComponentProperty("OI", "Line Width", 1);
		this.setComponentProperty("OI", "Line Style", "Continuous");
	}

	@Override
	public void dispose()
	{		
		// Guard so a repeated dispose neither releases the lookup twice nor calls super.dispose
		// again.
		if (this.isDisposed())
			return;
			
		if (this.volumeSeries != null)
		{
			this.volumeSeries.release();
			this.volumeSeries = null;
		}
		
		super.dispose();
	}
	
	
	/**
	 * Nothing is precomputed, because each value is read from the lookup or the bar when a point
	 * is drawn.
	 */
	@Override
	protected void recalculate()
	{}

	@Override
	protected double computeComponentValue(String compName, Object screenPoint)
	{
		PriceBar price = (PriceBar)screenPoint;
		
		if (price == null)
			return Double.NaN;

		// Read into a local so the null test and the call below use the same reference.
		BarLookup slot = this.volumeSeries;

		if (compName.equals("VOL"))
		{
			// Volume stored in 'timeStamp'
			long vol = (slot != null) ? slot.getPrimaryValue
					(price.openInterest, price.status) : price.timestamp;

			// Zero or negative counts become NaN so empty bars draw nothing; for example 0 gives
			// NaN and 1500 gives 1500.0.
			return (vol > 0) ? vol : Double.NaN;
		}
		else if (compName.equals("OI"))
		{
			long aVol = (slot != null) ? slot.getSecondaryValue
					(price.openInterest, price.status) : price.volume;

			return (aVol > 0) ? aVol : Double.NaN;
		}
		else
		{
			return Double.NaN;
		}
	}
	
	@Override
	protected PlotItem createComponentRenderer
							(String compName, String compType, DataSetProvider adapter)
	{
		// Only "VOL" has this type, so it gets StickBarsStyle; "OI" falls through to the base
		// renderer.
		if (compType.equals("color bar dataview"))
			return new StickBarsStyle(this, "color bar dataview", adapter);
		else
			return super.createComponentRenderer(compName, compType, adapter);
	}

	/***********************************************
	**	need to override the setDataSet method so we can resolve the
	**	contract and the bar settings of the new data set
	*/
	@Override
	public void setDataSet(AbstractChart dataSet)
	{
		// Drop the previous lookup first, so a null data set, an unsupported resolution or a
		// thrown error leaves none and the bar-field fallback applies.
		if (this.volumeSeries != null)
		{
			this.volumeSeries.release();
			this.volumeSeries = null;
		}
		// Cleared so a flag from the previous data set does not carry over.
		this.singleColorBars = false;
		
		try
		{
			if (dataSet != null)
			{
				ChartDescriptor descriptor = dataSet.getSymbolInfo().getChartDescriptor();
				if (descriptor != null)
				{
					// A tick chart whose resolve() is 1 plots one color; any other tick size still
					// uses up and down colors.
					if (descriptor.getCode().equals("tick") && descriptor.resolve() == 1)
						this.singleColorBars = true;

					ContractFactory factory = ContractFactory.getInstance();
	            
					Contract origContract = factory.findContract(descriptor.getName());
					Contract contract = origContract;

					// 
					// attempt to resolve an active contract
					if (origContract != null && factory.canResolve(origContract)
							&& !factory.isZeroQuantity(origContract))
					{
						// Normalization is tried only for a contract that was found, can be
						// resolved and is not zero-quantity; a null result keeps the original
						// contract.
						Contract normalized = factory.normalize(origContract);
						if (normalized != null)
							contract = normalized;
					}

					// Only daily and intraday charts get a lookup; any other code, tick included,
					// leaves volumeSeries null.
					ResolutionType data = null;
					if (descriptor.getCode().equals("day"))
						data = ResolutionType.DAILY;
					else if (descriptor.getCode().equals("intraday"))
						data = ResolutionType.INTRADAY;

					if (data != null)
					{
						SourceSlot src = new SourceSlot(this, data, descriptor.resolve());

						BarPeriodSpec period = null;
						if (descriptor.getLimit() != null)
						{
							WindowUnit unit = null;
							if (data == ResolutionType.DAILY)
								unit = WindowUnit.DAYS;
							else if (data == ResolutionType.INTRADAY)
								unit = WindowUnit.SESSIONS;

							if (unit != null)
							{
								// The descriptor limit is turned into a count that is counted in
								// days for daily charts and in sessions for intraday charts.
								int len = LookbackLimit.daysBack(descriptor.getLimit());
								period = new BarPeriodSpec(this, unit, len);
							}
						}

						BarSessionSpec session = null;
						IntradayBuildDescriptor intraday = descriptor.getIntradayBuild();
						if (intraday != null)
						{
							// Alignment to resume wins over alignment to open, which wins over a
							// positive minute offset; with none of these no session spec is built.
							SessionStartMode mode = null;
							int minutes = intraday.getHours();
							if (intraday.isAlignResume())
								mode = SessionStartMode.OPEN_RESUME;
							else if (intraday.isAlignOpen())
								mode = SessionStartMode.OPEN;
							else if (minutes > 0)
								mode = SessionStartMode.MINUTES;

							if (mode != null)
								session = new BarSessionSpec(this, mode, minutes);
							
						}

						SessionOptions options = null;
						ContinuationSettings continuation = descriptor.getContinuation();
						if (continuation != null)
						{
							boolean openSet = continuation.isEnableAdjustment();
							boolean overlap = continuation.isEqualizeCloses();
							
							FutureMonthCode pricing = null;
							// The contract's pricing month is passed only when adjusting by month;
							// otherwise it stays null.
							if (continuation.isAdjustByMonth())
								pricing = contract.getPricing();

							int rolling_bar = continuation.getAdjustDays();
							options = new SessionOptions(this, openSet, overlap, pricing, rolling_bar);
						}

						// period, session and options may each be null when the descriptor lacks
						// that setting.
						this.volumeSeries = new BarLookup(this, contract, src, period, session, options);
					}
				}
				
				// Checked outside the descriptor block, so a spread symbol gets a single color
				// even when it has no descriptor.
				if (dataSet.getSymbolInfo().getSpreadDescriptor() != null)
				{
					this.singleColorBars = true;
				}
			}
		}
		catch (Throwable t)
		{
			// Any failure is reported and swallowed; the flag and lookup keep whatever was set
			// before the throw.
			ErrorReporter.report(t, this.getClass(), 
									"determine if we should only one color to display the VOL");
		}
		// Runs in every case, so the study is attached even when resolution failed.
		super.setDataSet(dataSet);
	}
	
	@Override
	protected Color computeBarColor(String compName, Object screenPoint)
	{
		if (!this.isColorBarEnabled())
			return null;
		
		PriceBar price = (PriceBar)screenPoint;

		// A bar without both prices gets no color, since the up/down test needs both.
		if ((price == null) || Double.isNaN(price.last) || Double.isNaN(price.first))
			return null;

		// Both bar colors are read from the properties of component 0.
		PropertyContainer cp = this.getComponentProperties(0);

		if (this.singleColorBars)
			return (Color)cp.getProperty("Up Bars Color").getValue();

		// Down only when first is strictly above last, so first 10.5 and last 10.2 is down, and
		// equal prices count as up.
		if (price.first > price.last)
			return (Color)cp.getProperty("Down Bars Color").getValue();
		
		return (Color)cp.getProperty("Up Bars Color").getValue();
	}
	
	@Override
	protected boolean isColoredComponent(String compName)
	{
		return compName.equals("VOL");
	}

}
