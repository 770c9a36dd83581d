/*
 * Turns a flat list of position rows into a tree of group rows. The level list sets the grouping
 * order: buildGroups starts with its first entry, and groupRows splits the rows by the key of the
 * current level, sorts the keys, creates one group per key and recurses into the next level. At
 * the last level the rows themselves become children, sorted by contract name. Rows whose key is
 * "unsuported" get no group of their own and move up into the parent's list. After the tree is
 * built, each node's note is set to its path from "Root".
 */
package CVS.instrument.table;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.SynthSpreadInfo;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;

import java.util.HashMap;

// the mechanics of building a hierarchy of instrument groups from updated instruments 
class GroupBuilder extends LifecycleObject
	{
	/**
	 * Ordered list of group types; the first entry is the top level and each following entry nests
	 * one level deeper.
	 */
	private ObjectListView levels;
	/**
	 * The flat input rows; the builder reads them but does not change this list.
	 */
	private ObjectListView rows;
	
	public GroupBuilder(ObjectListView newLevels, ObjectListView newRows)
		{
		levels = newLevels;
		rows = newRows;
		}
	
	public void release()
		{
		if (isReleased2()) return;
		levels = null;
		rows = null;
		super.release();
		}
	
	/**
	 * Never returns null: with no rows, no levels or a failure, the result is an empty list.
	 */
	public ObjectList buildGroups()
		{
		ObjectList groups = null;
		
		try
			{
			// Local copies keep the run working on the same lists even if release clears the
			// fields meanwhile.
			ObjectListView rows = this.rows;
			ObjectListView levels = this.levels;
			
			if (rows != null && levels != null && levels.size() > 0)
				{
				GroupType level = (GroupType)levels.first();
				groups = groupRows(rows, levels, level);
				}
			if (groups != null)
				{
				// build synthetic path names
				for (PositionRow group: (Iterable<PositionRow>) groups)
					{
					// The paths are built top-down, for example a row inside group "A", which
					// itself sits in top-level group "B", gets the note "Root->B->A".
					addGroupPath("Root", group);
					}
				}
			}
		catch (Throwable ex)
			{
			ErrorReporter.report(ex, getClass(), "WI - build groups from rows");
			}
		if (groups == null) groups = new ObjectList(0);
		return groups;
		}
	
	private void addGroupPath(String groupPath, PositionRow entry)
		{
		if (entry == null) return;
		
		entry.setNote(groupPath);
		if (entry instanceof InstrumentGroup)
			{
			InstrumentGroup group = (InstrumentGroup)entry;
			// Children of this group get the parent path extended by this group's instrument name.
			String newPath = groupPath +"->" +group.getInstrumentName();
			ObjectListView children = group.getChildren();
			for (PositionRow entry2: (Iterable<PositionRow>) children)
				{
				addGroupPath(newPath, entry2);
				}
			}
		}
	
	//===========================================
	// extract property descriptors of instruments on the fly for group generation
	private String exchangeName(Contract contract)
		{
		// The exchange level keys each row by its instrument's exchange name, with no sentinel
		// case.
		return contract.getInstrument().getExchangeName();
		}
	
	private String categoryName(Contract contract)
		{
		String key = null;
		ContractFactory factory = ContractFactory.getInstance();
		// A strategy is categorised by the synthetic underlying of its legs, so the method
		// recurses on that contract.
		if (factory.isStrategy(contract))
			{
			Contract synthUnderlying = SynthSpreadInfo.forInstruments(factory.asStrategy(contract).getLegs()).getUnderlying();
			return categoryName(synthUnderlying);
			}
		else if (factory.isOption(contract) || factory.isFuture(contract))
			{
			key = contract.getInstrument().getShortCode();
			}
		else
			{
			// The sentinel "unsuported" tells groupRows not to create a group for these rows at
			// this level.
			key = "unsuported";
			}
		return key;
		}
	
	private String productName(Contract contract)
		{
		String key = null;
		ContractFactory factory = ContractFactory.getInstance();
		if (factory.isStrategy(contract))
			{
			// Strategies take the product of the synthetic underlying of their legs, the same way
			// categoryName does.
			Contract synthUnderlying = SynthSpreadInfo.forInstruments(factory.asStrategy(contract).getLegs()).getUnderlying();
			return productName(synthUnderlying);
			}
		else if (factory.isFuture(contract))
			{
			key = contract.getInstrument().getSymbol();
			}
		else if (factory.isOption(contract))
			{
			// An option takes its underlying's symbol, so options share a product key with any
			// future whose symbol matches.
			key = factory.asOption(contract).getUnderlying().getInstrument().getSymbol();
			}
		else
			{
			key = "unsuported"; 
			}
		return key;
		}
	
	// the list of top level groups
	private String kindName(Contract contract)
		{
		String key = null;
		ContractFactory factory = ContractFactory.getInstance();
		// The tests run in this order and the first match wins, so a contract that satisfies
		// several tests gets the earliest kind.
		if (factory.isOption(contract))
			{
			key = "Options";
			} 
		else if (factory.isStrategy(contract))
			{
			key = "Strategies";
			}
		else if (factory.isFuture(contract))
			{
			key = "Futures";
			}
		else if (factory.isBundle(contract))
			{
			key = "Equities";
			}
		else if (factory.isRate(contract))
			{
			key = "FX";
			}
		else if (factory.isSpread(contract))
			{
			key = "CFD";
			}
		else
			{
			key = "unsuported";
			}
		
		return key;
		}
	
	//==========================================
	// supported group types: Exchange, Category, Product, Kind
	private String groupKey(GroupType groupType, PositionRow row)
		{
		String key = null;
		// A row without a contract, or a group type outside the four handled here, yields null,
		// and splitRowsByKey then drops that row.
		Contract contract = row.getInstrument();
		
		if (contract != null)
			{
			if (groupType == GroupType.EXCHANGE)
				{
				key = exchangeName(contract);
				}
			else if (groupType == GroupType.CATEGORY)
				{
				key = categoryName(contract);
				}
			else if (groupType == GroupType.PRODUCT)
				{
				key = productName(contract);
				}
			else if (groupType == GroupType.KIND)
				{
				key = kindName(contract);
				}
			}
		return key;
		}

	// the group type that follows the current one in the list of group keys
	private GroupType nextLevel(GroupType currentType, ObjectListView groupKeys)
		{
		// groupRows treats a null result as meaning that currentType is the last level.
		int index = groupKeys.indexOf(currentType);
		return (GroupType) groupKeys.get(index+1);
		}
	
	//==========================================
	// the core worker
	private ObjectList groupRows(ObjectListView rows, ObjectListView groupKeys, GroupType currentType)
		{
		ObjectList groups = new ObjectList();
		try
			{
			// The row map holds one list of rows per key. The keys are sorted so that groups
			// appear in key order at every level.
			HashMap rowMap = splitRowsByKey(currentType, rows);
			ObjectList keys = new ObjectList(rowMap.size());
			keys.addAll(rowMap.keySet().iterator());
			Sorter.sort(keys);
			
			for (String key: (Iterable<String>) keys)
				{
				ObjectList groupRows;
				// Rows keyed "unsuported" get no group at this level. Example with levels [KIND,
				// PRODUCT]: an equity row gets kind "Equities" and product "unsuported", and
				// because PRODUCT is the last level it becomes a direct child of the Equities
				// group.
				if (key == "unsuported")
					{
					// possible leaf node
					groupRows = (ObjectList) rowMap.get(key);
					GroupType nextType = nextLevel(currentType, groupKeys);
					if (nextType == null)
						{
						// Leaf rows are ordered by contract name.
						Sorter.sort(groupRows, new ExchangeComparator());
						for (PositionRow leaf: (Iterable<PositionRow>) groupRows)
							{
							groups.add(leaf);
							}
						}
					else
						{
						ObjectList leafNodes = groupRows(groupRows.getView(), groupKeys, nextType);
						for (PositionRow leaf: (Iterable<PositionRow>) leafNodes)
							{
							groups.add(leaf);
							}
						// The intermediate lists are released once their entries have been copied
						// into the parent list.
						leafNodes.release();
						}
					groupRows.release();
					continue;
					}
				
				// The group records its level type and uses the key as its name.
				InstrumentGroup group = new InstrumentGroup(currentType, key);
				groupRows = (ObjectList) rowMap.get(key);
				GroupType nextType = nextLevel(currentType, groupKeys);
				if (nextType == null)
					{
					// leaf nodes
					Sorter.sort(groupRows, new ExchangeComparator());
					for (PositionRow leaf: (Iterable<PositionRow>) groupRows)
						{
						group.addChild(leaf);
						}
					}
				else
					{
					// At an inner level the children are the groups, or the moved-up rows,
					// returned by the recursion for the next level.
					ObjectList leafNodes = groupRows(groupRows.getView(), groupKeys, nextType);
					for (PositionRow leaf: (Iterable<PositionRow>) leafNodes)
						{
						group.addChild(leaf);
						}
					leafNodes.release();
					}
				groupRows.release();
				
				groups.add(group);
				}
			keys.release();
			rowMap.clear();
			}
		catch (Throwable ex)
			{
			// After a failure, the groups built before the error are still returned.
			ErrorReporter.report(ex, getClass(), "WI - build groups");
			}
		
		return groups;
		}
	
	// return a map of groups each holding a list of matching rows
	private HashMap splitRowsByKey(GroupType currentType, ObjectListView rows)
		{
		HashMap rowMap = new HashMap();
		try
			{
			// Holds the lock of the list behind the view while iterating, so code that locks the
			// same list cannot change it during the loop.
			synchronized (rows.getList())
				{
				for (PositionRow row: (Iterable<PositionRow>) rows)
					{
					String key = groupKey(currentType, row);
					// A row with a null key is left out of this level and every level below it.
					if (key == null) continue;
					ObjectList keyRows = (ObjectList) rowMap.get(key);
					if (keyRows == null)
						{
						keyRows = new ObjectList();
						rowMap.put(key, keyRows);
						}
					// Within one key, rows keep the order of the input view.
					keyRows.add(row);
					}
				}
			}
		catch (Throwable ex)
			{
			ErrorReporter.report(ex, getClass(), "WI - split rows by group type");
			}
		return rowMap;
		}
	}
