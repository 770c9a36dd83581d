/*
 * Builds a one-time snapshot of fills, open orders and net positions from an order table, and
 * exposes it as a FillSource. The constructor calls extractData once, so later table changes are
 * not seen. Rows, or every PositionItem inside a grouped row, are gathered either from the
 * selected rows or from all rows. Each item is then sorted by its order type and deduplicated per
 * contract. detailFor looks up the NetPosition collected for a contract. release frees the lists
 * and drops the table reference.
 */
package CVS.deviations.table;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.contract.Contract;
import CVS.orderentry2.NetPosition;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OpenOrder;
import CVS.dom.connection.OrderEntry;
import CVS.opm.tradesummary.FillSource;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

/**
 *  Note that open positions and fills are returned as separate object sets.
 */
public class TradesSummaryModel extends LifecycleObject implements FillSource
{
	/**
	 * The data is read here, once; the model never refreshes after that.
	 */
	public TradesSummaryModel(ScrollableOrderTable table, boolean selectedOnly)
	{
		this.table = table;
		this.selectedOnly = selectedOnly;
		fills = new ObjectList();
		openPositions = new ObjectList();
		detailsByContract = new Hashtable();
		extractData();
	}
	
	@Override
	public void release()
	{
		if (isReleased2())
			return;

		// Frees both lists and the map; a second release call is skipped.
		fills.release();
		openPositions.release();
		detailsByContract.clear();
		table = null;
		super.release();
	}
	
	@Override
	public ObjectListView getFills()
	{ return fills.getView(); }
	
	@Override
	public ObjectListView getSnapshot()
	{ return openPositions.getView(); }
	
	/**
	 * A null key returns null without touching the map.
	 */
	public NetPosition detailFor(Contract key)
	{ return key == null ? null : (NetPosition) detailsByContract.get(key); }
	
	public boolean hasSelection()
	{ return selectionMade; }

	private boolean selectedOnly;
	private boolean selectionMade = false;
	private ScrollableOrderTable table;
	private ObjectList fills;
	private ObjectList openPositions;
	private Hashtable detailsByContract;
	
	private void extractData()
	{
		try
		{
			ScrollableOrderTable table = this.table;
			if (table == null)
				return;

			ObjectList selection = new ObjectList();
			
			OrderTableModel model = (OrderTableModel) table.getTable().getModel();
			
			// Selected rows are collected only when selectedOnly is false. When it is true, this
			// step is skipped and the all-rows pass below fills the list.
			if (!selectedOnly)
			{
				// Collect all selected items from the table
				
				for (int i = 0; i < model.getRowCount(); ++i)
				{
					if (table.getTable().isRowSelected(i))
					{
						TreeNode2 item = model.getGroupingModel().getItemAt(i);
						if (item instanceof PositionGroup)
						{
							PositionGroup group = (PositionGroup) item;
							collectFills(group, selection);
						}
						else if (item instanceof PositionItem)
						{
							selection.add(item);
						}
					}
				}
	
				// selectionMade is set only here, so it stays false when the all-rows list is
				// used.
				if (selection.size() > 0)	
					selectionMade = true;
			}
		
			// When no row was selected, or none of the selected rows held a PositionItem, every
			// row is used.
			if (selection.size() == 0)
			{
				// Nothing collected yet: build the list
				// using all rows used by the model.
				
				for (int i = 0; i < model.getRowCount(); ++i)
				{
					TreeNode2 item = model.getGroupingModel().getItemAt(i);
					if (item instanceof PositionGroup)
					{
						PositionGroup group = (PositionGroup) item;
						collectFills(group, selection);
					}
					else if (item instanceof PositionItem)
					{
						selection.add(item);
					}
				}
			}
			
			// Ensure each item is processed only once for the same contract
		
			Hashtable distinctFills = new Hashtable();
			
			for (int i = 0; i < selection.size(); ++i)
			{
				try
				{
					// The cast holds because only PositionItems are added to the selection list,
					// whether directly or by collectFills.
					PositionItem item = (PositionItem) selection.get(i);
					Contract c = item.getContract();
					if (c == null)
						continue;

					// Items with no contract were skipped above. A per-contract list then catches
					// an item that appears twice, for instance a selected row that is also inside
					// a selected group.
					ObjectList fillsFor = (ObjectList) distinctFills.get(c);
					if (fillsFor == null)
					{
						fillsFor = new ObjectList(1);
						distinctFills.put(c, fillsFor);
					}
					else if (fillsFor.indexOf(item) >= 0)
					{
						continue; // item already processed
					}

					fillsFor.add(item);

					OrderEntry oe = item.getOrder();
					// Orders that are neither filled nor open are left out of both lists, but
					// their net position is still recorded below.
					if (oe instanceof FilledOrder)
					{
						fills.add((FilledOrder) oe);
					}
					else if (oe instanceof OpenOrder)
					{
						openPositions.add((OpenOrder) oe);
					}

					NetPosition detail = item.getCommonGroup();
					// Keyed by the detail's own key; a later item with the same key replaces the
					// earlier entry.
					if (detail != null)
						detailsByContract.put(detail.getKey(), detail);
				}
				catch (Throwable e)
				{
					// A failure on one item is reported and the loop goes on to the next item.
					ErrorReporter.report(e, getClass(), "OPM - extract data for trades summary - build fills and open positions set");
				}
			}	
			
			// The per-contract lists are needed only for deduplication, so each is released here.
			Collection l = distinctFills.values();
			Iterator i = l.iterator();
			while (i.hasNext())
			{
				ObjectList fillsFor = (ObjectList) i.next();
				fillsFor.release();
			}
			distinctFills.clear();
			
			selection.release();
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "OPM - extract the data for trades summary");
		}
	}
	
	/**
	 * Walks the group depth-first and adds each PositionItem at any depth, keeping the order of
	 * the children.
	 */
	private void collectFills(PositionGroup group, ObjectList list)
	{
		for (int i = 0; i < group.getChildCount(); ++i)
		{
			TreeNode2 node = group.getChild(i);
			if (node instanceof PositionGroup)
			{
				collectFills((PositionGroup) node, list);
			}
			else if (node instanceof PositionItem)
			{
				list.add(node);
			}
		}
	}
}
