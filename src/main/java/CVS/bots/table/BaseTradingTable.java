/*
 * A positions table whose rows cannot be selected or focused, with no grid lines. Each row is
 * separated by the background and border that prepareRenderer sets from the model's isBelowRow and
 * isAboveRow tests. Renderers come from a StopRegistry the table creates itself and are picked by
 * model column key, and font and theme changes go through that registry. Resizes reach the model
 * as a width, and sort records go to a BotsTimeFilterComponent that also supplies the filter
 * header's FilterManager.
 */
package CVS.bots.table;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.SortOrder3;
import CVS.ComponentsV2.ColumnSlot;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.listener.RecordListener;
import CVS.G.condition.FilterManager;
import CVS.algo.ui2.Translations;
import CVS.collections.ObjectListView;
import CVS.q.G.lookSettings.LookSettings;
import CVS.util.SwingUtils2;
import CVS.workspace.FilterHeaderSettings;
import CVS.workspace.FilterHeaderVersionListener;
import CVS.ui.renderers.RendererRegistry;
import CVS.ui.renderers.StopRegistry;
import bot.table.positions.BotsTimeFilterComponent;
import bot.table.positions.PositionsTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ComponentEvent;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public abstract class BaseTradingTable extends SortableTable implements RecordListener {

	private final BaseTableResizeListener resizeListener;
	private final PositionsTableModel model;
	private final RendererRegistry cellRenderers;
	private final BotsTimeFilterComponent styleHelper;
	               
	public BaseTradingTable(PositionsTableModel model) {
		super(model);
		this.model = model; 
		// Unlike ActionTable, the registry is created here rather than passed in, and dispose
		// releases it.
		this.cellRenderers = new StopRegistry();
		this.resizeListener = new BaseTableResizeListener(this);
		this.addComponentListener(resizeListener);
		this.styleHelper = createStyleHelper();
		setShowGrid(false);
		setGridColor(LookSettings.gridColor);
		// With zero spacing and no grid, the borders set in prepareRenderer are the only row
		// separators.
		setIntercellSpacing(new Dimension(0, 0));
		setRowSelectionAllowed(false);
		setFocusable(false);
		this.addListener(this);
	}

	@Override
	public void dispose() {
		if (isDisposed()) {
			return;
		}
		this.model.dispose();
		this.cellRenderers.release();
		this.removeComponentListener(resizeListener);
		super.dispose();
	}

	@Override
	public TableModel getModel() {
		if (model == null) {
			return super.getModel();
		}
		return model;
	}

	/**
	 * Called by BaseTableResizeListener on each resize; it passes the component's pixel width to
	 * the model's setSortColumn.
	 */
	public void handleHidden(ComponentEvent component) {
		int width = component.getComponent().getSize().width; 
		model.setSortColumn(width);
	}

	public void registerHandler(FilterHeaderVersionListener listener, Function fn) {
		FilterHeaderSettings.getInstance()
		.createTableHeader(this,  getStyle(), listener, fn);
	}

	private FilterManager getStyle() {
		return styleHelper.getFilterManager();
	}
 
	/**
	 * Private, so unlike ActionTable's createStyleSource it cannot be overridden; it runs from the
	 * constructor and receives this table.
	 */
	private BotsTimeFilterComponent createStyleHelper() {
		return new BotsTimeFilterComponent(this);
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		int viewColumn = convertColumnIndexToModel(column);
		String columnKey = model.columnKey(viewColumn);
		TableCellRenderer renderer = cellRenderers.getRenderer(columnKey);	
		return renderer;
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// cellRenderers is still null if setFont runs before this constructor body, so the
		// registry, row-height and header updates are skipped then.
		if (cellRenderers == null) {
			return;
		}
		cellRenderers.applyFont(font);
		//set row height depending on the font size
		int fontSize = font.getSize();
		setRowHeight((int) SwingUtils2.linearScale(35.0, 50.0, fontSize));
		Font headerFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
		getTableHeader().setFont(headerFont);
	}

	public void applyTheme(LookSettings theme) {
		cellRenderers.applyTheme(theme);
		Color foreground = theme.getColor("foreground header");
		Color background = theme.getColor("background header");
		setBackground(theme.getColor("row background"));
		JTableHeader header = getTableHeader();
		header.setForeground(foreground);
		header.setBackground(background);
	}

	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {

		Component result =  super.prepareRenderer(renderer, row, column);
		if (model== null) {
			return result;
		}
		// Non-JComponent renderers keep their own background, since this check comes before any
		// change.
		if (!(result instanceof JComponent)) {
			return result;
		}
		// Example: a row that is both below and above gets lightGray with a bottom border, a row
		// that is only below gets lightGray and no border, and any other row gets paleGray with a
		// bottom border.
		boolean rowBelow = model.isBelowRow(row);
		result.setBackground(rowBelow ? LookSettings.lightGray : LookSettings.paleGray);
		JComponent jc = (JComponent) result;
		if (rowBelow) {
			boolean rowAbove = model.isAboveRow(row);
			jc.setBorder(rowAbove ? LookSettings.bottomBorder : null);
		} else {
			jc.setBorder(LookSettings.bottomBorder);
		}
		return result;
	}

	@Override
	public void onRecord(SortableTable rt) {
		// Only the first sort slot is used; its column name is reverse-translated before reaching
		// the filter component.
		String column = rt.getSlotColumn(ColumnSlot.FIRST);
		SortOrder3 direction = rt.getSlotOrder(ColumnSlot.FIRST);
		String name = Translations.reverseTranslate(column);
		styleHelper.setSortOrder(name, direction);
	}


	public PositionsTableModel getTableModel() {
		return model;
	}


	/**
	 * addFilter gives the view to the model as its sell snapshot and removeFilter as its buy
	 * snapshot; each then repaints.
	 */
	public void addFilter(ObjectListView p) {
		getTableModel().setSellSnapshot(p);
		repaint();
	}


	public void removeFilter(ObjectListView p) {
		getTableModel().setBuySnapshot(p);
		repaint();
	}

}
