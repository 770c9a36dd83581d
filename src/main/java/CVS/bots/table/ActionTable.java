/*
 * A table of bot rows whose cells can hold clickable command areas. The constructor wires a resize
 * listener, a mouse-motion listener and an ActionTableUI. The UI's mouse handler asks the subclass
 * hooks handleCellClick and onAction which command a press hit, and mouse moves go to
 * onMouseEvent. Rendering, font and theme all go through one RendererRegistry keyed by model
 * column key. Sort records go to a filter component supplied by the subclass, which also feeds the
 * filter header.
 */
package CVS.bots.table;

import CVS.ComponentsV2.ColumnSlot;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.SortOrder3;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.listener.RecordListener;
import CVS.G.condition.FilterManager;
import CVS.algo.ui2.Translations;
import CVS.bots.table.model.BotsTableModel;
import CVS.bots.table.model.TableFilterComponent;
import CVS.collections.ObjectListView;
import CVS.q.G.lookSettings.LookSettings;
import CVS.ui.renderers.RendererRegistry;
import CVS.util.SwingUtils2;
import CVS.workspace.FilterHeaderSettings;
import CVS.workspace.FilterHeaderVersionListener;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.util.function.Function;

import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import java.awt.Color;

public abstract class ActionTable extends SortableTable implements RecordListener {

	protected final ActionTableMouseListener mouseMotionListener;
	protected final ActionTableResizeListener resizeListener;
	protected final BotsTableModel model;
	private final RendererRegistry renderers;
	/**
	 * Comes from createStyleSource; onRecord sends it sort changes and getStyleHelper takes its
	 * FilterManager for the header.
	 */
	private final TableFilterComponent styleSource;

	
	public ActionTable(BotsTableModel model, RendererRegistry renderers) {
		super(model);
		this.model = model;
		this.renderers = renderers;
		this.mouseMotionListener = new ActionTableMouseListener(this);
		this.resizeListener = new ActionTableResizeListener(this);
		// createStyleSource runs while this constructor is still executing, so overrides must not
		// rely on their own subclass fields; HistoryTable passes this table on at that point.
		this.styleSource = createStyleSource();
		this.addComponentListener(resizeListener);
		this.addMouseMotionListener(mouseMotionListener);
		setUI(new ActionTableUI(this));
		setShowVerticalLines(false); 
		setGridColor(LookSettings.gridColor);
		setIntercellSpacing(new Dimension(0, 1));
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Registering itself is what makes onRecord receive this table's own sort records.
		this.addListener(this);
	}

	protected void onMouseEvent(MouseEvent e) {
	}

	protected void onAction(int row, String command) {
	}

	/**
	 * Returning false makes ActionTableMouseHandler pass the press on to BasicTableUI's default
	 * handling, so a subclass that keeps these defaults has no command buttons.
	 */
	protected boolean handleCellClick(String command, MouseEvent p) {
		return false;
	}

	@Override
	public void dispose() {
		// Repeated calls return here, so the model and renderers are released once.
		if (isDisposed()) {
			return;
		}
		this.model.dispose();
		this.renderers.release();
		this.removeComponentListener(resizeListener);
		this.removeMouseListener(mouseMotionListener);
		this.removeMouseMotionListener(mouseMotionListener);
		this.removeListener(this);
		super.dispose();
	}

	@Override
	public TableModel getModel() {
		// model is null only if this runs before the constructor assigns it, such as during
		// superclass construction; the superclass model is returned then.
		if (model == null) {
			return super.getModel();
		}
		return model;
	}

	protected abstract TableFilterComponent createStyleSource();

	public void registerHandler(FilterHeaderVersionListener listener, Function fn) {
		FilterHeaderSettings.getInstance()
		.createTableHeader(this,  getStyleHelper(), listener, fn);
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		// The renderer depends only on the column's model key, so all rows of a column share one
		// renderer; converting to the model index keeps the lookup right after columns are
		// dragged.
		int viewColumn = convertColumnIndexToModel(column);
		String columnKey = model.getColumnKey(viewColumn);
		TableCellRenderer renderer = renderers.getRenderer(columnKey);	
		return renderer;
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// renderers is still null if setFont runs before this constructor body; the early return
		// then skips the renderer, row-height and header updates.
		if (renderers == null) {
			return;
		}
		renderers.applyFont(font);
		//set row height depending on the font size
		int fontSize = font.getSize();
		setRowHeight((int) SwingUtils2.linearScale(35.0, 50.0, fontSize));
		Font headerFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
		getTableHeader().setFont(headerFont);
	}

	public void applyTheme(LookSettings theme) {
		renderers.applyTheme(theme);
		Color foreground = theme.getColor("foreground header");
		Color background = theme.getColor("background header");
		setBackground(theme.getColor("row background"));
		JTableHeader header = getTableHeader();
		header.setForeground(foreground);
		header.setBackground(background);
	}

	public void handleResize(ComponentEvent component) {
		int width = component.getComponent().getSize().width; 
		model.sortByColumn(width);
	}
 
	@Override
	public void onRecord(SortableTable rt) {
		// Only the first sort slot is forwarded; its column passes through
		// Translations.reverseTranslate before reaching the style source with its direction.
		String column = rt.getSlotColumn(ColumnSlot.FIRST);
		SortOrder3 direction = rt.getSlotOrder(ColumnSlot.FIRST);
		String name = Translations.reverseTranslate(column);
		styleSource.setSortOrder(name, direction);

	}


	public FilterManager getStyleHelper() {
		return styleSource.getFilterManager();
	}

	public void addFilter(ObjectListView p) {
		model.setRows(p);
		repaint();
	}

	public BotsTableModel getTableModel() {
		return model;
	}

	protected RendererRegistry getRenderers() {
		return renderers;
	}

}
