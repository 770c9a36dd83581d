/*
 * Keeps per-group UI state across rebuilds of the group tree, keyed by Instrument's group key for
 * each group. That state is the expanded and selected key sets plus three maps of string
 * overrides. The setters and captureSelection record the state from the current groups.
 * restoreStatus and applySelection write it back onto a newly built tree, recursing into child
 * groups. Because the lookup uses keys rather than group objects, a rebuilt group with the same
 * key gets its state back. getExpandedState and setExpandedState copy the expanded keys out to a
 * RowHolder and merge them back in.
 */
package CVS.instrument.table;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

import java.util.HashSet;
import java.util.Hashtable;

// hold the status of data propertues that persist between re-sort and update model events
class RowStatus extends LifecycleObject
	{
	/**
	 * Keys of expanded groups; a key missing from the set means collapsed.
	 */
	private HashSet expandedKeys;
	/**
	 * Keys of groups whose change flag is set.
	 */
	private HashSet selectedKeys;
	/**
	 * Each override map stores the edited text per group key; an absent key means no override.
	 */
	private Hashtable pricePercentOverrides;
	private Hashtable priceDeviationOverrides;
	private Hashtable volatilityPercentOverrides;
	
	public RowStatus()
		{
		expandedKeys = new HashSet();
		selectedKeys = new HashSet();
		pricePercentOverrides = new Hashtable();
		priceDeviationOverrides = new Hashtable();
		volatilityPercentOverrides = new Hashtable();
		}
	
	public void release()
		{
		if (isReleased2()) return;
		volatilityPercentOverrides.clear();
		pricePercentOverrides.clear();
		priceDeviationOverrides.clear();
		expandedKeys.clear();
		selectedKeys.clear();
		super.release();
		}
	
	// reset to default status - also clear the status maps
	public void clearStatus()
		{
		// Unlike release, the object stays usable after this call.
		expandedKeys.clear();
		selectedKeys.clear();
		pricePercentOverrides.clear();
		priceDeviationOverrides.clear();
		volatilityPercentOverrides.clear();
		}
	
	public void setExpanded(InstrumentGroup group, boolean expanded)
		{
		String key = Instrument.getInstance().getGroupKey(group);
		if (expanded)
			expandedKeys.add(key);
		else
			expandedKeys.remove(key);
		}
	
	public boolean isExpanded(InstrumentGroup group)
		{
		String key = Instrument.getInstance().getGroupKey(group);
		return expandedKeys.contains(key);
		}
	
	public void setPricePercent(InstrumentGroup group, String pricePercent)
		{
		String key = Instrument.getInstance().getGroupKey(group);
		// A null or empty text removes the override rather than storing an empty one.
		if (pricePercent != null && !pricePercent.isEmpty())
			pricePercentOverrides.put(key, pricePercent);
		else
			pricePercentOverrides.remove(key);
		}
	
	public void setPriceDeviations(InstrumentGroup group, String priceDeviations)
		{
		String key = Instrument.getInstance().getGroupKey(group);
		if (priceDeviations != null && !priceDeviations.isEmpty())
			priceDeviationOverrides.put(key, priceDeviations);
		else
			priceDeviationOverrides.remove(key);
		}
		
	public void setVolatilityPercent(InstrumentGroup group, String volatilityPercent)
		{
		String key = Instrument.getInstance().getGroupKey(group);
		if (volatilityPercent != null && !volatilityPercent.isEmpty())
			volatilityPercentOverrides.put(key, volatilityPercent);
		else
			volatilityPercentOverrides.remove(key);
		}
	
	// apply the node expand, select and field edit states to the newRows
	public void restoreStatus(ObjectListView newRows)
		{
		try
			{
			Instrument instrument = Instrument.getInstance();
			synchronized(newRows.getList())
				{
				for (PositionRow row: (Iterable<PositionRow>) newRows)
					{
					if (row instanceof InstrumentGroup)
						{
						InstrumentGroup group = (InstrumentGroup) row;
						String key = instrument.getGroupKey(group);
						// Every group is set explicitly, so a group not in the set is collapsed
						// even if the new tree built it expanded.
						if (expandedKeys.contains(key)) group.setExpanded(true);
						else group.setExpanded(false);
						
						// When no override is stored, null is passed for that field.
						String pricePercent = (String) pricePercentOverrides.get(key);
						group.setValue(ParameterField.PRICE_PERCENT, pricePercent);
						String priceDeviations = (String) priceDeviationOverrides.get(key);
						group.setValue(ParameterField.PRICE_DEVIATIONS, priceDeviations);
						String volatilityPercent = (String) volatilityPercentOverrides.get(key);
						group.setValue(ParameterField.VOLATILITY_PERCENT, volatilityPercent);
						
						// The change flag is likewise set explicitly for every group, on or off.
						if (selectedKeys.contains(key)) group.setChangeEnabled(true);
						else group.setChangeEnabled(false);

						ObjectListView children = group.getChildren();
						// Recursion restores nested groups, each under the lock of its own child
						// list.
						restoreStatus(children);
						}
					}
				}
			}
		catch (Throwable ex)
			{
			ErrorReporter.report(ex, getClass(), "WI - restore the status");
			}
		}
	
	//==================================================================
	// keep track of group selection
 
	public void captureSelection(ObjectListView rows)
		{
		// Only groups are visited; leaf rows carry no selection state here.
		synchronized(rows.getList())
			{
			for (PositionRow row: (Iterable<PositionRow>) rows)
				{
				if (row instanceof InstrumentGroup)
					{
					InstrumentGroup group = (InstrumentGroup)row;
					collectSelected(group);
					}
				}
			}
		}

	public void collectSelected(InstrumentGroup group)
		{
		String key = Instrument.getInstance().getGroupKey(group);
		// A group found unselected is removed from the set, while keys of groups absent from the
		// tree keep their earlier state.
		if (group.isChangeEnabled())
			selectedKeys.add(key);
		else
			selectedKeys.remove(key);
		
		// recurse into child groups
		ObjectListView children = group.getChildren();
		for (PositionRow row2: (Iterable<PositionRow>) children)
			{
			if (row2 instanceof InstrumentGroup)
				{
				InstrumentGroup group2 = (InstrumentGroup)row2;
				collectSelected(group2);
				}
			}
		}

	public void applySelection(ObjectListView rows)
		{
		synchronized(rows.getList())
			{
			for (PositionRow row: (Iterable<PositionRow>) rows)
				{
				if (row instanceof InstrumentGroup)
					{
					InstrumentGroup group = (InstrumentGroup)row;
					applySelectionRecursive(group);
					}
				}
			}
		}

	public void applySelectionRecursive(InstrumentGroup group)
		{
		String key = Instrument.getInstance().getGroupKey(group);
		// Groups whose key is not in the selected set are switched off.
		group.setChangeEnabled(selectedKeys.contains(key));
		ObjectListView children = group.getChildren();
		for (PositionRow row2: (Iterable<PositionRow>) children)
			{
			if (row2 instanceof InstrumentGroup)
				{
				InstrumentGroup group2 = (InstrumentGroup)row2;
				applySelectionRecursive(group2);
				}
			}
		}
	
	//============================================
	// capture the expanded state
	public RowHolder getExpandedState()
		{
		RowHolder expandedRows = null;
		try
			{
			// The keys are copied twice, first into a temporary list and then into the holder, so
			// the returned snapshot does not change when the set changes later.
			synchronized(expandedKeys)
				{
				ObjectList expanded = new ObjectList(expandedKeys.size());
				expanded.addAll(expandedKeys.iterator());
				expandedRows = new RowHolder(expanded.getView());
				expanded.release();
				}
			}
		catch (Throwable ex)
			{
			ErrorReporter.report(ex, getClass(), "WI - determine the expanded status");
			}
		// Returns null if building the snapshot failed.
		return expandedRows;	
		}
	
	// add the holder's keys to the expanded keys
	public void setExpandedState(RowHolder holder)
		{
		// Merges without clearing: keys already in the set stay, so the result is the union of the
		// current keys and the holder's keys.
		if (holder == null) return;
		
		try
			{
			synchronized(holder)
				{
				// The holder's entries are expected to be key strings, as getExpandedState
				// produces.
				for (String key: (Iterable<String>) holder.getRows())
					{
					expandedKeys.add(key);
					}	
				}
			}
		catch (Throwable ex)
			{
			ErrorReporter.report(ex, getClass(), "WI - restore the expanded status");
			}
		}
	}
