package CVS.charts.primitives;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelModel;
import CVS.chart.PriceBar;
import CVS.chart.SeriesAccessor;
import CVS.util.ConsoleLogger;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

/**
 * Keeps the offset between stored bar indices and the current bar indices of a chart,
 * using reference bars identified by their timestamps.
 */
public class CoordinatesOffset extends LifecycleObject {
	
	/**
	 * The current offset between stored bar indices and the chart's bar indices.
	 */
	private int refIndex; 

	/**
	 * Guards the reference fields and additionalRefs while they are recomputed. Monitors are
	 * reentrant, so resetOffset can call findReferences while holding it.
	 */
	private Object lock;

	/**
	 * Whether the references were lost while loading and have to be reassigned.
	 */
	private boolean reassigning;

	/**
	 * The chart whose bars are referenced.
	 */
	private AbstractChart chart;

	/**
	 * Observers, to be updated whenever the chart offset is changed.
	 */
	private ObjectList modules;
	
	/**
	 * Listens to the bar changes of the chart.
	 */
	private OffsetListener listener;

	private ChartPanelModel owner;

	/**
	 * Timestamp of the main reference bar.
	 */
	private long refTimestamp;
	
	
	/**
	 * Stored index of the main reference bar: its chart index plus refIndex at the time it was
	 * found.
	 */
	private int refBarIndex;

	
	/**
	 * Up to 10 ReferencePoint fallbacks, consumed by onPointsChanged when the main timestamp
	 * disappears from the chart.
	 */
	private Queue additionalRefs;

	public CoordinatesOffset(ChartPanelModel owner){
		
		this.owner = owner;
		this.refIndex = 0;
		this.chart = null;
		this.listener = null;
		
		this.refBarIndex = -1;

		this.refTimestamp = -1;
		
		this.modules = new ObjectList(1);
		
		this.lock = new Object();
		
		this.additionalRefs = new LinkedList();
	}
	
	
	@Override
	public void release() {
		
		if (isReleased2()){
			
			return;
		}
	
		modules.release();
		
		if (listener != null) {
			
			if( chart != null){
				
				chart.removeModule(listener);
			}
			
			listener = null;
		}
		
		chart = null;
		additionalRefs = null;
		owner = null;
		
		super.release();
	}
	
	
	public int getOffset(){
		
		return refIndex;
	}
	
	public long getRefTimestamp() {
		
		return refTimestamp;
	}

	public int getRefIndex(){
		
		return refBarIndex;
	}

	public boolean isReassigning() {

		return reassigning;
	}

	
	/**
	 * Force the "reassign references" operation by resetting the offset.
	 */
	public void reassignReferences(){

		// Clearing the flag first means the reset below starts from a non-reassigning state.
		this.reassigning = false;
		resetOffset();
	}

	/**
	 * Set the internal reference to the chart that supplies the current offset.
	 */
	public void setChart(AbstractChart chart){
		
		log("chart: " + (chart == null ? "null" : chart.getSymbolInfo().getName(false)) );
		// A single listener is created and moved from chart to chart.
		if(listener == null){

			listener = new OffsetListener(this);
		}

		// unsubscribe from the previous chart
		if(this.chart != null)
			this.chart.removeModule(listener);

		this.chart = chart;
		
		
		if (chart == null){
			
			return;
		}
		
		chart.addModule(listener);
	
		// With a null chart the offset keeps its old values and observers are not notified.
		resetOffset();		
	}

	public AbstractChart getChart(){
		
		return chart;
	}
	
	private void findReferences() {
		
		try{

			synchronized (lock) {
			
				if(chart == null) {
					
					return;
				}
				
				additionalRefs.clear();
				
				final SeriesAccessor list = chart.getStartTime();
				final PriceBar lastBar = (PriceBar)list.getFirst();
				
				if (lastBar == null){
					
					return;
				}
					
				// The main reference is taken 5 entries back from the bar returned by getFirst.
				// Shorter series keep no main reference.
				final PriceBar refBar = (PriceBar)list.getValue( lastBar, -5);
				
				if (refBar == null){

					return;
				}
					
				refTimestamp = refBar.openInterest; 
				
				final long stamp = refTimestamp;
				refBarIndex = chart.getChartDrawer().indexOf(stamp);
				
				// Stored index = chart index + offset, so the chart index can later be recovered
				// as refBarIndex - refIndex.
				refBarIndex += refIndex;
				
				log("reassign: offset = " + refIndex);
				log("reassign: bar[ " + (refBarIndex - refIndex) + "] = " + new DateTime(refTimestamp));
				
				
				int totalReferences = list.size();
				// Roughly 7% of the series is sampled at even spacing. Example: 200 entries give
				// 14 samples, 14 apart, capped at 10 below. Fewer than 8 entries round to 0
				// samples.
				int referencesToScan = Math.round(totalReferences * 0.07f);
				if(referencesToScan == 0){
					
					return;
				}
				
				int jump = totalReferences / referencesToScan;
				for(int i = 1; i <= referencesToScan; i++){
					
					final PriceBar bar = (PriceBar)list.getValue(lastBar, -i * jump);
					if (bar == null){
						
						continue;
					}
						
					final ReferencePoint point = new ReferencePoint(this);
					point.setTimestamp(bar.openInterest);
					long ref = point.getTimestamp();
					point.setBarIndex(chart.getChartDrawer().indexOf(ref));
					point.setBarIndex(point.getBarIndex() + refIndex);
					additionalRefs.add(point);
					
					if(additionalRefs.size() == 10)
						break;
				}
				
			}
		}
		catch ( final Throwable e ) {

			ErrorReporter.report(e, this.getClass(), "reassign references");
		}
	}

	/**
	 * Resets the offset and looks up new references.
	 */
	private void resetOffset(){
		
		log("reset");

		try{

			synchronized (lock) {
				
				// The offset is zeroed before findReferences, so the new references are stored
				// with offset 0.
				refIndex = 0;
				
				refBarIndex = -1;
				refTimestamp = -1;
				additionalRefs.clear();

				findReferences();
	
			}
				
			// Observers are notified outside the lock.
			notifyModules();
			
		} catch( final Throwable e ){

			ErrorReporter.report( e, this.getClass(), "reset offset" );
		}
	}
	
	/**
	 * The bars of the chart were added, updated or removed: recalculate the offset from the references.
	 */
	final void onPointsChanged() {

		log("points set changed");

		try {

			boolean referenceFound = false;
			boolean resetNeeded = false;
			// Until a main reference exists, changes are ignored and nobody is notified.
			if ((refTimestamp >= 0) && (refBarIndex >= 0)) {
				synchronized (lock) {
					int newTimeStampIndex = chart.getChartDrawer().indexOf(refTimestamp);
					if (newTimeStampIndex < 0) {
						
						// reference point is lost
						// use the first reference from aditionalRefs list to obtain offset:
						while (additionalRefs.isEmpty() == false) {

							// Polled points are dropped even when their timestamp is also gone;
							// findReferences refills the queue.
							ReferencePoint point = (ReferencePoint)additionalRefs.poll();
							if (point != null) {
								newTimeStampIndex = chart.getChartDrawer().indexOf(point.getTimestamp());
								if (newTimeStampIndex >= 0) {
									referenceFound = true;
									resetNeeded = true;
									final int currentRefIndex = refIndex;
									
									if (newTimeStampIndex != point.getBarIndex() - refIndex) {
										// Example: the point was stored at 120 and its bar is now
										// at 115, so the offset becomes 5.
										refIndex = point.getBarIndex() - newTimeStampIndex;
										log("change: update from " + currentRefIndex + " to " + refIndex);
										log("change: bar[ " + newTimeStampIndex + "] = " + new DateTime(point.getTimestamp()));
									} else {
										
										// refIndex is the same, though other references are lost, need to update reference still
										log("update reference");										
									}

									break;
								}
							}
						
						} // end while
					} else {

						// fix accidental updates of base reference
						referenceFound = true;
						if (newTimeStampIndex != refBarIndex - refIndex) {
							resetNeeded = true;
							final int currentRefIndex = refIndex;
							refIndex = refBarIndex - newTimeStampIndex;
							log("change: update from " + currentRefIndex + " to " + refIndex);
							log("change: bar[ " + newTimeStampIndex + "] = " + new DateTime(refTimestamp));
						} else {
							final int chartBars = chart.getBars().size() - 1;
							// References are renewed when the main bar lies past the last bar or
							// more than 10 bars before it.
							if (chartBars < newTimeStampIndex || chartBars - newTimeStampIndex > 10) {
								resetNeeded = true;
								log("update reference");
							}
						}
					}

					if (resetNeeded){
						findReferences();
					}
				}

				// With no reference left, the offset falls back to 0 and fresh references are
				// taken.
				if (referenceFound == false){
					resetOffset();
					resetNeeded = true;
				}

				if (resetNeeded) {
					notifyModules();
				}
			}
		} catch (final Throwable e) {
			ErrorReporter.report(e, this.getClass(), "update offset as a result of points set change");
		}
	}

	/**
	 * A missing or non-numeric refIndex or refTimestamp aborts the load and leaves reassigning
	 * set. refOffset is optional and defaults to 0.
	 */
	public void loadFromXML(XmlNode parent) {

		log("load from XML");
		XmlNode offsetNode = null;
		if (parent != null) {
			Vector children = parent.getChildren();
			for (int i = 0; i < children.size(); i++) {

				XmlNode node = (XmlNode) children.elementAt(i);
				final String id = node.getAttribute("id");
				if (id != null)
					if (id.equals("Coords Offset")) {

						offsetNode = node;
						break;
					}
			}
		}

		if (offsetNode == null)
			return;

		try {
			synchronized (lock) {
				final int refIndex = Integer.parseInt(offsetNode.getAttribute("refIndex"));
				final long refTimestamp = Long.parseLong(offsetNode.getAttribute("refTimestamp"));
				int refOffset = 0;
				try {
					refOffset = Integer.parseInt(offsetNode.getAttribute("refOffset"));
				} catch (Throwable e) {
					// do nothing
				}
				
				// The attribute "refIndex" holds refBarIndex and "refOffset" holds refIndex,
				// matching saveToXML.
				this.refBarIndex = refIndex;
				this.refTimestamp = refTimestamp;
				this.refIndex = refOffset;

				log("load: inited to " + this.refIndex);
				log("load: bar[ " + (refBarIndex - this.refIndex) + "] = " + new DateTime(refTimestamp));

				// update offset according to the current state of chart.
				if (chart == null) {
					return;
				}

				int newTimeStampIndex = chart.getChartDrawer().indexOf(refTimestamp);
				if (newTimeStampIndex >= 0) {

					// the base timestamp still exists in the chart
					this.refIndex = refIndex - newTimeStampIndex;
					log("load: update from " + refOffset + " to " + this.refIndex);
					log("load: bar[ " + newTimeStampIndex + "] = " + new DateTime(refTimestamp));
				} else {

					// the base timestamp is lost: try the additional references
					this.refIndex = 0;
					this.refBarIndex = -1;
					this.refTimestamp = -1;
					// Stays true unless one of the saved additional references is still found in
					// the chart.
					reassigning = true;

					log("load: reset");
					XmlNode allReferences = offsetNode.getChild("aditionalRefs");
					if (allReferences != null) {
						Vector additionalReferences = allReferences.getChildren();
						
						Iterator iterator = additionalReferences.iterator();
						while (iterator.hasNext()) {

							final XmlNode point = (XmlNode) iterator.next();
							if (point != null){

								final int refIndexTmp = Integer.parseInt(point.getAttribute("refIndex"));
								final long refTimestampTmp = Long.parseLong(point.getAttribute("refTimestamp"));
								newTimeStampIndex = chart.getChartDrawer().indexOf(refTimestampTmp);
								if (newTimeStampIndex >= 0) {
									
									this.refIndex = refIndexTmp - newTimeStampIndex;
									log("load: update from " + refOffset + " to " + this.refIndex);
									log("load: bar[ " + newTimeStampIndex + "] = " + new DateTime(refTimestampTmp));
									reassigning = false;
									break;
								}
							}
						} // end of iterator
					}
				}
				// Fresh references are looked up after every load that reached a chart.
				findReferences();
			}

			notifyModules();
		} catch (final Throwable t) {
			reassigning = true;
			ErrorReporter.report(t, this.getClass(), "load from XML");
		}
	}

	public void saveToXML(XmlNode parent) {
		
		// The node is added to parent even if filling it fails partway. A null parent throws.
		XmlNode offsetNode = new XmlNode("offset");
		try {
			offsetNode.setAttribute("refOffset", String.valueOf(refIndex));
			offsetNode.setAttribute("refIndex", String.valueOf(refBarIndex));
			offsetNode.setAttribute("refTimestamp", String.valueOf(refTimestamp));
			offsetNode.setAttribute("id", "Coords Offset");
		
			XmlNode node1 = new XmlNode("aditionalRefs");
			Iterator iterator = additionalRefs.iterator();
			while(iterator.hasNext()){
						
				ReferencePoint point = (ReferencePoint)iterator.next();
				XmlNode aditionalRef = new XmlNode("aditionalRef");
				aditionalRef.setAttribute("refIndex", String.valueOf(point.barIndex));
				aditionalRef.setAttribute("refTimestamp", String.valueOf(point.timestamp));
				
				node1.addChild(aditionalRef);
			}
			offsetNode.addChild(node1);
		} 
		catch ( final Throwable t ) {

			ErrorReporter.report( t, this.getClass(), "Save to XML" );
		}
		
		parent.addChild(offsetNode);
	}

	/**
	 * Adds an observer, to be refreshed after an offset update. 
	 * 
	 * @param refreshable
	 */
	public void addModule(Refreshable refreshable) {

		modules.add(refreshable);
	}

	public void removeModule(Refreshable refreshable) {
		
		// Removal is by identity, not equals.
		modules.removeIdentity(refreshable);
	}

	/**
	 * Upon updating the offset, refresh all observers.
	 */
	private void notifyModules() {

		for (int i = 0; i < modules.size(); i++) {

			final Refreshable mod = (Refreshable) modules.get(i);

			if (mod != null){

				// Each observer's failure is reported on its own so the rest are still refreshed;
				// only Exceptions are caught.
				try{
					
					mod.refresh();
				}
				catch(final Exception e){
					
					ErrorReporter.report(e, this.getClass(), "Modules/Charts/DrawingPrimitives/CoordinatesOffSet - offsetUpdated");
				}
			}
		}
	}
	
	/**
	 * Returns the chart bar for a stored bar index, or null without a chart.
	 * 
	 * @param barIndex
	 * @return
	 */
	public PriceBar getBarAt(int barIndex){
		
		if(chart == null){
			
			return null;
		}
		
		// Example: stored index 120 with offset 5 reads chart bar 115.
		return chart.getBars().get(barIndex - refIndex);
	}
	
	private void log(String text){
		
		ConsoleLogger.println("Offset[" + (owner == null ? "Unknown" : owner.getName()) + "] - " + text);
	}
	
}
