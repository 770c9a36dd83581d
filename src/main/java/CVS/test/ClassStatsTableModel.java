/*
 * Holds the rows shown in the instances monitor table, built from a map of class name to Counter.
 * loadRows keeps only classes whose lowercased name starts with one of the dialog's
 * semicolon-separated filters. It computes each class's difference from the counts saved by
 * savePreviousCounts, then bubble-sorts the rows by the column and direction last passed to
 * setSort. Row data and row count are read and rebuilt under the model's monitor, so table reads
 * wait while a reload is in progress.
 */
package CVS.test;

import CVS.ComponentsV2.model.TableModelBase;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class ClassStatsTableModel extends TableModelBase
{
	/**
	 * Column-major, cells[column][row]; counts and diffs are stored as decimal strings, which is
	 * what sortRows parses.
	 */
	private Object[][] cells;

	private int rowCount = 0;
	/**
	 * Lowercased filter prefixes; a single empty string matches every class.
	 */
	private Vector classFilters = new Vector();

	private Hashtable previousCounts = new Hashtable(); // Class name is key -> Long value is count of instances at snapshot
	
	private InstancesMonitorDialog statsSource;
	
	// Sort options for the Instances Monitor table
	private String sortColumn;
	private int sortDirection; // 0=Not sorted, 1=Ascending, 2=Descending
	
	public ClassStatsTableModel(InstancesMonitorDialog statsSource)
	{
		this.statsSource = statsSource;
	}

	public boolean isCellEditable(int row, int column)
	{
		return false;
	}

	public int getColumnCount()
	{
		return 3;
	}

	public synchronized Object getValueAt(int row, int column)
	{
		// Out-of-range requests get an empty string; when a reload finds no rows, rowCount is 0
		// and the old cells array is not read through here.
		if((row < getRowCount()) && (column < getColumnCount()))
			return(cells[column][row]);
		else
			return("");
	}
    
    public synchronized int getRowCount()
    {
        return(rowCount);
    }

	public String getColumnName(int column)
	{
		if(column == 0)
			return("Class Name");
		else if(column == 1)
			return("Instances");
		else if(column == 2)
			return("Diff");
		else
			return(super.getColumnName(column));
	}
    
    protected synchronized void loadRows(Hashtable counts)
	{
		// Filters are reparsed only when the dialog marks them dirty, so repeated refreshes reuse
		// the parsed list; until the first dirty flag the list is empty and no rows load.
		if(statsSource.isFilterDirty())
		{
			parseFilters(statsSource.getFilter().toLowerCase());
			statsSource.setFilterDirty(false);
		}

		rowCount = 0;

		// Determine row count with filters applied
		for(Enumeration e = counts.keys(); e.hasMoreElements(); )
		{
			// This first pass only counts matches so the arrays can be sized exactly; a class
			// matching several filters is counted once because of the break.
			String className = ((String) e.nextElement()).toLowerCase();
			for(int f=0; f<classFilters.size(); f++)
			{
				if(className.startsWith((String) classFilters.elementAt(f)))
				{
					rowCount++;
					break;
				}
			}
		}

		if(rowCount == 0)
			return;

		cells = new Object[3][rowCount];
		int row = 0;

		for(Enumeration e = counts.keys(); e.hasMoreElements(); )
		{
			String className = (String) e.nextElement();
			for(int f=0; f<classFilters.size(); f++)
			{
				if(className.toLowerCase().startsWith((String) classFilters.elementAt(f)))
				{
					// Example: 120 instances now and 100 at the snapshot give a diff of 20; a
					// class absent from the snapshot shows its full 120.
					long count = ((Counter) counts.get(className)).getCount();

					// If this class was tracked for count at snapshot, use that value to calculate difference; else, difference is all instances
					Long prevCount = (Long) previousCounts.get(className);
					long diff = count;
					if(prevCount != null)
					{
						diff = count - prevCount.longValue();
					}
						
					cells[0][row] = className;
					cells[1][row] = "" + count;
					cells[2][row++] = "" + diff;

					break;
				}
			}
		}

		// Handle sorting of table data
		int sortColIndex = 0;
		// Falls back to column 0 when the name matches none of the three headers; with no sort
		// ever set, rows keep the map's enumeration order.
		if(sortColumn == "Class Name")
			sortColIndex = 0;
		else if(sortColumn == "Instances")
			sortColIndex = 1;
		else if(sortColumn == "Diff")
			sortColIndex = 2;

		if(sortColumn != null)
			sortRows(cells, sortColIndex, sortDirection);
	}
	
	/**
	 * Example: "java.util;cvs" gives java.util and cvs, while a trailing semicolon adds an empty
	 * entry that matches all classes. Entries are not trimmed, so "a; b" yields " b".
	 */
	private void parseFilters(String filters)
	{
		classFilters.clear();

		if(filters.trim().length() == 0)
		{
			classFilters.addElement("");
			return;
		}

		while(true)
		{
			int i = filters.indexOf(";");
			if(i < 0)
			{
				classFilters.addElement(filters);
				break;
			}

			classFilters.addElement(filters.substring(0, i));
			filters = filters.substring(i+1);
		}
	}
	
	/**
	 * Replaces the whole baseline with the current counts, so later diffs are measured from this
	 * moment.
	 */
	protected void savePreviousCounts(Hashtable counts)
	{
		// Build previous counts hashtable
		previousCounts.clear();
		for(Enumeration e = counts.keys(); e.hasMoreElements(); )
		{
			String className = (String) e.nextElement();
			long count = ((Counter) counts.get(className)).getCount();
			previousCounts.put(className, count);
		}
	}

	protected void setSort(String sortColumn, int sortDirection)
	{
		this.sortColumn = sortColumn;
		this.sortDirection = sortDirection;
	}

	
	// Sorting of table data done here
	private void sortRows(Object[][] values, int colIndex, int direction) // Direction: 1=Ascending, 2=Descending
	{
		// Bubble sort that repeats full passes until one makes no swap, moving all three columns
		// of a row together. Values are compared as longs, so "5" sorts before "12" when
		// ascending. When parsing fails, as for class names, plain string order is used. A
		// direction other than 1 or 2 returns before any swap.
		boolean swap;
		boolean sorted;

		while(true)
		{
			sorted = true;
			for(int rowIndex = 0; rowIndex < values[colIndex].length - 1; rowIndex++)
			{
				if(direction == 2)
				{
					try
					{
                        swap = Long.parseLong((String)values[colIndex][rowIndex]) < Long.parseLong((String)values[colIndex][rowIndex+1]);
                    }
                    catch(Throwable t)
                    {
                        swap = ((String) values[colIndex][rowIndex]).compareTo((String) values[colIndex][rowIndex+1]) < 0;
                    }
				}

				else if(direction == 1)
				{
					try
					{
                        swap = Long.parseLong((String)values[colIndex][rowIndex]) > Long.parseLong((String)values[colIndex][rowIndex+1]);
                    }
                    catch(Throwable t)
                    {
                    	swap = ((String) values[colIndex][rowIndex]).compareTo((String) values[colIndex][rowIndex+1]) > 0;
                    }
                }

				else
					return;
						
				if(swap)
				{
					sorted = false;
					for(int fieldIndex=0; fieldIndex<3; fieldIndex++)
					{
						Object obj = values[fieldIndex][rowIndex];
						values[fieldIndex][rowIndex] = values[fieldIndex][rowIndex+1];
						values[fieldIndex][rowIndex+1] = obj;
					}
				}
			}

			if(sorted)
				break;
		}
	}


}
