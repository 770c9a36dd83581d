/*
 * Keeps one estimate entry for each registered position that has an instrument, holds those
 * entries both in a list and in a PortfolioRegistry, and answers tooltip queries from them. The
 * registry evaluates only while the manager is not suspended and the displayed columns include the
 * MM price column; construction, suspend, resume and unregisterAll recompute this. Position
 * lookups match by object identity. Group lookups walk the tree recursively and collect one result
 * per position. Every public method catches and reports its own failures instead of throwing.
 */
package CVS.opm.mmtooltip;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.order.columns.OrderColumn;
import CVS.order.columns.TableColumn2;
import CVS.colors.OrdersAndPositionsMonitorSettings;
import CVS.deviations.table.PositionGroup;
import CVS.deviations.table.PositionItem;
import CVS.deviations.table.TreeNode2;
import app.pricing.book.PortfolioRegistry;
import app.pricing.book.QuoteData;
import CVS.util.ErrorReporter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class MarkToMarketManager extends LifecycleObject  {
	private OrdersAndPositionsMonitorSettings model;
	private boolean suspended;
	/**
	 * Registry that receives every entry; updateEnablement sets its evaluation flag.
	 */
	private PortfolioRegistry marker;
	/**
	 * PositionEstimateModel entries in registration order; the search and clear loops hold this
	 * list's lock.
	 */
	private ObjectList positions;
	
	public MarkToMarketManager(OrdersAndPositionsMonitorSettings model) {
		this.model = model;
		suspended = false;
		marker = new PortfolioRegistry();
		positions = new ObjectList();
		// Applies the enablement rule once at construction, so evaluation starts only if the MM
		// price column is already displayed.
		resume();
	}
	
	@Override
	public void release() {
		// A repeated release does nothing.
		if (isReleased2()) return;
		// Entries are unregistered and released before the list and the registry themselves are
		// released.
		unregisterAll();
		positions.release();
		marker.release();
		// With the settings cleared, a later updateEnablement call returns at once and leaves the
		// registry as it was.
		model = null;
		super.release();
	}
	
	public void suspend() {
		suspended = true;
		updateEnablement();
	}
	
	public void resume() {
		suspended = false;
		updateEnablement();
	}

	// evaluation runs only while not suspended and the MM price column is displayed
	private void updateEnablement() {
		try {
			OrdersAndPositionsMonitorSettings settings = model;
			if (settings == null) return;
			boolean found = false;
			Vector columns = settings.getDisplayedColumns();
			for (int i=0; i<columns.size(); i++) {
				TableColumn2 col = (TableColumn2)columns.elementAt(i);
				// Columns are compared by identity with the MM_PRICE constant.
				if (col.getColumn()==OrderColumn.MM_PRICE) {
					found = true;
					break;
				}
			}
			if (!suspended && found) {
				marker.setEvaluationEnabled(true);
			}
			else {
				marker.setEvaluationEnabled(false);
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t,this.getClass(), "OPM - update Marked to Market enablement");
		}
	}
	
	public void register(PositionItem position) {
		try {
			// Positions without an instrument get no entry, and unregister skips them the same
			// way.
			if (position.getInstrument()==null) return;
			PositionEstimateModel entry = new PositionEstimateModel(position);
			// Registering the same position twice creates two entries, and unregister removes only
			// the first one that findPosition returns.
			positions.add(entry);
			marker.register(entry);
		}
		catch (Throwable t) {
			ErrorReporter.report(t,this.getClass(), "OPM - register Marked to Market position");
		}
	}
	
	public void unregister(PositionItem position) {
		try {
			if (position.getInstrument()==null) return;
			PositionEstimateModel entry = findPosition(position);
			if (entry!=null) {
				// Undoes register in reverse order: the registry first, then the list, and the
				// entry is released last.
				marker.unregister(entry);
				positions.removeIdentity(entry);
				entry.release();
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t,this.getClass(), "OPM - unregister Marked to Market position");
		}
	}
	
	public void unregisterAll() {
		try {
			synchronized (positions) {
				for (int i=0; i<positions.size(); i++) {
					PositionEstimateModel entry = (PositionEstimateModel)positions.get(i);
					marker.unregister(entry);
					entry.release();
				}
				// The list is cleared only after every entry has been unregistered and released,
				// all under the lock.
				positions.clear();
			}
			updateEnablement();			
		}
		catch (Throwable t) {
			ErrorReporter.report(t,this.getClass(), "OPM - unregister all Marked to Market positions");
		}
	}
	
	private PositionEstimateModel findPosition(PositionItem position) {
		PositionEstimateModel found = null;
		try {
			synchronized (positions) {
				for (int i=0; i<positions.size(); i++) {
					PositionEstimateModel item = (PositionEstimateModel)positions.get(i);
					// Identity comparison, so a different PositionItem object for the same
					// position is not found.
					if (item.getPosition()==position) {
						found = item;
						break;
					}
				}
			}			
		}
		catch (Throwable t) {
			ErrorReporter.report(t,this.getClass(), "OPM - search Marked to Market position");
		}
		return found;
	}

	public QuoteData getPositionDetails(PositionItem position) {
		QuoteData value = null;
		try {
			PositionEstimateModel pos = findPosition(position);
			// A position with no entry yields null rather than an estimate.
			if (pos==null) return null;
			value = pos.getLastEstimate();
		}
		catch (Throwable t) {
			ErrorReporter.report(t,this.getClass(), "OPM - get details for Marked to Market position");
		}
		return value;
	}

	public QuoteData[] getGroupDetails(PositionGroup group) {
		QuoteData[] details = null;
		try {
			ArrayList nodes = group.getChildren();
			if (nodes==null) return null;
			ObjectList items = new ObjectList(group.getChildCount());
			for (Iterator it=nodes.iterator(); it.hasNext(); ) {
				TreeNode2 node = (TreeNode2)it.next();
				// Each position fills one slot, which is null when it has no entry. Subgroups add
				// their slots flattened and in order. For example, a group with one position and a
				// subgroup of two positions yields an array of three.
				if (node instanceof PositionItem) {
					QuoteData data = getPositionDetails((PositionItem)node);
					items.add(data);
				}
				else if (node instanceof PositionGroup) {
					QuoteData[] subgroup = getGroupDetails((PositionGroup)node);
					items.addAll(subgroup);
				}
			}
			// Copies the collected items, in order, into a typed array; the temporary list is
			// released afterwards.
			details = new QuoteData[items.size()];
			for (int i=0; i<items.size(); i++) {
				QuoteData data = (QuoteData)items.get(i);
				details[i] = data;
			}
			items.release();
		}
		catch (Throwable t) {
			ErrorReporter.report(t,this.getClass(), "OPM - get details for Marked to Market group");
		}
		// If a failure was reported, the result stays null.
		return details;
	}
	
}
