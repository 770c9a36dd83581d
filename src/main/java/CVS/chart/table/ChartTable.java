/*
 * Shows a chart's price bars as a sortable Swing table and lets indicator outputs be added and
 * removed as extra columns. The constructor picks a default sort column from whichever date or
 * time header is present, sorts the model's points descending with RowComparator and registers the
 * table as its own record listener, so header clicks come back through onRecord to re-sort.
 * RowComparator reads the package-visible sortField while sorting, so that field must be set
 * before each Sorter.sort call. showIndicator and hideIndicator keep the view column model, the
 * model's column labels and the indicatorColumns map in step. As a CellGrid, the table tells its
 * shared renderer which cells hold values and which contract they belong to.
 */
package CVS.chart.table;

import CVS.ComponentsV2.ColumnSlot;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.SortOrder3;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.listener.RecordListener;
import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.SeriesDescriptor;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.i18n.Messages;
import CVS.text.CellGrid;
import CVS.text.PipTableCellRenderer;
import CVS.util.ContextRegistry;
import CVS.util.Sorter;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

class ChartTable extends SortableTable implements RecordListener, CellGrid {
	/** The chart source. */
	private AbstractChart					chartSource		= null;

	/**
	 * Typed view of the table model, assigned by setModel and released then nulled by dispose.
	 */
	private ChartTableModel					model;

	/** The indicator columns. */
	private HashMap<String, ObjectList>		indicatorColumns;

	private Font							headerFont;

	private PipTableCellRenderer			renderer;

	/**
	 * Contract returned by getCell for every cell; stays null when the chart has no symbol
	 * descriptor or the descriptor has no name.
	 */
	private Contract				chartSettings;

	/**
	 * Column the comparator sorts by; package-visible because RowComparator reads and rewrites it
	 * during a sort, and onRecord nulls it again after each sort.
	 */
	Enum<TableHeader>						sortField		= null;
	private Enum<TableHeader>				secondarySort	= null;
	private Enum<TableHeader>				tertiarySort	= null;

	/**
	 * Instantiates a new <code>ChartTable</code> instance.
	 *
	 * @param model the table model.
	 */

	public ChartTable(final ChartTableModel model) {
		super(model);
		try {
			this.chartSource = model.getChart();
			addListener(this);
			// Indicator columns are built by hand, so the view must not regenerate its columns
			// when the model fires a structure change.
			setAutoCreateColumnsFromModel(false);
			this.indicatorColumns = new HashMap<String, ObjectList>(1);
			getTableHeader().setToolTipText(Messages.getMessage("Charts", "Click to sort using this column"));
			((DefaultTableCellRenderer)getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
			renderer = new PipTableCellRenderer(this);
			updateColumnWidths();
			headerFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
			getTableHeader().setFont(headerFont);
			setFont(headerFont);
			String sortName = "";
			// Default sort is DATE, with TIME as tie-breaker when both exist; otherwise TIME;
			// otherwise a year-month or year-week column, where the comparator still sorts by DATE
			// but the header slot shows the grouping column's label. With none of these present,
			// sortName stays empty and sortField stays null.
			if(hasColumn(TableHeader.DATE)) {
				sortField = TableHeader.DATE;
				sortName = sortField.toString();
				if(hasColumn(TableHeader.TIME)) {
					secondarySort = TableHeader.TIME;
				}
			} else if(hasColumn(TableHeader.TIME)) {
				sortField = TableHeader.TIME;
				sortName = sortField.toString();
			}
			else if(hasColumn(TableHeader.YEAR_MONTH)) {
				sortField = TableHeader.DATE;
				sortName = TableHeader.YEAR_MONTH.toString();
			}
			else if(hasColumn(TableHeader.YEAR_WEEK)) {
				sortField = TableHeader.DATE;
				sortName = TableHeader.YEAR_WEEK.toString();
			}

			// sortField must already be set here because the comparator reads it from this table;
			// descending puts the latest bar first for a date sort.
			RowComparator comparator = new RowComparator(this);
			comparator.setDescending(true);
			Sorter.sort(model.getPoints(), comparator);
			// Marks the header slot so the visible sort state matches the order just applied, then
			// refreshes the rows.
			setSlotColumn(ColumnSlot.FIRST, sortName);
			setSlotOrder(ColumnSlot.FIRST, SortOrder3.DESCENDING);
			model.fireTableDataChanged();
			SeriesDescriptor desc = chartSource.getSymbolInfo();
			if(desc != null) {
				String oid = SeriesDescriptor.getDescriptorName(desc);
				if(oid != null) {
					this.chartSettings = ContractFactory.getInstance().findContract(oid);
				}
			}
		} catch(Exception e) {
			ErrorReporter.report(e, getClass(), "Creating instance");
		}
	}

	/**
	 * Disposes the chart table.
	 */

	@Override
	public void dispose() {
		// Repeated calls return early, so listener removal and model release happen only once.
		if(isDisposed()) {
			return;
		}
		super.dispose();
		removeListener(this);
		chartSource = null;
		headerFont = null;
		if(indicatorColumns != null) {
			indicatorColumns.clear();
			indicatorColumns = null;
		}
		if (model != null) {
			model.release();
			model = null;
		}
	}

	/**
	 * Sets chart data table model.
	 *
	 * @param model the supplied model instance.
	 */

	@Override
	public void setModel(TableModel model) {
		// Only a ChartTableModel is accepted; any other model throws an error instead of being
		// stored.
		if(model instanceof ChartTableModel) {
			this.model = (ChartTableModel)model;
			super.setModel(model);
		}  else  {
			throw new UnsupportedClassVersionError("Unsupported Class Exception");
		}
	}

	/**
	 * Read through the model, so it returns null once dispose has released the model.
	 */
	AbstractChart getSource() {
		return (model != null)? model.getChart(): null;
	}

	/**
	 * Updates the column widths.
	 */

	private void updateColumnWidths() {
		try {
			TableColumnModel columnModel = getColumnModel();
            // Widths are keyed by the model's column name at the same index, so this relies on the
            // view columns being in model order. Both preferred and minimum width are set: 80 for
            // date, month and time, 100 for year-week, 70 for previous settlement and 50 for any
            // other column.
            for(int index = 0; index < columnModel.getColumnCount(); index++) {
            	String columnName = getModel().getColumnName(index);
            	if(columnName.equals(TableHeader.DATE.toString())
					|| columnName.equals(TableHeader.YEAR_MONTH.toString())
					|| columnName.equals(TableHeader.TIME.toString())
					) {
            		columnModel.getColumn(index).setPreferredWidth(80);
                    columnModel.getColumn(index).setMinWidth(80);
            	} else if(columnName.equals(TableHeader.YEAR_WEEK.toString())) {
            		columnModel.getColumn(index).setPreferredWidth(100);
                    columnModel.getColumn(index).setMinWidth(100);
            	} else  if(columnName.equals(TableHeader.PREV_SETTLEMENT.toString())) {
					columnModel.getColumn(index).setPreferredWidth(70);
					columnModel.getColumn(index).setMinWidth(70);
				} else {
            		columnModel.getColumn(index).setPreferredWidth(50);
                    columnModel.getColumn(index).setMinWidth(50);
            	}
            }
		} catch(Exception e) {
			ErrorReporter.report(e, getClass(), "Set column width");
		}
	}

	/**
	 * Table listener [ onRecord ].
	 *
	 * @param source
	 *            the supplied source table
	 */

	@Override
	public void onRecord(SortableTable source) {
		try {
			// Maps the header label of the sort slot back to its enum; an unknown label becomes
			// EMPTY, which the comparator sorts by day then time because no value column matches
			// and both values compare as 0.
			sortField = TableHeader.fromLabel(source.getSlotColumn(ColumnSlot.FIRST));
			if(sortField == null) {
				sortField = TableHeader.EMPTY;
			}

			// Week and month columns hold grouped dates, so they sort as DATE.
			if(sortField == TableHeader.YEAR_WEEK
					|| sortField == TableHeader.YEAR_MONTH) {
				sortField = TableHeader.DATE;
			}

			if(sortField == TableHeader.DATE) {
				if(hasColumn(TableHeader.TIME)) {
					secondarySort = TableHeader.TIME;
				}
			} else if(sortField == TableHeader.TIME) {
				if(hasColumn(TableHeader.DATE)) {
					secondarySort = TableHeader.DATE;
				}
			} else {
				if(hasColumn(TableHeader.DATE)) {
					secondarySort = TableHeader.DATE;
				}
				if(hasColumn(TableHeader.TIME)) {
					tertiarySort = TableHeader.TIME;
				} else if(hasColumn(TableHeader.TIME)) {
					secondarySort = TableHeader.TIME;
				}
			}


			// Direction comes from the header slot; the sort reorders the model's points in place
			// before the model tells the table to repaint.
			RowComparator comparator = new RowComparator(this);
			comparator.setDescending(source.getSlotOrder(ColumnSlot.FIRST) == SortOrder3.DESCENDING);
			Sorter.sort(model.getPoints(), comparator);
			ChartTableModel chartTableModel = (ChartTableModel)source.getModel();
			chartTableModel.fireTableDataChanged();
			// Reset so a later sort started elsewhere does not inherit this column.
			sortField = null;
			secondarySort = null;
			tertiarySort = null;
		} catch(Exception e) {
			ErrorReporter.report(e, getClass(), "Sort direction changed");
		}
	}



	/**
	 * Checks if table contains this column.
	 *
	 * @param column
	 *            the input column
	 * @return true if table contains this column
	 */

	private boolean hasColumn(Enum column) {
		// A column is found only if its header value's string equals the enum's toString label;
		// any exception is reported and counts as not found.
		try {
			String columnLabel = column.toString();
			Enumeration<TableColumn> e = getTableHeader().getColumnModel().getColumns();
			while(e.hasMoreElements()) {
				TableColumn col = e.nextElement();
				if(String.valueOf(col.getHeaderValue()).equals(columnLabel)) {
					return true;
				}
			}
		} catch(Exception ex) {
			ErrorReporter.report(ex, this.getClass());
		}
		return false;
	}


	public void registerCopyAction() {
		// Queues a task on the default context that calls copySelection on this table.
		ContextRegistry.getOrCreateInstance().getDefaultContext().enqueue(new CopySelectionAction(this));
	}

	/**
	 * Visualizes all indicators.
	 */

	public void showAllIndicators() {
		// Adds columns for each indicator in the model's settings, in list order.
		for(AbstractIndicator ind: model.getSettings().getIndicators()) {
			showIndicator(ind);
		}
	}

	/**
	 * Visualizes specified indicator.
	 *
	 * @param indicator the target indicator
	 */

	void showIndicator(AbstractIndicator indicator) {
		try {
			TableColumnModel columnModel = getColumnModel();
			// Each indicator component becomes one column. For an indicator labelled MA with two
			// components, the model keys are MA:0 and MA:1, while the headers show the indicator
			// name, followed by " : " and the component name when there are several components and
			// that name differs from the type name.
			final int compCount = indicator.getComponentCount();
			ObjectList<String> columnLabels = new ObjectList<String>(compCount);
			for(int cc = 0; cc < compCount; cc++) {
				String label = indicator.getLabel() + ":" + cc;
				String tabName = indicator.getTypeName();
				String compName = indicator.getComponentNameAt(cc);
				String abbrev = indicator.getName();
				if(compCount > 1 && !tabName.equals(compName)) {
					abbrev += " : " + compName;
				}
				TableColumn column = new TableColumn(columnModel.getColumnCount());
				column.setHeaderValue(abbrev);
				columnModel.addColumn(column);
				model.addColumn(label, columnModel.getColumnCount());
				columnLabels.add(label);
			}
			// Remembers the model keys under the indicator label so hideIndicator can remove
			// exactly these columns.
			indicatorColumns.put(indicator.getLabel(), columnLabels);
			// The structure event does not rebuild the hand-made columns because auto-creation was
			// turned off in the constructor.
			model.fireTableDataChanged();
			model.fireTableStructureChanged();
		} catch(Exception e) {
			ErrorReporter.report(e, getClass(), "Show indicator data");
		}

	}

	/**
	 * Hide specified indicator.
	 *
	 * @param indicator the target indicator
	 */

	void hideIndicator(AbstractIndicator indicator) {
		if(indicator == null) {
			return;
		}
		try {
			// An unknown or already hidden indicator returns without changes.
			ObjectList<String> turbos = indicatorColumns.get(indicator.getLabel());
			if(turbos == null) {
				return;
			}
			TableColumnModel columnModel = getColumnModel();
			ChartTableModel model = this.model;
			// Rather than removing single view columns, the model drops the indicator's keys and
			// the whole view is rebuilt from the remaining model names, so each new TableColumn
			// gets a model index equal to its position.
			model.removeColumns(turbos);
			removeAllColumns();
			String[] order = model.getColumnNames();

			for(int ord = 0; ord < order.length; ord++) {
				String columnLabel = order[ord];
				TableColumn column = null;
				// A colon after the first character marks an indicator key such as MA:1; its label
				// is re-registered at the new position and its header rebuilt from the indicator
				// named before the colon and the component index after it.
				if(columnLabel.indexOf(":") > 0) {
					column = new TableColumn(ord);
					model.setColumnLabel(columnLabel, ord);
					StringTokenizer tokenizer = new StringTokenizer(columnLabel, ":");
					String label = tokenizer.nextToken();
					try {
						AbstractIndicator ind = model.getSettings().findIndicator(label);
						String tabName = ind.getTypeName();
						String compName = ind.getComponentNameAt(Integer.parseInt(tokenizer.nextToken()));
						String abbrev = ind.getName();
						if(ind.getComponentCount() > 1 && !tabName.equals(compName)) {
							abbrev += " : " + compName;
						}
						column.setHeaderValue(abbrev);
					} catch(Throwable e) {
						continue;
					}
				} else {
					column = new TableColumn(ord);
					column.setHeaderValue(columnLabel);
				}
				columnModel.addColumn(column);
			}
			indicatorColumns.remove(indicator.getLabel());
			model.fireTableStructureChanged();
		} catch(Exception e) {
			ErrorReporter.report(e, getClass(), "Hide indicator data");
		}
	}

	/**
	 * Removes all columns.
	 */

	private void removeAllColumns() {
		try {
			model.clearColumnLabels();
			TableColumnModel columnModel = getColumnModel();
			// Columns are collected first because removing by rising index would shift the rest
			// left and skip every second column.
			ObjectList<TableColumn> columns = new ObjectList<TableColumn>();
			for(int index = 0; index < columnModel.getColumnCount(); index++) {
				columns.add(columnModel.getColumn(index));
			}
			for(int cc = 0; cc < columns.size(); cc++) {
				columnModel.removeColumn(columns.get(cc));
			}
			columns.release();
		} catch(Exception e) {
			ErrorReporter.report(e, getClass(), "Removing all columns");
		}
	}

	// ///////////////////////////////////////////////////////////////////
	// implements CellGrid interface
	// ///////////////////////////////////////////////////////////////////



	/**
	 * Performs copySelection.
	 */

	final void copySelection() {
		try {
			// Hands the selected row and column indexes to TableClipboardHandler; a failure is
			// reported, not thrown.
			new TableClipboardHandler(this, this.getSelectedRows(), this.getSelectedColumns()).copyToClipboard();
		} catch (Exception e) {
			ErrorReporter.report(e, getClass(), "Copy selection to clipboard");
		}
	}

	/**
	 * Returns cell renderer instance for specified cell.
	 *
	 * @param row the row of specified cell
	 * @param column the column of the specified cell
	 * @return the cell renderer.
	 */

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
 		// One renderer instance, built with this table as its CellGrid, serves every cell.
 		return renderer;
	}

	/**
	 * Returns the character representation of the specified cell.
	 *
	 * @param row the row of specified cell
	 * @param column the column of the specified cell
	 * @return the corresponding symbol character.
	 */

	@Override
	public char getChar(int row, int column) {
		char ch = ' ';
		if(chartSource != null) {
			ch = chartSource.restart();
		}
		return ch;
	}

	/**
	 * Returns whether specified cell is occupied or not.
	 *
	 * @param row the row of specified cell
	 * @param column the column of the specified cell
	 * @return true if specified cell is occupied.
	 */

	@Override
	public boolean isOccupied(int row, int column) {

		// A cell counts as occupied only if it is in range, not in a date, time or empty column,
		// and holds a value whose text is non-empty; a null or blank value gives false, and so
		// does any exception after it is reported.
		if(model == null) {
			return false;
		}
		if(row < 0 || column < 0 || row >= model.getRowCount() || column >= model.getColumnCount()) {
			return false;
		}
		boolean occupied = false;
		try {
			String columnName = model.getColumnName(column);
			if(columnName.equals(TableHeader.DATE.toString())
				|| columnName.equals(TableHeader.YEAR_MONTH.toString())
				|| columnName.equals(TableHeader.YEAR_WEEK.toString())
				|| columnName.equals(TableHeader.TIME.toString())
				|| columnName.equals(TableHeader.EMPTY.toString())) {
				return false;
			}
			Object value = model.getValueAt(row, column);
			if(value != null) {
				occupied = !value.toString().isEmpty();
			}
		} catch(Throwable e) {
			ErrorReporter.report(e, getClass(), "Tabelar data table - Is price renderer enabled for cell");
		}
		return occupied;
	}

	/**
	 * Returns the financial instrument of the specified cell.
	 *
	 * @param row the row of specified cell
	 * @param column the column of the specified cell
	 * @return the corresponding financial instrument.
	 */

	@Override
	public Contract getCell(int row, int column) {
		// The same contract is returned whatever the row and column.
		return chartSettings;
	}

}
