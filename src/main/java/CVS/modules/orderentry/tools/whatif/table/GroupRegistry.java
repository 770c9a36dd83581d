package CVS.modules.orderentry.tools.whatif.table;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.instrument.table.Instrument;
import CVS.instrument.table.InstrumentGroup;
import CVS.instrument.table.PositionRow;

import java.util.HashSet;

/**
 * Resolves the groups of the what-if instrument table: a group's name (its path key), the
 * instruments it holds, and the instruments of a change that no group of its scope covers.
 */
public class GroupRegistry
{
	private static final GroupRegistry instance = new GroupRegistry();
	
	public static GroupRegistry getInstance()
	{
		return instance;
	}
	
	/** The name under which a group change is recorded, and found again by findGroup. */
	public String getGroupName( InstrumentGroup group)
	{
		return Instrument.getInstance().getGroupKey( group);
	}
	
	/** Finds the group of that name among the rows and their nested groups, or null. */
	public InstrumentGroup findGroup( String name, ObjectListView rows)
	{
		return Instrument.getInstance().findGroupByKey( name, rows);
	}
	
	/** The instruments of all rows in the group and its nested groups; the caller releases it. */
	public ObjectList getRowList( InstrumentGroup group)
	{
		ObjectList result = new ObjectList();
		addInstruments( group, result);
		return result;
	}
	
	/**
	 * The instruments that no group of the scope holds, in their order; the caller releases it.
	 * With an empty scope all instruments are returned.
	 */
	public ObjectList collectInstruments( ObjectListView instruments, ObjectListView scope)
	{
		HashSet covered = new HashSet();
		for( InstrumentGroup group: (Iterable<InstrumentGroup>) scope)
		{
			ObjectList rows = getRowList( group);
			for( Contract c: (Iterable<Contract>) rows)
				covered.add( c);
			rows.release();
		}
		
		ObjectList result = new ObjectList();
		for( Contract c: (Iterable<Contract>) instruments)
			if( !covered.contains( c))
				result.add( c);
		return result;
	}
	
	/** The groups of the scope that hold at least one instrument that is not an option. */
	public ObjectList excludeOptionGroups( ObjectListView scope)
	{
		ContractFactory factory = ContractFactory.getInstance();
		ObjectList result = new ObjectList();
		for( InstrumentGroup group: (Iterable<InstrumentGroup>) scope)
		{
			ObjectList rows = getRowList( group);
			boolean onlyOptions = rows.size() > 0;
			for( Contract c: (Iterable<Contract>) rows)
				if( !factory.isOption( c))
				{
					onlyOptions = false;
					break;
				}
			rows.release();
			if( !onlyOptions)
				result.add( group);
		}
		return result;
	}
	
	/** The label a group shows for a percent change; empty for NaN. */
	public String formatPercent( double percent)
	{
		return Instrument.getInstance().formatPercent( percent);
	}
	
	/** The label a group shows for a deviation in ticks. */
	public String formatDeviation( int deviation)
	{
		return Instrument.getInstance().formatCount( deviation);
	}
	
	private void addInstruments( InstrumentGroup group, ObjectList out)
	{
		for( PositionRow row: (Iterable<PositionRow>) group.getChildren())
		{
			if( row instanceof InstrumentGroup)
				addInstruments( (InstrumentGroup) row, out);
			else if( row.getInstrument() != null)
				out.add( row.getInstrument());
		}
	}
}
