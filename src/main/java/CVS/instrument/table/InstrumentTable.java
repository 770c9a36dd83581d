package CVS.instrument.table;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.ThemeColors;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.orderentry.watermark.UiScale;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.HashSet;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * This position table shows instruments and nested groups. It picks renderers and editors by row
 * kind and column, toggles groups on clicks, and builds duplicate-free instrument lists.
 */
public class InstrumentTable extends SortableTable implements ExpandCollapseListener
{	private PositionTableModel model;
	
 	private HolidayRules defaultRenderer;
  	private PositionCellRenderer groupRenderer;

  	private InstrumentCellEditor priceEditor;
  	private PricePercentEditor priceChangeEditor;
  	private QuantityCellEditor quantityEditor;
  	private AlgoLoadResult volatilityEditor;
  	private PricePercentEditor volumeChangeEditor;

  	private ExpandCollapseMenu mouseHandler;
  	
  	private ChartTheme themePainter;
  	private PlotLauncher plotLauncher;
  	

	public InstrumentTable(PositionTableModel posiotionModel)
	{	super(posiotionModel, posiotionModel.getColumnModel());
 		this.model = posiotionModel;
	
		// Create the data and group renderers
		defaultRenderer = new HolidayRules();
		groupRenderer = new PositionCellRenderer();
		
		// Create editors
		priceEditor = new InstrumentCellEditor();
		priceChangeEditor = new PricePercentEditor();
		quantityEditor = new QuantityCellEditor();
		volatilityEditor	= new AlgoLoadResult();
		volumeChangeEditor = new PricePercentEditor();

		// General table settings
		setGridColor(ThemeColors.computeGridColorAgainst(Color.WHITE, Color.WHITE));
		setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		// 20 is the unscaled row height. It grows with the UI scale.
		setRowHeight(UiScale.scaleFontSize(20));
		// Selection is by whole rows in several ranges, since the group and instrument collectors
		// read getSelectedRows.
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		setRowSelectionAllowed(true);
		setColumnSelectionAllowed(false);

		// Listen to double clicks
		mouseHandler = new ExpandCollapseMenu(this, this);
		
		// Paint themed graphics
		themePainter = new ChartTheme(this);
		
		// Handle table clicks
		plotLauncher = new PlotLauncher(this);
	}


	@Override
	public void dispose()
	{	if (isDisposed()) return;
	
		// Release sub-objects
		plotLauncher.release();
		themePainter.release();
		mouseHandler.release();
		
		defaultRenderer.clear();
		groupRenderer.clear();
		
		priceEditor.release();
		priceChangeEditor.release();
		quantityEditor.release();
		volatilityEditor.release();
		volumeChangeEditor.release();
		
		super.dispose();
	}


	@Override
	public boolean isCellEditable(int row, int column)
	{	return model.isCellEditable(row, column);
	}

	/*
	 * Fix expand / collapse behavior when the user clicks the toggle icon.
	 * This should prevent the edit controls from being enabled and the cell be bypassed
	*/
	@Override
	public boolean editCellAt(int row, int column, EventObject anEvent)
	{	try
		{	// Make sure this is a mouse event
			// Only mouse events can toggle a group. Other events go straight to the default edit.
			if (anEvent instanceof MouseEvent)
			{	MouseEvent mouseEvent = (MouseEvent) anEvent;
			
				// See if it's the instrument column
				if (model.getColumnId(column) == "Instrument")
				{	// See if it's a group row
					PositionRow row2 = model.getRow(row);
					if (row2 != null && row2 instanceof InstrumentGroup)
					{	InstrumentGroup group = (InstrumentGroup) row2;
						// The icon position shifts with the group's nesting level.
						Rectangle iconBounds = PositionCellRenderer.iconBounds(getCellRect(row, column, true), group.getLevel());

						// Convert the click location to column coordinates
						int iconX = iconBounds.x;
						int iconY = iconBounds.y;
						int iconW = iconBounds.width;
						int iconH = iconBounds.height;
				
						// See if the click has been against the icon
						int clickX = mouseEvent.getX();
						int clickY = mouseEvent.getY();
						// The bounds are half-open. For example, an icon at x 4 with width 12
						// accepts clicks at x 4 through 15.
						if (clickX >= iconX && clickX < iconX + iconW && clickY >= iconY && clickY < iconY + iconH) 
						{	// Consume this click
							// Consuming the click and returning false keeps the editor from
							// opening on a toggle click.
							mouseEvent.consume();
						
							// Toggle the group
							boolean expanded = model.isGroupExpanded(group);
							model.setGroupExpanded(group, !expanded);

							return false;
						}
					}
				}
			
				// React on double clicks
				if (mouseEvent.getClickCount() > 1) 
				{	// See if it's a group row
					PositionRow row2 = model.getRow(row);
					if (row2 != null && row2 instanceof InstrumentGroup)
					{	// Double clicks on these columns don't toggle the group
						String columnID = model.getColumnId(column);
						// These three columns are editable on group rows, so a double click there
						// opens the editor instead of toggling.
						if (columnID != "Price Change" && columnID != "Price Deviations" && columnID != "Vol. Change")
						{	// Consume the event
							mouseEvent.consume();
						
							// Toggle the group
							boolean expanded = model.isGroupExpanded((InstrumentGroup) row2);
							model.setGroupExpanded((InstrumentGroup) row2, !expanded);

							return false;
						}
					}
				}
			}
		}
		catch(Throwable x)
		{	ErrorReporter.report(x, getClass(), "WI - click on the cell");
		}

		// Data rows, other clicks, non-mouse events and errors all fall through to the default
		// edit.
		return super.editCellAt(row, column, anEvent);
	}


	/*
	 * Choose the renderer by the row kind
	*/
	@Override
	public TableCellRenderer getCellRenderer(int row, int column)
	{	PositionRow positionRow = model.getRow(row);
		// Group rows use their own renderer. All other rows share the default one.
		if (positionRow != null && positionRow instanceof InstrumentGroup) return groupRenderer;
		return defaultRenderer;
	}


	/*
	 * Return cell editor for the given cell
	*/
	@Override
	public TableCellEditor getCellEditor(int row, int column)
	{	// Choose the editor by the column
		String columnID = model.getColumnId(column);
		// Both price columns share one editor.
		if (columnID == "Price Modified" || columnID == "Price Original") return priceEditor;
		if (columnID == "Price Change") return priceChangeEditor;
		if (columnID == "Price Deviations") return quantityEditor;
		if (columnID == "Vol. Modified") return volatilityEditor;
		if (columnID == "Vol. Change") return volumeChangeEditor;
		
		// Default
		return super.getCellEditor(row, column);
	}


	/*
	 * Collect instruments from a group recursively
	*/
	private void collectInstruments(InstrumentGroup group, ObjectList instruments, HashSet check)
	{	ObjectListView rows = group.getChildren();
		for (int i = 0; i < rows.size(); i++)
		{	PositionRow row = (PositionRow) rows.get(i);
			// The same check set passes through every level. An instrument under several groups is
			// listed once, at its first position.
			if (row instanceof InstrumentGroup)
			{	collectInstruments((InstrumentGroup) row, instruments, check);
			}
			else
			{	// Make sure to collect each instrument only one time
				Contract instrument = row.getInstrument();
				if (!check.contains(instrument))
				{	check.add(instrument);
					instruments.add(instrument);
				}
			}
		}
	}


	/*
	 * Compile the instruments that should be modified
	*/
	public ObjectList getSelectedInstruments()
	{	ObjectList instruments = new ObjectList();
		// Shared with collectInstruments, so duplicates across selected rows and their groups are
		// dropped. Order follows the selection.
		HashSet check = new HashSet();
	
		try
		{	// Examine each selected row
			int[] selection = getSelectedRows();
			for (int i = 0; i < selection.length; i++)
			{	int row = selection[i];
				PositionRow positionRow = model.getRow(row);
				if (positionRow instanceof InstrumentGroup)
				{	collectInstruments((InstrumentGroup) positionRow, instruments, check);
				}
				else
				{	// Make sure to collect if only if we didn't work on this instrument before
					Contract instrument = positionRow.getInstrument();
					if (!check.contains(instrument))
					{	check.add(instrument);
						instruments.add(instrument);
					}
				}
			}
		}
		catch(Throwable x)
		{	ErrorReporter.report(x, getClass(), "WI - build the selected instruments set");
		}

		// After an error, the instruments collected so far are still returned.
		check.clear();
		return instruments;
	}


	/*
	 * Compile the instruments that should be modified
	 * from only the first level and spread them to the sub-levels
	 * so the are unique!
	*/
	public ObjectList buildSortMenu()
	{	ObjectList instruments = new ObjectList();
		HashSet check = new HashSet();
	
		try
		{	// Examine each row
			for (int i = 0; i < model.getRowCount(); i++)
			{	PositionRow positionRow = model.getRow(i);
				// Only top-level rows are visited. Nested rows are reached through group children,
				// which include those of collapsed groups.
				if (positionRow.getLevel() > 0) continue;
				
				if (positionRow instanceof InstrumentGroup)
				{	collectInstruments((InstrumentGroup) positionRow, instruments, check);
				}
				else
				{	// Make sure to collect if only if we didn't work on this instrument before
					Contract instrument = positionRow.getInstrument();
					if (!check.contains(instrument))
					{	check.add(instrument);
						instruments.add(instrument);
					}
				}
			}
		}
		catch(Throwable x)
		{	ErrorReporter.report(x, getClass(), "WI - build the selected instruments set");
		}

		check.clear();
		return instruments;
	}


	/*
	 * Compile the group rows that are selected (for deviation modification)
	*/
	public ObjectList getSelectedGroups()
	{	ObjectList groups = new ObjectList(5);

		try
		{	// Examine each selected row
			int[] selection = getSelectedRows();
			for (int i = 0; i < selection.length; i++)
			{	int row = selection[i];
				PositionRow positionRow = model.getRow(row);
				// Data rows in the selection are ignored.
				if (positionRow instanceof InstrumentGroup) groups.add(positionRow);
			}
		}
		catch(Throwable x)
		{	ErrorReporter.report(x, getClass(), "WI - build the selected groups set");
		}

		return groups;
	}


	/*
	 * Compile the top level group rows
	*/
	public ObjectList getAllGroups()
	{	ObjectList groups = new ObjectList();

		try
		{	// Examine each row
			for (int i = 0; i < model.getRowCount(); i++)
			{	// Only need the top level
				PositionRow positionRow = model.getRow(i);
				// Nested groups are skipped, so only level 0 groups are returned.
				if (positionRow.getLevel() > 0) continue;
				
				if (positionRow instanceof InstrumentGroup)
				{	groups.add(positionRow);
				}
			}
		}
		catch(Throwable x)
		{	ErrorReporter.report(x, getClass(), "WI - build the selected groups set");
		}

		return groups;
	}

	/*
	 * Update PRICE% for all selected instrument groups
	*/
	public void updatePriceGroups(ObjectListView groups, String percent)
	{	try
		{	if (groups != null)
			{	// Clear the value on the groups and their descendants
				// Descendants are cleared first, and only the chosen groups then get the new
				// value. No nested group keeps an older percent.
				ObjectList check = new ObjectList();
				for (InstrumentGroup group : (Iterable<InstrumentGroup>) groups) Instrument.getInstance().collectDescendants(group, check);
				for (InstrumentGroup group : (Iterable<InstrumentGroup>) check) model.setPricePercent(group, "");
				check.release();

				// Update a price for each group, then update children
				for (InstrumentGroup group : (Iterable<InstrumentGroup>) groups) model.setPricePercent(group, percent);
			}
		}
		catch(Throwable x)
		{	ErrorReporter.report(x, getClass(), "WI - update groups with: " + percent);
		}
	}

	/*
	 * Update PRICE-S for all selected instrument groups
	*/
	public void updateDeviationGroups(ObjectListView groups, String qValue)
	{	try
		{	if (groups != null)
			{	// Clear the value on the groups and their descendants
				// Same clearing order as updatePriceGroups, applied to deviations.
				ObjectList check = new ObjectList();
				for (InstrumentGroup group : (Iterable<InstrumentGroup>) groups) Instrument.getInstance().collectDescendants(group, check);
				for (InstrumentGroup group : (Iterable<InstrumentGroup>) check) model.setPriceDeviations(group, "");
				check.release();

				// Update a price for each group, then update children
				for (InstrumentGroup group : (Iterable<InstrumentGroup>) groups) model.setPriceDeviations(group, qValue);
			}
		}
		catch(Throwable x)
		{	ErrorReporter.report(x, getClass(), "WI - deviate groups with: " + qValue);
		}
	}

	/*
	 * Update IV% for all selected instrument groups
	*/
	public void updateVolumeGroups(ObjectListView groups, String percent)
	{	try
		{	if (groups != null)
			{	// Clear the value on the groups and their descendants
				// Same clearing order as updatePriceGroups, applied to volatility percent.
				ObjectList check = new ObjectList();
				for (InstrumentGroup group : (Iterable<InstrumentGroup>) groups) Instrument.getInstance().collectDescendants(group, check);
				for (InstrumentGroup group : (Iterable<InstrumentGroup>) check) model.setVolatilityPercent(group, "");
				check.release();

				// Update a price for each group, then update children
				for (InstrumentGroup group : (Iterable<InstrumentGroup>) groups) model.setVolatilityPercent(group, percent);
			}
		}
		catch(Throwable x)
		{	ErrorReporter.report(x, getClass(), "WI - update groups with: " + percent);
		}
	}


	@Override
	public void expandAll() 
	{	model.expandAllGroups();
	}
	
	
	@Override
	public void collapseAll()
	{	model.collapseAllGroups();
	}
}
