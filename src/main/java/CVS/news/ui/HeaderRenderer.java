/*
 * Renders table header cells as a vertical gradient with a sort-arrow icon.
 * getTableCellRendererComponent sets colours, font, text and icon for one column and remembers
 * that column, and paintComponent uses it to ask the hover handler which gradient to fill before
 * the label draws. For a HeadlinesTable, only the header whose value is "Timestamp" gets a
 * direction arrow, picked from isShowingEnd. Failures in either method are passed to ErrorReporter
 * instead of being thrown.
 */
package CVS.news.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

import CVS.ComponentsV2.ThemeColors;
import CVS.util.ErrorReporter;

/**
 * Header cell renderer
 */
public class HeaderRenderer extends DefaultTableCellRenderer {

	/**
	 * Direction codes for SortArrowIcon: 0 paints nothing but still takes 5x5 space, so labels
	 * stay aligned; 2 and 1 paint opposite triangles. These instances are static and shared by
	 * every renderer.
	 */
	public static final Icon noSortIcon = new SortArrowIcon(0);
	public static final Icon ascendingIcon = new SortArrowIcon(2);
	public static final Icon descendingIcon = new SortArrowIcon(1);

	private HeaderHoverHandler hs;
	/**
	 * Starts at -1 and is set on each configuration call; the header configures a cell and then
	 * paints it, so paintComponent sees the column being painted.
	 */
	private int sortedColumn = -1;

	/**
	 * @param jth - header the hover handler listens to
	 */
	public HeaderRenderer(JTableHeader jth) {
		// Text sits left of the icon and the pair is centered, so the arrow follows the label.
		setHorizontalTextPosition(SwingConstants.LEFT);
		setHorizontalAlignment(SwingConstants.CENTER);
		// Bottom and right one-pixel lines separate neighbouring cells and the header from the
		// rows.
		this.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, ThemeColors.BORDER_GRAY));

		// The handler listens on the header for the renderer's lifetime; call release() to detach
		// it.
		hs = new HeaderHoverHandler(this, jth);
	}

	/**
	 *Release objects
	 */
	public void release() {
		hs.release();
	}

	/**
	 * @see TableCellRenderer#getTableCellRendererComponent(JTable, Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		try {
			Icon icon = null;
			if (table instanceof HeadlinesTable) {
				HeadlinesTable headlinesTable = (HeadlinesTable) table;
				if (headlinesTable != null) {
					// true selects ascendingIcon (direction 2), false selects descendingIcon
					// (direction 1).
					boolean oes = headlinesTable.isShowingEnd();
					JTableHeader jth = headlinesTable.getTableHeader();
					if (jth != null) {
						setForeground(jth.getForeground());
						setBackground(jth.getBackground());
						setFont(jth.getFont());
					}
					String fld = value.toString();
					if (oes)
						icon = ascendingIcon;
					else
						icon = descendingIcon;
					if (fld.equals("Timestamp"))	setIcon(icon); else setIcon(noSortIcon);
				}
			}

			// Runs for every table and overrides the colours and font set above; a focused cell
			// takes the look-and-feel focus colours only when they are defined, otherwise the
			// header's own.
			if (table != null) {
				JTableHeader header = table.getTableHeader();
				if (header != null) {
					Color fg = null;
					Color bg = null;
					if (hasFocus) {
						fg = UIManager.getColor("TableHeader.focusCellForeground");
						bg = UIManager.getColor("TableHeader.focusCellBackground");
					}
					if (fg == null) fg = header.getForeground();
					if (bg == null) bg = header.getBackground();
					setForeground(fg);
					setBackground(bg);
					setFont(header.getFont());
				}
			}
			if (value == null)  setText("");
			else setText(value.toString());

			sortedColumn = column;
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "News - header renderer");
		}
		return this;
	}

	/**
	 * @see JComponent#paintComponent(java.awt.Graphics)
	 */
	@Override
	public void paintComponent(Graphics g) {
		try {
			int w = this.getWidth();
			int h = this.getHeight();
			Graphics2D graphics2D = (Graphics2D) g;
			GradientPaint paint = null;
			// Hovered: SELECTED_BG at the top to ACTIVE_BG at the bottom; otherwise LIGHT_GRAY_BG
			// to HOVER_BG, over the full cell.
			if (hs.isColumnHovered(sortedColumn))
				paint = new GradientPaint(0, 0, ThemeColors.SELECTED_BG, 0, h, ThemeColors.ACTIVE_BG, false);
			else
				paint = new GradientPaint(0, 0, ThemeColors.LIGHT_GRAY_BG, 0, h, ThemeColors.HOVER_BG, false);
			graphics2D.setPaint(paint);
			graphics2D.fill(new Rectangle(0, 0, w, h));
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "News paint header cell");
		}
		// Outside the try, so the label is still painted when the gradient fill fails.
		super.paintComponent(g);
	}

}
