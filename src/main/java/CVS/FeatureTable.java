/*
 * A sortable two-column table of one feature's rows. It keeps those rows sorted with a
 * FeatureComparator and installs a filter header obtained from FilterHeaderSettings. When a sort
 * column is chosen, onRecord sets the comparator from the first sort slot. It then re-sorts every
 * model registered for the selected tab in the dialog, or only this table's model when none is
 * registered. The header is rebuilt when the filter header version changes, and each constructor
 * replaces the dialog's single shared cell renderer.
 */
package CVS;

import CVS.ComponentsV2.ColumnSlot;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.SortOrder3;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.listener.RecordListener;
import CVS.collections.ObjectList;
import app.filter.dialog.FilterTableHeader;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.util.SwingUtils;
import CVS.workspace.FilterHeaderSettings;
import CVS.workspace.FilterHeaderVersionListener;

import java.awt.Container;
import java.util.Objects;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

class FeatureTable extends SortableTable implements RecordListener, FilterHeaderVersionListener
{
	private FeatureComparator listener;
	private FeatureTableSettings columnSettings;
	private FilterTableHeader header;
	final FeaturesDialog dialog;
	
	/**
	 * Drops the model's source list, resets the filter settings and detaches this table from its
	 * own record listeners, from FilterHeaderSettings and from its header. Any failure is reported
	 * so that the base dispose still runs.
	 */
	@Override
	public void dispose()
	{
		try 
		{
			((FeatureTableModel) getModel()).clearRows();
			columnSettings.reset();
			removeListener(this);
			FilterHeaderSettings.getInstance().removeFilterListener(this);
			header.clear();
		} 
		catch (Throwable exc)
		{
			ErrorReporter.report(exc, getClass(), "release");
		} 
		super.dispose();
	}
		

    @Override
	protected void notifyListeners()
    {
        super.notifyListeners();
        try
        {
        	// Re-sorts the model's row copy in place by the first sort slot. The change event is
        	// then fired later on the event thread through ModelRefreshTask, and that refresh is
        	// posted even when sorting fails.
        	this.listener.setSort(getSlotColumn(ColumnSlot.FIRST), getSlotOrder(ColumnSlot.FIRST));

            ObjectList list = ((FeatureTableModel)getModel()).getRows();
			Sorter.sort(list, this.listener);         
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "sort");                    	                    
        }        
        SwingUtils.invokeLater(new ModelRefreshTask(this));
    }


	@Override
	public TableCellRenderer getCellRenderer(int i, int j)
	{
		// Every cell uses the dialog-wide renderer, which is the one created by the most recently
		// constructed FeatureTable.
		return dialog.cellRenderer;
	}
	
	public FeatureTable(FeaturesDialog dialog, ObjectList rows)
	{
		super(new FeatureTableModel(dialog, rows));
		this.dialog = Objects.requireNonNull(dialog);
		
		setFont(dialog.plainFont);
		setRowHeight(FallbackFont.getMetrics(dialog.plainFont).getHeight() + 3);
		addListener(this);
		
		FeatureTableModel model = (FeatureTableModel)getModel();
		this.columnSettings = new FeatureTableSettings(dialog, model);
		// Must run before the header checks below, because buildSortMenu is what assigns the
		// header field; it also needs columnSettings from the line above.
		buildSortMenu();
			          
		// With modern header filters on, every column starts unchecked.
		boolean enableFilter = GeneralSettings.getInstance().isModernTableHeaderFilters();		
		if (enableFilter)
		{
			header.setAllChecked(false);
		}
		else
		{
			// check all columns and disable popup
			header.setAllChecked(true);
			if (header instanceof CVS.filter.header.FilterTableHeader)
				((CVS.filter.header.FilterTableHeader)header).setPopupItemsEnabled(false);
		}		
		
		// Each new table replaces the shared renderer; because the renderer only reads the
		// dialog's fonts and the table passed in, all tables still render alike.
		dialog.cellRenderer = new FeatureCellRenderer(dialog);
		this.listener = new FeatureComparator(dialog);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getColumnModel().getColumn(0).setPreferredWidth(180);
		getTableHeader().setReorderingAllowed(false);
		getTableHeader().setResizingAllowed(true);   	    		
        // Rows are sorted once here with the comparator's initial state, before any header
        // interaction.
        Sorter.sort(model.getRows(), this.listener);
	}
   
	@Override
	public void onRecord(SortableTable table)
	{
    	// The first sort slot drives the comparator: an UNSORTED order clears the sort column, and
    	// otherwise the slot's column and order are used.
    	FeatureTableModel model = (FeatureTableModel)table.getModel();
		String column = table.getSlotColumn(ColumnSlot.FIRST);
		if (column == null)
			this.listener.setSort(null, table.getSlotOrder(ColumnSlot.UNSORTED));
		
		SortOrder3 order = table.getSlotOrder(ColumnSlot.FIRST);			
		if (order.equals(SortOrder3.UNSORTED))
			this.listener.setSort(null, table.getSlotOrder(ColumnSlot.UNSORTED));
		else
			this.listener.setSort(column, order);        
		
		// The selected tab index is mapped back to a category through the data source's list, so
		// tab order must match that list; only tabs built by CategoryPanel have an entry in
		// categoryPanels.
		String category = (String) dialog.dataSource.getCategories().get(dialog.categoryTabs.getSelectedIndex());
    	ObjectList rows = (ObjectList) dialog.categoryPanels.get(category);
    	
    	if (rows != null)
    	{
    		// Sorting every model of the tab keeps the stacked tables in the same order as the one
    		// whose header was used.
    		for (FeatureTableModel y: (Iterable<FeatureTableModel>) rows)    		
    		{
				Sorter.sort(y.getRows(), this.listener);
        		y.fireTableDataChanged();
    		}
    	}
    	else
    	{
    		Sorter.sort(model.getRows(), this.listener);
        	model.fireTableDataChanged();
    	}
	}
	
	
	@Override
	public void filterTableHeaderVersionChanged() 
	{
		// The callback may arrive off the event thread; in that case it reposts itself, so
		// buildSortMenu runs on the event thread.
		if (SwingUtils.isOnEventThread())
			buildSortMenu();
	    else 
		    SwingUtils.invokeLater(this::filterTableHeaderVersionChanged);	    
	}
	
	private void buildSortMenu() 
	{				
		// Clears any previous header and installs a new one for this table and its filter
		// settings. If the table already has a scroll pane ancestor, the table is set again as
		// that pane's viewport view and the pane is revalidated; during construction there is no
		// such ancestor yet.
		if(header != null) 		
			header.clear();
		
		header = FilterHeaderSettings.getInstance().installTableHeader(this, columnSettings, this);
		
		setTableHeader(header);
		
		header.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		
		Container container = SwingUtilities.getAncestorOfClass(JScrollPane.class, this);
		if(container != null) 
		{
			container.remove(this);
			((JScrollPane) container).setViewportView(this);
			container.revalidate();
		}
	}
		
}
