/*
 * Swing table showing per-class instance counts in three sortable columns: class name, instance
 * count and difference. It wraps a ClassStatsTableModel fed from the owning dialog and keeps the
 * snapshot map that each refresh reloads from. Each header gets its own SortHeaderRenderer, whose
 * state the header click listener and the setters change. refresh defers reloading to the Swing
 * event queue through a RefreshTask.
 */
package CVS.test;

import CVS.util.SwingUtils;

import java.util.Hashtable;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class ClassStatsTable extends JTable
{
    /**
     * Map handed to the model on each refresh; RefreshTask reads this field, so replacing the
     * reference changes what the next refresh loads.
     */
    Hashtable snapshot;
	ClassStatsTableModel model;

    /**
     * One renderer per column; its sort state picks the header icon and is also forwarded to the
     * model.
     */
    SortHeaderRenderer nameSorter; 
    SortHeaderRenderer instancesSorter;
    SortHeaderRenderer diffSorter;

	public ClassStatsTable(Hashtable snapshot, InstancesMonitorDialog statsSource)
	{
        this.snapshot = snapshot;
		
        model = new ClassStatsTableModel(statsSource);
        setModel(model);

		nameSorter = new SortHeaderRenderer();		
		instancesSorter = new SortHeaderRenderer();
		diffSorter = new SortHeaderRenderer();

		DefaultTableCellRenderer cr = new DefaultTableCellRenderer();

		DefaultTableCellRenderer r1 = new DefaultTableCellRenderer();
		r1.setHorizontalAlignment(SwingConstants.LEFT);
		getColumnModel().getColumn(0).setCellRenderer(r1);
		getColumnModel().getColumn(0).setHeaderRenderer(nameSorter);
		
        DefaultTableCellRenderer r2 = new DefaultTableCellRenderer();
		r2.setHorizontalAlignment(SwingConstants.RIGHT);
		getColumnModel().getColumn(1).setCellRenderer(r2);
		// Count and diff columns are capped at 70 and 50 pixels so the class name column takes the
		// remaining width.
		getColumnModel().getColumn(1).setMaxWidth(70);		
		getColumnModel().getColumn(1).setHeaderRenderer(instancesSorter);

		DefaultTableCellRenderer r3 = new DefaultTableCellRenderer();
		r3.setHorizontalAlignment(SwingConstants.RIGHT);
		getColumnModel().getColumn(2).setCellRenderer(r3);
		getColumnModel().getColumn(2).setMaxWidth(50);		
		getColumnModel().getColumn(2).setHeaderRenderer(diffSorter);

		getTableHeader().addMouseListener(new HeaderClickListener(this));
	}

    public void refresh()
    {
        SwingUtils.invokeLater(new RefreshTask(this));
    }

	// Sort state: 0=Off, 1=Ascending, 2=Descending
	public void setNameSortState(int sortState)
	{
		nameSorter.setSortState(sortState);
        // A state of 0 only changes the header icon and the model keeps the sort it last received;
        // unlike a header click, the other columns' renderers are not reset here.
        if(sortState != 0)
            model.setSort("Class Name", nameSorter.getSortState());
	}

	public int getNameSortState()
	{
		return nameSorter.getSortState();
	}

	public void setInstancesSortState(int sortState)
	{
		instancesSorter.setSortState(sortState);
        if(sortState != 0)
            model.setSort("Instances", instancesSorter.getSortState());
	}

	public int getInstancesSortState()
	{
		return instancesSorter.getSortState();
	}

	public void setDiffSortState(int sortState)
	{
		diffSorter.setSortState(sortState);
        if(sortState != 0)
            model.setSort("Diff", diffSorter.getSortState());
	}

	public int getDiffSortState()
	{
		return diffSorter.getSortState();
	}
}
