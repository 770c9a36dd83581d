/*
 * Controls a column header table by building its sort header renderer through the supplied
 * function, attaching a mouse listener to that renderer and receiving the clicks the listener
 * forwards. A left click inside the filter area of an active column opens a filter popup under
 * that column. Any other left click moves the column's sort order one step through unsorted,
 * ascending and descending. While a filter popup is visible its column index is set on the
 * renderer, and it is reset to -1 when the popup hides or is cancelled. Fonts and colours go to
 * the renderer, filter and menu settings go to the popup factory, and release detaches the
 * listener and resets both.
 */
package CVS.table.filter.header;

import CVS.ComponentsV2.SortOrder3;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.model.SortModel;
import CVS.filter.header.ColumnClickListener;
import ui.filter.popup.FilterPopup;
import CVS.filter.ui.ColumnFilterPanelFactory;
import CVS.G.f.b.b.exchange.FilterFactory;
import ui.table.header.ColumnHeaderTable;
import ui.table.header.FontAwareBase;
import ui.sortheader.SortHeaderRenderer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableCellRenderer;

/**
 * class that manages the behavior of the column header.
 */

public class ColumnHeaderController extends FontAwareBase implements ColumnClickListener, PopupMenuListener {

	/**
	 * toggleSortOrder steps through this list in order, and after DESCENDING it wraps back to
	 * UNSORTED.
	 */
	private static final List SORT_CYCLE = Arrays.asList(SortOrder3.UNSORTED, SortOrder3.ASCENDING,
			SortOrder3.DESCENDING);

	private final ColumnHeaderTable table;
	private final SortHeaderRenderer headerRenderer;
	private final ColumnFilterPanelFactory popupMenus;
	private final HeaderMouseListener mouseHandler;

	/**
	 * A ready-made value for the constructor's function argument; it casts its input because the
	 * raw Function hands it an Object.
	 */
	public static final Function	RENDERER_FACTORY	= headerTable -> new SortHeaderRenderer((ColumnHeaderTable) headerTable);

	/**
	 * The function must return a SortHeaderRenderer for the table, because its result is cast and
	 * stored as one. The listener is given this controller as its handler, so the clicks it
	 * forwards arrive in handleClick.
	 */
	public ColumnHeaderController(ColumnHeaderTable table, Function function) {
		this.table = table;
		headerRenderer = ((Function<ColumnHeaderTable, SortHeaderRenderer>) function).apply(table);
		popupMenus = new ColumnFilterPanelFactory(table);
		mouseHandler = new HeaderMouseListener(table, headerRenderer);
		headerRenderer.addMouseListener(mouseHandler);
		headerRenderer.addMouseMotionListener(mouseHandler);
		mouseHandler.setHandler(this);
	}
	
	@Override
	public void release() {
		// A second call returns here, so the listeners are removed and the renderer and factory
		// reset only once.
		if (isReleased2()) {
			return;
		}
		headerRenderer.removeMouseListener(mouseHandler);
		headerRenderer.removeMouseMotionListener(mouseHandler);
		headerRenderer.reset();
		popupMenus.release();

		super.release();
	}

	@Override
	public void handleClick(int column, MouseEvent event) {

		if (!SwingUtilities.isLeftMouseButton(event)) {
			return;
		}

		Rectangle bounds = table.getHeaderRect(column).getBounds();

		// A click in the filter area of an inactive column is not ignored; it falls through to the
		// sort toggle.
		if (table.isColumnActive(column) && headerRenderer.hitsFilter(bounds, event)) {
			showFilterMenu(column);
		} else {
			toggleSortOrder(column);
		}
	}

	private void showFilterMenu(int column) {
		FilterPopup popup = popupMenus.createColumnFilter(column);
		// The factory may return no popup for a column, and then nothing is shown.
		if (popup == null) {
			return;
		}
		// Registering as listener lets the popup's show and hide events mark and clear its column
		// on the renderer.
		popup.addPopupMenuListener(this);
		int offset = getColumnOffset(column);
		popup.show(table, offset, table.getHeight());
	}

	/**
	 * Sums the widths of all columns left of the given one; for example, widths 80, 120 and 60
	 * give an offset of 200 for column 2, and column 0 always gives 0.
	 */
	private int getColumnOffset(int column) {
		int offset = 0;
		for (int col = 0; col < column; col++) {
			offset += table.getModel().getColumnModel().getColumn(col).getWidth();
		}
		return offset;
	}

	private void toggleSortOrder(int column) {
		SortableTable sortable = table.getModel();
		String columnId = sortable.getColumnIdentifier(column);

		SortModel sortModel = sortable.getSortModel();
		// Columns that the sort model does not allow are left unchanged and not repainted.
		if (!sortModel.isAllowed(columnId)) {
			return;
		}

		SortOrder3 current = sortModel.getOrder(columnId);
		// indexOf gives -1 for an order not in the cycle, so the next index becomes 0 and the
		// column goes to UNSORTED; ASCENDING at index 1 goes to 2 (DESCENDING), and DESCENDING at
		// index 2 reaches size - 1 and wraps to 0.
		int indexOf = SORT_CYCLE.indexOf(current);
		int nextIndex = (indexOf >= SORT_CYCLE.size() - 1) ? 0 : indexOf + 1;
		SortOrder3 next = (SortOrder3) SORT_CYCLE.get(nextIndex);

		// Clearing every key first means only the clicked column stays sorted, and any other
		// column loses its order.
		sortModel.clearKeys();
		sortModel.sortBy(columnId, next);
		// The listeners are notified only after the new order is stored, so they see the updated
		// sort.
		sortable.refreshListeners();

		table.repaint();
	}

	
	/**
	 * Passes the column name and rule text unchanged to the renderer's updateSort; synchronized on
	 * this controller.
	 */
	public synchronized void setFilterValue(String columnName, String rule) {
		headerRenderer.updateSort(columnName, rule);
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		if ((e.getSource() instanceof FilterPopup)) {
			// The popup's own index marks which column is drawn as having its filter open.
			headerRenderer.setSortColumn(((FilterPopup) e.getSource()).getIndex());
			table.repaint();
		}
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		if ((e.getSource() instanceof FilterPopup)) {
			// -1 means no column, so the mark is removed once the popup hides.
			headerRenderer.setSortColumn(-1);
			table.repaint();
		}
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
		if ((e.getSource() instanceof FilterPopup)) {
			// A cancelled popup clears the mark the same way as a hidden one.
			headerRenderer.setSortColumn(-1);
			table.repaint();
		}
	}

	@Override
	public void applyFont(Font font) {
		super.applyFont(font);
		// headerRenderer is still null if this runs before the constructor has assigned it, so the
		// font is then only passed to the base class.
		if (headerRenderer == null) {
			return;
		}
		headerRenderer.setFont(font);
	}

	/**
	 * These setters hand their argument straight to the popup factory without checking it.
	 */
	public void addFilterRule(FilterFactory rule) {
		popupMenus.setFilterSource(rule);
	}
	public void addMenuItems(Map items) {
		popupMenus.setOverrideTypes(items);
	}
	public void replaceMenuItems(Map items) {
		popupMenus.setValueLists(items);
	}
	public void removeMenuItems(Map items) {
		popupMenus.setDefaultValues(items);
	}
	public TableCellRenderer getHeaderRenderer() {
		return headerRenderer;
	}
	/**
	 * Uses the same filter area test that handleClick uses to choose between the popup and the
	 * sort toggle.
	 */
	public boolean isInSortArea(Rectangle r, MouseEvent event) {
		return headerRenderer.hitsFilter(r, event);
	}
	public void setHeaderBackground(Color background) {
		headerRenderer.setBackground(background);
	}
	public void setHeaderForeground(Color foreground) {
		headerRenderer.setForeground(foreground);
	}

}
