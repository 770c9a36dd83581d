/*
 * Merges several leg charts into one chart of spread points: each spread point holds one bar per
 * leg, is timed at the latest leg time, and is priced by weighting leg values or by evaluating the
 * spread's formula. The constructor creates one SpreadSession per leg and reads each leg's
 * exchange UTC offset. prepareLoad loads the legs, aligns their start indices and walks the leg
 * series in time order to build the points. Later leg changes arrive through onLegPointAdded,
 * onLegPointUpdated and onLegPointRemoved, which share legPoints, lastPoint and legOffsets with
 * the load path and are synchronized on this chart.
 */
package CVS.chart;

import CVS.contract.AssetClass;
import CVS.contract.CfdRegistry;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Exchange;
import CVS.contract.ExchangeRegistry;
import CVS.contract.ExchangesData;
import CVS.contract.Money;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.schedule.SessionSchedule;
import CVS.schedule.TradingHoursManager;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;
import CVS.G.expression.Expression2;

import java.util.HashSet;
import java.util.Vector;

/**A spread chart.
 */
public abstract class SpreadChart extends ChartTask
{
	//cache of the last spread point
	private SpreadPoint lastPoint;

	//The intermediate array of points
	private PriceBar[] legPoints;
	/**
	 * Exchange UTC offset per leg, index-aligned with legs; a leg whose exchange lookup failed
	 * keeps 0. Subtracted from leg times only when isIntraday holds.
	 */
	private long[] legOffsets;

	//The spread object to track
	private SpreadDescriptor spreadSettings;
	/**
	 * Combined session of all legs, set by collectLegs and returned by getSchedule; null until the
	 * first successful collectLegs.
	 */
	private SessionSchedule spreadScale;

	//The data streams
	private SpreadSession[] legs;
	/**
	 * computeSpreadValue applies each of these four extractors to every leg point; in
	 * updateSpreadBar the first pair sets last and first, and all four together bound high and
	 * low.
	 */
	private VolumeValueExtractor  highEvaluator;
	private CloseValueExtractor lowEvaluator;

	private OpenValueExtractor   firstEvaluator;
	private LowValueExtractor secondEvaluator;

	/**
	 * Money object returned by getChartDescriptor; prepareLoad overwrites its amount in place with
	 * the formula's base value.
	 */
	private Money spreadValueHolder;

	//* Spread Chart Task - Spread Charts Initialization
	SpreadChart(SpreadDescriptor settingss, DataSource2 source, ChartSettings2 chart)	{	
		super(new SeriesDescriptor (settingss,source), chart);
		this.spreadSettings = settingss;
		highEvaluator = new VolumeValueExtractor(this);
		lowEvaluator = new CloseValueExtractor(this);
		firstEvaluator = new OpenValueExtractor(this);
		secondEvaluator = new LowValueExtractor(this);
		lastPoint=null;
		spreadValueHolder = new Money();
		// One slot per leg holding that leg's current point; buildPoint returns null while any
		// slot is still null.
		legPoints = new PriceBar [spreadSettings.getLegCount()];
		for (int i = 0; i < legPoints.length; i++) {
			legPoints[i] = null;
		}
		// Each session gets its leg index, which is the index the onLegPoint callbacks use for
		// legPoints and legOffsets.
		legs= new SpreadSession [spreadSettings.getLegCount() ];
		for (int index=0; index<spreadSettings.getLegCount(); index++){
			Leg leg = spreadSettings.getLeg(index);
			legs[index] = new SpreadSession (this, index, leg);
		}
		// Must run after the sessions exist, because each offset is looked up from the leg's
		// symbol name.
		legOffsets = getGmtOffsets (legs);
		queueTask ( new LegsSeries(getSeries(),chart.getScrollForward()));
	}

	@Override
	public void markDone(){
		// A started task returns without releasing anything; otherwise the legs are disposed and
		// the settings dropped, after which restart, getTickSize and computeLegTime can no longer
		// use them.
		if (((Lifecycle) this).isStarted()) return;
		for (int index=0; index<legs.length; index++){
			if (legs[index]!=null)
				legs[index].dispose();
			legs[index]=null;
		}
		// free spread settings
		spreadSettings = null;
		super.markDone();
		ChartView view = getSeries().getStyle();
		// Any view other than EmptyPointSource is cast to LegsSeries, the type queued by the
		// constructor.
		if (!(view instanceof EmptyPointSource)) {
			((LegsSeries)view).clearData();
		}
	}

	public SpreadDescriptor getSpreadSettings() {
		return spreadSettings;
	}

	@Override
	public char restart() {
		// A blank resolution type is returned once markDone has cleared the settings.
		if (spreadSettings == null) return ' ';
		return spreadSettings.getResolutionType();
	}

	//* Spread Chart Task - Spread Get Chart Tick Size
	@Override
	public double getTickSize() {
		// NaN marks a chart whose settings were released by markDone.
		if (spreadSettings == null) return Double.NaN;
		return spreadSettings.getTickSize();
	}

	//* Spread Chart Task - Spread Chart Start Reloading
	@Override
	protected void prepareLoad(ModeFlags flag) {
		// Order matters: the legs must load before the base value and flags are computed, and the
		// legs must be aligned before any point is built. Any throwable is reported and the load
		// ends quietly.
		try	{
			if(isFinished()) return;
			if (!collectLegs(flag)) return;
			// compute the base spread value
			double value = computeBaseValue();
			setSpreadValue(value);
			refreshAll();

			// legsPtr[t] is the index of the last point consumed from leg t; -1 means nothing
			// consumed yet.
			int[] legsPtr = new int[legs.length];

			for (int i=0; i<legsPtr.length; i++)
				legsPtr[i] = -1;//Nothing processed yet

			if (!initLegIndices(legsPtr, legs, legPoints, legOffsets)) return;

			for (int t=0; t<legsPtr.length; t++) {
				int indexOfLegPoint = legsPtr[t];
				SpreadSession scs = legs[t];
				// Seeds legPoints with each leg's aligned first point so the first spread can be
				// built from them.
				legPoints[t] = scs.getChart().getBars().get(indexOfLegPoint);
			}

			// buildPoint returns a new point only if its time is later than lastPoint's; otherwise
			// it refreshes lastPoint in place and returns null. The result is passed on as is.
			lastPoint = buildPoint(legPoints, lastPoint, legOffsets);
			onPointAppended(lastPoint);
			buildSpreadPoints(legsPtr, legs, legPoints, legOffsets);
		}	catch (Throwable e)	{
			ErrorReporter.report(e, getClass(), "Spreads - init");
		}
	}
	
	/** Try to load every required leg.
     * @return A boolean value.  True if all of the legs loaded.
     */
	final boolean collectLegs(ModeFlags flag) {
		// Each leg's initSpread runs in turn, and the chart can finish during any of them, so
		// finishing is checked again after every leg.
		if (isFinished()) return false;
		// get the set of schedule names from all legs
		HashSet set = new HashSet(legs.length);
		for (int t=0; t<legs.length; t++) {
			legs[t].initSpread(flag);
			if (isFinished()) return false;
			AbstractChart chart = legs[t].getChart();
			// A leg without a chart ends the whole spread: the task is marked finished and then
			// released.
			if (chart == null) {
				markFinished();
				markDone();
				return false;
			}
			if (chart instanceof AbstractChartController) {
				AbstractChartController controller = (AbstractChartController)chart;
				SessionSchedule schedule = controller.getDataCursor();
				if (schedule != null) {
					set.add(schedule.getName());
				}
			}
		}
		// now, combine the sessions of all legs
		TradingHoursManager manager = ExchangesData.getInstance().getIconFactory();
		spreadScale = manager.getSession (manager.combineSessions(set));
		return true;
	}

	/**
	 * Looks the exchange up by instrument short code (the exchange's id) and asset class, then
	 * falls back to the rate or CFD registry. A leg whose exchange is not found, or whose lookup
	 * throws, keeps offset 0.
	 * A failure is reported and the other legs continue.
	 */
	private long[] getGmtOffsets (SpreadSession[] legs) {
		// Starts zero-filled, so a leg that throws or has no exchange keeps 0.
		long[] offset = new long [legs.length];
		for (int i=0; i<offset.length; i++) {
			try {
				String leg = legs[i].getSpread().getSymbolName ();
				Contract contract = ContractFactory.getInstance ().findContract (leg);
				String exchangeType = contract.getInstrument().getShortCode();
				AssetClass subject = contract.getExchange ();
				Exchange exch = ExchangesData.getInstance().findExchangeByType(exchangeType, subject);
				if (exch == null) {
					ContractFactory factory = ContractFactory.getInstance ();
					if (factory.isRate(contract)) {
						exch = ExchangeRegistry.getInstance().getExchange (exchangeType);
					} else if (factory.isSpread(contract)) {
						exch = CfdRegistry.getInstance().getExchange (exchangeType);
					}
				}
				if (exch != null) 
					offset[i] = exch.getUtcOffset ();
			} catch (Throwable th){
				ErrorReporter.report(th, getClass(), "SpreadCharts - getting exchanges to GMT offset at index = " + i);
			}
		}
		return offset;
	}

	@Override
	public boolean isIntraday () {
		// Intraday only when the instrument's name is exactly "intraday"; a missing instrument or
		// name gives false, and then no exchange offsets are applied to leg times.
		NamedItem chartModel = getSymbolInfo ().getInstrument ();
		String chartModelName = (chartModel == null) ? null : chartModel.getName ();
		if (chartModelName == null) 
			return false;
		return chartModelName.equals("intraday");
	}
	
	private long subtractOffset (long time, long offset) {
		return time - offset;
	}

	/**
	 * Merges the legs in time order. Each pass picks the leg whose next point is earliest,
	 * advances it, moves every other leg that is behind that time, and builds a spread from the
	 * current points. A leg's index runs first over its bars and then continues into its view's
	 * point list. The new spread points are returned.
	 */
	private Vector buildSpreadPoints(int[] legsPtr, SpreadSession[] legs, PriceBar[] legPoints, long[] legOffsets) {
		Vector result = new Vector();
		boolean end = false;
		SeriesAccessor access = getSeries();
		do {
			long nextTime = Long.MAX_VALUE;
			int nextLeg = -1;
			int nextPtr = 0;
			for (int t = 0; t < legs.length; t++){
				AbstractChart leg = legs[t].getChart();
				SeriesCollection legSeries = leg.getBars();
				ObjectListView legStart = leg.getSeries().getStyle().getPoints();
				// Combined index range: with 10 bars and 3 view points, indices 0 to 9 are bars
				// and 10 to 12 are view points 0 to 2.
				int legLimit = legSeries.size() + legStart.size();
				// counter is the step from the leg's current index to the candidate: current index
				// 4, null at 5, point at 6 gives counter 2.
				int counter = 1;
				PriceBar legPoint = null;
				int legPtr = legsPtr[t];
				legPtr++;
				while (legPtr < legLimit){
					// Among bars, a non-null bar ends the scan only when access.isValid is false
					// for it; among view points, the first non-null point ends it, and an
					// exception from the view is ignored.
					if (legPtr < legSeries.size()){
						legPoint = legSeries.get(legPtr);
						if (legPoint != null){
							if (!access.isValid(legPoint)) break;
						}
					}else{
						try {
							int ptr = legPtr-legSeries.size();
							legPoint = (PriceBar)legStart.get(ptr);
						}catch(Exception ex) {}
						if (legPoint != null) break;
					}
					legPtr++;
					counter++;
				}
				if (legPoint != null){
					// Times go through getLegTime so offsets and match type apply. Only a strictly
					// earlier time wins, so ties go to the lower leg index.
					long thisTime = getLegTime(t, legPoint.openInterest, legPoint.status);
					if (thisTime < nextTime){
						nextTime = thisTime;
						nextLeg = t;
						nextPtr = counter;
					}
				}
			}
			// No leg has a further point, so the merge is complete.
			if ((nextLeg < 0) || (nextPtr < 1)) {
				end=true;
				break;
			}

			legsPtr[nextLeg] += nextPtr;
			PriceBar nextPoint;
			SeriesCollection legSeries = legs[nextLeg].getChart().getBars();
			if (legsPtr[nextLeg] < legSeries.size()){
				nextPoint = legSeries.get(legsPtr[nextLeg]);
			}else{
				ChartView style = legs[nextLeg].getChart().getSeries().getStyle();
				int ptr = legsPtr[nextLeg]-legSeries.size();
				nextPoint = (PriceBar)style.getPoints().get(ptr);
			}
			if (null == nextPoint)  {
				end = true;
				break;
			}

			// This leg's time becomes the spread time the other legs are compared with.
			long spreadTime = getLegTime(nextLeg, nextPoint.openInterest, nextPoint.status);

			for (int t = 0; t < legs.length; t++) {
				if (t != nextLeg){
					SeriesCollection otherSeries = legs[t].getChart().getBars();
					ChartView style = legs[t].getChart().getSeries().getStyle();
					PriceBar legPoint;
					if (legsPtr[t] < otherSeries.size()){
						legPoint = otherSeries.get(legsPtr[t]);
					}else{
						int ptr = legsPtr[t]-otherSeries.size();
						legPoint = (PriceBar)style.getPoints().get(ptr);
					}
					if (legPoint == null) continue;
					long thisTime = getLegTime(t, legPoint.openInterest, legPoint.status);
					// This leg is behind the spread time, so it looks for its next point, using
					// the same scan rules as above.
					if (thisTime < spreadTime) {

						legPoint = null;
						int counter = 1;
						int legLimit = otherSeries.size() + style.getPoints().size();
						int legPtr = legsPtr[t];
						legPtr++;
						while (legPtr < legLimit){
							if (legPtr < otherSeries.size()){
								legPoint = otherSeries.get(legPtr);
								if (legPoint != null) {
									// check for the valid even candle
									if (!access.isValid(legPoint)) 
										break;
								}
							}else{
								int ptr = legPtr-otherSeries.size();
								legPoint = (PriceBar)style.getPoints().get(ptr);
								if (legPoint != null) break;
							}
							legPtr++;
							counter++;
						}
						// The lagging leg has nothing further, so the chosen leg's advance is
						// undone, the legs before this one are stepped back, and the merge stops.
						if (legPoint == null)	{
							legsPtr[nextLeg] -= nextPtr;
							for (int i=0; i < t; i++) {
								if (i == nextLeg) continue;
								SeriesCollection lSeries = legs[i].getChart().getBars();
								counter = 1;
								legPtr = legsPtr[i];
								legPtr--;
								while (legPtr >= 0) {
									legPoint = lSeries.get(legPtr);
									if (legPoint != null) {
										// check for the valid even candle
										if (!access.isValid(legPoint)) 
											break;
									}
									legPtr--;
									counter++;
								}
								legsPtr[i] -= counter;
							}
							end = true;
							break;//No more updates, last spread
						}
						int advanced = legsPtr[t] + counter;
						// The lagging leg moves only when its next point matches the spread time
						// exactly. With spread time 100 and the leg at 90, a next point at 100 is
						// taken, but one at 110 is not, so the spread pairs with the point at 90.
						if (spreadTime == getLegTime(t, legPoint.openInterest, legPoint.status)) {
							legsPtr[t] = advanced;
						}
					}
				}
			}
			if (end) break;

			//Update legs points with new ones, or complete uncompleted and build a spread from intermediate
			for (int index = 0; index < legs.length; index++) {
				SeriesCollection indexSeries = legs[index].getChart().getBars();
				// Only indices inside the bars refresh legPoints; a leg whose index is in the view
				// points keeps its previous slot.
				if (legsPtr[index] < indexSeries.size()) {
					legPoints[index] = indexSeries.get(legsPtr[index]);
				}
			}
			SpreadPoint spread = buildPoint(legPoints, lastPoint, legOffsets);
			// A spread with the same time as lastPoint is not appended again. When the status
			// changes, the previous point's flags are set to 1.
			if (spread != null && (lastPoint == null || spread.openInterest != lastPoint.openInterest)) {
				if (lastPoint != null && lastPoint.status != spread.status){
					lastPoint.flags = 1;
				}
				lastPoint = spread;
				onPointAppended(spread);
				result.addElement(spread);//This list contains for post processing (link or invalidate, f.e.)
			}
		}
		while (!end);

		//Build a spread from the last completed
		PriceBar[] lastPoints = new PriceBar[legPoints.length];
		for (int i=0; i<legs.length; i++) {
			SeriesCollection legSeries = legs[i].getChart().getBars();
			ChartView style = legs[i].getChart().getSeries().getStyle();
			if (legsPtr[i] > legSeries.size()) {
				int ptr = legsPtr[i]-legSeries.size()  - 1;
				lastPoints[i] = (PriceBar)style.getPoints().get(ptr);
			}
		}
		// Built with no previous point, so it is compared only against time 0.
		SpreadPoint spread = buildPoint(lastPoints, null, legOffsets);
		if (spread != null){
			ChartView style = getSeries().getStyle();
			if (!(style instanceof EmptyPointSource)) {
				((ExtendedChartView)style).addPoint ( spread );
			}
		}
		return result;
	}

	//* Spread Chart Task - Spread Initialize Legs
	private boolean initLegIndices(int[] legsPtr, SpreadSession[] legs, PriceBar[] legPoints, long[] legOffsets) {
		// Two passes. The first takes each leg's first usable bar and keeps the latest of their
		// times as the common start. The second sets each leg to its first bar at or after that
		// start. Example: if leg 0 first trades at 100 and leg 1 at 130, the start is 130 and leg
		// 0 skips its earlier bars.
		try {
			for (int i = 0; i < legsPtr.length; i++)
				legsPtr[i] = -1; //before the first point
			boolean bCancel = false;
			long exchStart = 0;
			for (int t = 0; t < legs.length; t++) {
				SpreadSession scs = legs[t];
				if (scs == null){
					bCancel = true;
					break;
				}
				int irs = findFirstValidIndex (scs, 0);
				// A leg with no usable bar makes alignment impossible, so the load stops.
				if (irs < 0) {
					bCancel = true;
					break;
				}
				PriceBar legPoint = scs.getChart().getBars().get(irs);
				long thisTime = getLegTime(t, legPoint.openInterest, legPoint.status);
				if (thisTime > exchStart)
					exchStart = thisTime;
			}
			if (bCancel) return false;
			for (int t = 0; t < legs.length; t++) {
				SeriesCollection legseries = legs[t].getChart().getBars();
				PriceBar legPoint = null;
				int counter = 0;
				do {
					legPoint = legseries.get(counter);
					// A null bar before the start time cancels the alignment.
					if (legPoint == null){
						bCancel = true;
						break;
					}
					long thisTime = getLegTime(t, legPoint.openInterest, legPoint.status);

					if (thisTime >= exchStart) break;
					counter++;
				}
				while (counter < legseries.size());
				// Every bar of this leg is earlier than the start, so this leg has no aligned
				// point.
				if (counter == legseries.size()) bCancel = true;
				if (bCancel) break;
				legsPtr[t] = counter;
			}
			if (bCancel) return false;
		}  catch (Throwable ex){
			ErrorReporter.report(ex, getClass(), "Spread - init legs array");
			return false;
		}
		return true;
	}

	private int findFirstValidIndex (SpreadSession scs, int idx) {
		SeriesCollection legseries = scs.getChart().getBars();
		// Returns the first usable index at or after idx, or -1 when none is found.
		for (int i = idx; i < legseries.size(); i++) {
			if (isUsablePoint(scs, legseries.get(i)))
				return i;
		}
		return -1;
	}

	private boolean isUsablePoint (SpreadSession scs, PriceBar pb) {
		SeriesAccessor accessor = scs.getChart().getSeries();
		// A bar counts as usable only when isValid is false for it and it is not in the leg's view
		// point list.
		if (accessor.isValid(pb)) return false;
		boolean indeed = accessor.getStyle().getPoints().indexOf(pb) >= 0;
		if (indeed) return false;
		return true;
	}

	public SessionSchedule getSchedule() {
		return spreadScale;
	}

	// the spread is trading if any leg is trading
	private void cancelReloadTask() {
		boolean bTrading = false;
		// bars keeps the largest bar length among trading legs; it stays 0 when no leg trades.
		int bars = 0;
		for (int t=0; t<legs.length; t++){
			SpreadSession leg = legs[t];
			if (leg==null) continue;
			final AbstractChart sc=leg.getChart();
			if (sc == null) continue;
			if (sc.isTrading()) {
				bTrading = true;
				bars = Math.max(bars, sc.getBarMinutes());
			}
		}
		setTradingFlags(bTrading, bars);
	}

	// the spread is day only if all legs are day only
	private void runReloadTask() {
		boolean bDay = true;
		for (int t=0; t<legs.length; t++){
			SpreadSession leg = legs[t];
			// Missing legs or charts are skipped, so with none present the spread counts as day
			// only.
			if (leg==null) continue;
			AbstractChart sc=leg.getChart();
			if (sc == null) continue;
			if (!sc.isDayOnly()){
				bDay = false;
				break;
			}
		}
		setDayOnly(bDay);
	}

	/**
	 * Recomputes the trading and day-only flags, drops the cached label and notifies listeners;
	 * prepareLoad calls it before building any points.
	 */
	final synchronized void refreshAll() {
		cancelReloadTask();
		runReloadTask();
		SpreadDescriptor descriptor = getSpreadSettings();
		if (descriptor != null) {
			descriptor.clearCachedLabel();
		}
		fireContractUpdated();
	}

	// a new point arrived in the leg with the given index
	final synchronized void onLegPointAdded(int legIndex, PriceBar point) {
		try {
			// The new point replaces this leg's slot even when no spread results from it.
			legPoints[legIndex] = point;
			SpreadPoint spread = buildPoint(legPoints, lastPoint, legOffsets);
			if (spread == null) {
				return;
			}
			lastPoint = spread;
			setCurrentPoint(spread);
			// All indices start at -1, so the view data is rebuilt from the start of every leg's
			// view points rather than only from the new point.
			int[] legsPtr = new int[legs.length];
			for (int i = 0; i < legsPtr.length; i++) {
				legsPtr[i] = -1;
			}
			ChartView style = getSeries().getStyle();
			if (!(style instanceof EmptyPointSource)) {
				ObjectList data = buildChartData(legsPtr);
				((ExtendedChartView)style).addPoints(data.getView());
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "chart point added");
		}
	}

	// recompute the spread points that use the updated leg point
	final synchronized void onLegPointUpdated(int legIndex, PriceBar point) {
		try {
			SeriesCollection bars = getBars();
			long time = getLegTime(legIndex, point.openInterest, point.status);
			ObjectList updated = new ObjectList(1);
			// Scans spread bars from newest to oldest and stops at the first spread earlier than
			// the leg point. A spread is recomputed only if its slot holds this very object, since
			// == compares identity.
			for (int i = bars.size() - 1; i >= 0; i--) {
				SpreadPoint spread = (SpreadPoint)bars.get(i);
				if (spread != null) {
					// Index -1 times a spread as a whole, using leg 0's offset.
					if (getLegTime(-1, spread.openInterest, spread.status) < time) {
						break;
					}
					if (legIndex >= 0 && legIndex < spread.legs.length && spread.legs[legIndex] == point) {
						updateSpreadBar(spread, legOffsets);
						updated.add(spread);
					}
				}
			}
			// the last bar updates as a chart's current point, which its listeners (a conditional order's monitor) read as the price
			if (updated.size() > 0 && updated.get(0) == bars.last()) {
				setCurrentPoint((PriceBar) updated.get(0));
				updated.removeIdentity(bars.last());
			}
			addPoints(updated.getView());
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "chart point updated");
		}
	}

	// drop the spread points from the first one using the removed leg point and rebuild them
	final synchronized void onLegPointRemoved(int legIndex, PriceBar point) {
		try {
			int first = -1;
			long time = getLegTime(legIndex, point.openInterest, point.status);
			SeriesCollection bars = getBars();
			// Scanning backward, first ends as the lowest index among spreads that still reference
			// the removed point.
			for (int i = bars.size() - 1; i >= 0; i--) {
				SpreadPoint spread = (SpreadPoint)bars.get(i);
				if (getLegTime(-1, spread.openInterest, spread.status) < time) {
					break;
				}
				if (legIndex >= 0 && legIndex < spread.legs.length && spread.legs[legIndex] == point) {
					first = i;
				}
			}
			if (first < 0) {
				return;
			}
			// Every spread from first onward is dropped, and all of them are rebuilt afterwards.
			removeRange(first, bars.size() - first);
			SpreadPoint last = null;
			if (bars.size() > 0) {
				last = (SpreadPoint)bars.get(bars.size() - 1);
			}
			// The merge resumes after the surviving last spread: each leg's index is the position
			// of that spread's leg point in the leg's bars, or -1 when no spread is left or the
			// slot is empty.
			int[] legsPtr = new int[legs.length];
			for (int i = 0; i < legsPtr.length; i++) {
				legsPtr[i] = -1;
				if (last != null) {
					AbstractChart chart = legs[i].getChart();
					PriceBar legPoint = last.legs[i];
					if (legPoint != null) {
						legsPtr[i] = chart.getBars().indexOf(legPoint);
					}
				}
			}
			fireChartPointsUpdated(buildSpreadPoints(legsPtr, legs, legPoints, legOffsets));
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "chart point updated");
		}
	}

	@Override
	public long toBarTime(long time, int status) {
		// Leaves times unchanged; getPointTime defers to this unless a subclass overrides it.
		return time;
	}

	// time of a leg point, shifted by the leg's exchange offset for intraday charts
	private long getLegTime(int legIndex, long time, int status) {
		// Index -1 applies leg 0's offset. Example: on an intraday chart, time 1000 with offset
		// 200 gives 800.
		long result = computeLegTime(legIndex, time, status);
		if (isIntraday()) {
			if (legIndex < 0) {
				legIndex = 0;
			}
			result = subtractOffset(result, legOffsets[legIndex]);
		}
		return result;
	}

	/**
	 * Reads the match type from the settings, so calling this after markDone fails.
	 */
	private long computeLegTime(int legIndex, long time, int status) {
		LegMatchType legMatch = spreadSettings.getResExtras().getMatchBy();
		// Only match types other than DATE and TIME align the time against a reference bar. The
		// default getPointIndex and getPointTime leave the time unchanged.
		if (legMatch != LegMatchType.DATE && legMatch != LegMatchType.TIME) {
			PriceBar reference = null;
			if (legIndex >= 0 && legIndex < legs.length) {
				reference = legs[legIndex].getChart().getBars().last();
			} else {
				// With index -1 the reference bar is the newest bar of the leg whose point in the
				// last spread has the largest time.
				SpreadPoint lastSpread = (SpreadPoint)getBars().last();
				if (lastSpread != null) {
					// use the leg with the latest point
					int latestLeg = -1;
					long latestTime = 0L;
					for (int i = 0; i < lastSpread.legs.length; i++) {
						PriceBar legPoint = lastSpread.legs[i];
						if (legPoint != null && legPoint.openInterest > latestTime) {
							latestTime = legPoint.openInterest;
							latestLeg = i;
						}
					}
					if (latestLeg >= 0) {
						reference = legs[latestLeg].getChart().getBars().last();
					}
				}
			}
			// With the default getPointIndex and getPointTime the time comes back unchanged.
			return getPointTime(getPointIndex(reference, time, status), time, status);
		}
		return toBarTime(time, status);
	}

	protected int getPointIndex(PriceBar reference, long time, int status) {
		return 0;
	}

	protected long getPointTime(int offset, long time, int status) {
		return toBarTime(time, status);
	}

	protected void startReloadTask() {}

	protected void onChartReset() {}

	//* Spread Chart Task - Compute Adjusted Value
	@Override
	protected double minWith(double value, PriceBar point) {
		// The limit is the larger of min(low, high, last) and last scaled toward zero by 10%.
		// Example: last 100 and low 80 give max(80, 90) = 90, so a value of 95 becomes 90. A NaN
		// limit leaves the value as it is.
		double last = point.last;
		double adjust = (Double.compare(last, 0.0) > 0)? 0.90 * last: 1.10 * last;
		double limit = Math.max(Math.min(Math.min(point.low, point.high), last), adjust);
		if ((!Double.isNaN(limit)) && Double.compare(value, limit) > 0) {
			value = limit;
		}
		return value;
	}

	//* Spread Chart Task - Compute Adjusted Value
	@Override
	protected double maxWith(double value, PriceBar point) {
		// The limit is the smaller of max(low, high, last) and last scaled away from zero by 10%.
		// Example: last 100 and high 120 give min(120, 110) = 110, so a value of 105 is raised to
		// 110.
		double last = point.last;
		double adjust = (Double.compare(last, 0.0) < 0)? 0.90 * last: 1.10 * last;
		double limit = Math.min(Math.max(Math.max(point.low, point.high),last), adjust);
		if ((!Double.isNaN(limit)) && Double.compare(value, limit) < 0) {
			value = limit;
		}
		return value;
	}

	//* Spread Chart Task - Spread Chart Add Point
	@Override
	protected PriceBar createPoint (){
		// One empty leg slot per leg; buildPoint fills the slots.
		return  new SpreadPoint(legs.length);
	}

	private SpreadPoint buildPoint (PriceBar[] legPoints, SpreadPoint lastPoint, long[] legOffsets){
		// lastTime becomes the latest leg time after offsets and match type.
		long lastTime = 0;
		for (int legIndex=0; legIndex<legPoints.length; legIndex++){
			if (legPoints[legIndex] == null) return null;
		}
		boolean replaces = false;
		for (int i=0; i<legPoints.length; i++)	{
			lastTime = Math.max(lastTime, getLegTime (i, legPoints[i].openInterest, legPoints[i].status));
			if (legPoints[i].flags == 1){
				replaces = true;
			}
		}
		// For DATE and TIME matching, a leg flagged 1 whose time is behind the latest leg causes
		// the spread to be skipped.
		if (replaces) {
			//point replaces bar logic for date and time matching
			LegMatchType legMatch = spreadSettings.getResExtras().getMatchBy();
			if (legMatch==LegMatchType.DATE
				|| legMatch==LegMatchType.TIME) {
				for (int i=0; i<legPoints.length; i++)	{
					if ((getLegTime (i, legPoints[i].openInterest, legPoints[i].status) < lastTime)
						&& (legPoints[i].flags == 1)) {
						//if a leg needs to be merged and it is included in spread calculation,
						//then exclude the spread's point/bar leaving it without refresh
						return null;
					}
				}
			}
		}
		// Only a strictly later time creates a new point. Example: with lastPoint at 100, legs
		// whose latest time is 100 refresh lastPoint in place and return null, while 110 returns a
		// new point.
		long lastPointTime = (lastPoint == null)?0: getLegTime (-1, lastPoint.openInterest, lastPoint.status);
		if (lastPointTime < lastTime)	{
			SpreadPoint point = (SpreadPoint)createPoint();
			for (int i=0; i<legPoints.length; i++){
				point.legs[i] = legPoints[i];
			}
			updateSpreadBar(point, legOffsets);
			return point;
		}{
			for (int i=0; i<legPoints.length; i++)
				lastPoint.legs[i] = legPoints[i];
			updateSpreadBar(lastPoint, legOffsets);
		}
		return null;
	}

	/**Update the fields of the spread instance.
	 * @param spreadBar The spread instance to update.
	 */
	private void updateSpreadBar(SpreadPoint spreadBar, long[] legOffsets) {
		try {
			// Starts at 1. A leg with flags 0 or 2 overrides it, and because legs are read in
			// order, the last such leg decides.
			spreadBar.flags = 1;
			boolean bStart = isIntraday ();
			//(1) find the maximum time and corresponding status
			spreadBar.openInterest=0;
			spreadBar.status=0;
			for (int i=0; i<spreadBar.legs.length; i++){
				int thisStatus=spreadBar.legs[i].status;
				long thisTime=spreadBar.legs[i].openInterest;
				long lastTime=spreadBar.openInterest;
				if (bStart) {
					thisTime = subtractOffset (thisTime, legOffsets[i]);
				}
				if (thisTime > lastTime) {
					spreadBar.openInterest = thisTime;
					spreadBar.status = thisStatus;
				}
				if (spreadBar.legs[i].flags==0)
					spreadBar.flags=0;
				else if (spreadBar.legs[i].flags==2)
					spreadBar.flags=2;
			}
			if (bStart) {
				// Adds leg 0's offset back. Example: legs at 10000 with offset 1000 and at 9500
				// with offset 0 give 9000 and 9500, so the spread time is 9500 + 1000 = 10500.
				spreadBar.openInterest = subtractOffset (spreadBar.openInterest, -legOffsets[0]);
			}

			//(2) evaluate the values
			spreadBar.last=computeSpreadValue(legs, spreadBar.legs, highEvaluator);
			spreadBar.first=computeSpreadValue(legs, spreadBar.legs, lowEvaluator);
			double t1=computeSpreadValue(legs, spreadBar.legs,   firstEvaluator);
			double t2=computeSpreadValue(legs, spreadBar.legs, secondEvaluator);

			// High and low are the largest and smallest of the four evaluated values, with NaN
			// values skipped.
			spreadBar.high=MathUtil.maxIgnoringNaN(t1, t2, spreadBar.last, spreadBar.first);
			spreadBar.low=MathUtil.minIgnoringNaN(t1, t2, spreadBar.last, spreadBar.first);

		}  catch (Throwable ex)	{
			ErrorReporter.report(ex, getClass(), "Spreads - update the spread bar");
		}
	}

	/**Evaluate the spread value of the points.
     * @param legs An array of streams involved in the spread.
     * @param points An array of current points involved in the spread.
     * @param evaluator A reference to an evaluator of the points.
     * @return The spread price produced from the points.
     */
	private double computeSpreadValue(SpreadSession[] legs, PriceBar[] points, ValueExtractor evaluator) {
		double t=0;

		// In leg-based mode the result is the sum of each leg's price times its extracted value:
		// prices 1 and -2 with values 50 and 20 give 50 - 40 = 10.
		if (spreadSettings.isLegBased()){
			for (int i=0; i<legs.length; i++){
				t += legs[i].getSpread().getPrice() * evaluator.getValue(points[i]);
			}
		}else{
			Expression2 formula = spreadSettings.getFormula();

			for (int i=0; i<legs.length; i++){
				// Variables are keyed by symbol name, so legs sharing a name share one variable
				// and the later leg's value is used.
				formula.setVariableValue(legs[i].getSpread().getSymbolName(), evaluator.getValue(points[i]));
			}

			t = formula.evaluate();
		}
		return t;
	}

	//* Spread Chart Task - Spread Process Idle
	@Override
	public void onIdle() {
		// Forwards the idle call to each leg chart, skipping missing legs and charts.
		for (int t=0; t<legs.length; t++){
			SpreadSession leg = legs[t];
			if (leg==null) continue;
			AbstractChart sc=leg.getChart();
			if (sc == null) continue;
			sc.onIdle();
		}
	}

	/** Build the chart name from the spread label and its resolution.
	 **/
	@Override
	protected String getChartName() {
		try {
			String title;
			SpreadDescriptor spreadSettings = getSpreadSettings();
			// The part before the last " ~ " is kept and a suffix is added for the resolution:
			// "A-B ~ x" at intraday 120 becomes "A-B_2Hours", and at 90 it becomes
			// "A-B_90Minutes". A label without the separator is returned whole, and an unknown
			// type returns the prefix alone.
			String name = spreadSettings.getSdLabel();
			int k = name.lastIndexOf(" ~ ");
			if (k < 0) 
				return name;
			title = name.substring (0, k);
			String resType = null;
			if (spreadSettings.getResType ().equals("day")) 
				resType = "Daily";
			else if (spreadSettings.getResType ().equals("week")) 
				resType = "Weekly";
			else if (spreadSettings.getResType ().equals("month")) 
				resType = "Monthly";
			else if (spreadSettings.getResType ().equals("quarterly")) 
				resType = "Quarterly";
			else if (spreadSettings.getResType ().equals("yearly")) 
				resType = "Yearly";
			else if (spreadSettings.getResType ().equals("tick")) 
				resType = "Ticks";
			else if (spreadSettings.getResType ().equals("volume")) 
				resType = "Volume";
			else if (spreadSettings.getResType ().equals("pchange"))
				resType = "Price Change";
			else if (spreadSettings.getResType ().equals("prange"))
				resType = "Price Range";
			else if (spreadSettings.getResType ().equals("intraday")) {
				int num = spreadSettings.getResRange ();
				if (num % 60 == 0) {
					num /= 60;
					String s = String.valueOf(num);
					if (num > 1) 
						resType = s + "Hours";
					else 
						resType = s + "Hour";
				} else {
					String s = String.valueOf(num);
					if (num > 1) 
						resType = s + "Minutes";
					else 
						resType = s + "Minute";
				}
			}
			if (resType == null) 
				return title;
			title += "_" + resType;
			return title;
		} catch (Exception ex){
			return null;
		}
	}

	/**
	 * Runs the same time-ordered merge as buildSpreadPoints, but only over each leg's view points.
	 * It chains points through prevSpread rather than lastPoint, leaves legPoints and lastPoint
	 * untouched, and notifies no one. It returns null if a leg session has been released.
	 */
	final ObjectList buildChartData(int[] legsPtr) {
		ObjectList result = new ObjectList();
		boolean end = false;
		SeriesAccessor access = getSeries();
		SpreadPoint prevSpread = null;
		do {
			long nextTime = Long.MAX_VALUE;
			int nextLeg = -1;
			int nextPtr = 0;
			for (int t = 0; t < legs.length; t++){
				SpreadSession scs = legs[t];
				if (scs == null) return null;
				AbstractChart leg = scs.getChart();
				ObjectListView legStart = leg.getSeries().getStyle().getPoints();
				int counter = 1;
				PriceBar legPoint = null;
				int legPtr = legsPtr[t];
				legPtr++;
				while (legPtr < legStart.size()) {
					legPoint = (PriceBar)legStart.get(legPtr);
					if (legPoint != null) break;
					legPtr++;
					counter++;
				}
				if (legPoint != null) {
					long thisTime = getLegTime(t, legPoint.openInterest, legPoint.status);
					if (thisTime < nextTime) {
						nextTime = thisTime;
						nextLeg = t;
						nextPtr = counter;
					}
				}
			}
			if ((nextLeg < 0) || (nextPtr < 1)) {
				end=true;
				break;
			}

			legsPtr[nextLeg] += nextPtr;
			PriceBar nextPoint = (PriceBar)legs[nextLeg].getChart().getSeries().getStyle().getPoints().get(legsPtr[nextLeg]);
			if (null == nextPoint)  {
				end = true;
				break;
			}

			long spreadTime = getLegTime(nextLeg, nextPoint.openInterest, nextPoint.status);

			for (int t = 0; t < legs.length; t++) {
				if (t != nextLeg){
					ChartView style = legs[t].getChart().getSeries().getStyle();
					PriceBar legPoint = (PriceBar)style.getPoints().get(legsPtr[t]);
					if (legPoint == null) continue;
					long thisTime = getLegTime(t, legPoint.openInterest, legPoint.status);
					if (thisTime < spreadTime) {
						legPoint = null;
						int counter = 1;
						int legPtr = legsPtr[t];
						legPtr++;
						while (legPtr < style.getPoints().size()) {
							legPoint = (PriceBar)style.getPoints().get(legPtr);
							if (legPoint != null) break;
							legPtr++;
							counter++;
						}
						if (legPoint == null)	{
							legsPtr[nextLeg] -= nextPtr;
							for (int i=0; i < t; i++) {
								if (i == nextLeg) continue;
								ObjectListView legStart1 = legs[i].getChart().getSeries().getStyle().getPoints();
								counter = 1;
								legPtr = legsPtr[i];
								legPtr--;
								while (legPtr >= 0) {
									legPoint = (PriceBar)legStart1.get(legPtr);
									if (legPoint != null) {
										// check for the valid even candle
										if (!access.isValid(legPoint)) 
											break;
									}
									legPtr--;
									counter++;
								}
								legsPtr[i] -= counter;
							}
							end = true;
							break;//No more updates, last spread
						}
						// Unlike buildSpreadPoints, a lagging leg here moves to its next point
						// whatever that point's time.
						legsPtr[t] += counter;
					}
				}
			}
			if (end) break;
			//Update legs points with new ones, or complete uncompleted and build a spread from intermediate
			PriceBar[] legsChartData = new PriceBar[legPoints.length];
			for (int index = 0; index < legs.length; index++) {
				PriceBar legPoint = (PriceBar)legs[index].getChart().getSeries().getStyle().getPoints().get(legsPtr[index]);
				legsChartData[index] = legPoint;
			}
			SpreadPoint spread = buildPoint(legsChartData, prevSpread, legOffsets);
			if (spread != null) {
				if (prevSpread != null && prevSpread.status != spread.status){
					prevSpread.flags = 1;
				}
				prevSpread = spread;
				result.add(prevSpread);
			}
		}
		while (!end);
		return result;
	}

	//* Spread Chart Task - Spread Update Chart View
	@Override
	void setBarIndex(int barCount) {
		ChartView chartView = getSeries().getStyle();
		if (chartView instanceof EmptyPointSource) return;
		// correction is the requested count minus the current view count: a view of 50 asked for
		// 40 gives -10, and 10 points are removed from index 40.
		int correction = barCount - (( ExtendedChartView)chartView).getBarCount();
		chartView.setLimit(barCount);
		// When the view grows, each leg view gets the same limit and the spread data is rebuilt
		// from the start; an unchanged count removes an empty range.
		if (correction > 0) {
			for (int index = 0; index < legs.length; index++) {
				ChartView legView = legs[index].getChart().getSeries().getStyle();
				legView.setLimit(barCount);
			}
			int[] legsPtr = new int[legs.length];
			for (int i = 0; i < legsPtr.length; i++)
				legsPtr[i] = -1; //before the first point
			ObjectList result = buildChartData(legsPtr);
			(( ExtendedChartView)getSeries().getStyle()).addPoints(result.getView());
		} else ((ExtendedChartView)chartView).removeRange(barCount, Math.abs(correction));
	}

	@Override
	public Money getChartDescriptor() {
		// The same Money instance is returned every time, and setSpreadValue updates it in place.
		return spreadValueHolder;
	}

	private void setSpreadValue(double value) {
		spreadValueHolder.setAmount(value);
	}

	/* spread value from the values of the legs and the chart's formula */
	private double computeBaseValue() {
		// Gives NaN when the spread has no formula. Otherwise each leg's symbol variable is set to
		// the amount from that leg's format.
		Expression2 formula = getSpreadSettings().getFormula();
		if (formula == null) 
			return Double.NaN;
		for (int i = 0; i < legs.length; i++) {
			Leg leg = legs[i].getSpread();
			formula.setVariableValue(leg.getSymbolName(), leg.getFormat().getAmount());
		}
		return formula.evaluate();
	}

	//* Spread Chart Task - Spread Pause Leg Updates
	@Override
	public void onLoad() {
		try {
			// Legs without a chart are skipped; a throwable from one leg stops the loop for the
			// legs after it.
			for (int index=0; index<legs.length; index++) {
				AbstractChart chart = legs[index].getChart();
				if (chart != null) 
					chart.onLoad();
			}
		}  catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "spread - pause updates");
		}
	}

	//* Resume Leg Updates
	@Override
	public void onUnload() {
		try	{
			for (int index=0; index<legs.length; index++){
				AbstractChart chart = legs[index].getChart();
				if (chart != null) chart.onUnload();
			}
		}  catch (Throwable ex)	{
			ErrorReporter.report(ex, getClass(), "spread - resume updates");
		}
	}

	public AbstractChart [] getLegCharts () {
		try {
			// Index-aligned with legs. After markDone has released the sessions, the lookup
			// throws, and the error is reported and null returned.
			AbstractChart [] innerData = new AbstractChart [legs.length];
			for (int t=0; t<legs.length; t++){
				innerData[t] = legs[t].getChart();
			}
			return innerData;
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass (), "spread - legs chart");
			return null;
		}
	}
}
