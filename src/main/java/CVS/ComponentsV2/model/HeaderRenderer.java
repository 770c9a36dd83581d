/*
 * Renders every header cell of a SortableTable with one reused label. Colors and font come from
 * the header, or from the UIManager focus colors, and the foreground is adjusted when it is too
 * close to the background. A sort arrow is added from the table's SortModel. Mouse motion on the
 * header updates hoveredColumn, and each render call compares its own column with it to set
 * hovered. paintComponent then fills a gradient chosen by that flag before the text and icon are
 * drawn.
 */
package CVS.ComponentsV2.model;

import CVS.ComponentsV2.ColumnSlot;
import CVS.ComponentsV2.SortOrder3;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.ThemeColors;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * 表头渲染器：
 * - 支持悬停高亮（渐变背景）
 * - 绘制升/降序图标与层级（SortArrowIcon）
 */
public class HeaderRenderer extends DefaultTableCellRenderer implements MouseListener, MouseMotionListener
{
	private SortModel sortModel;
	private boolean gradientEnabled = true;
	private SortableTable table;

	/**
	 * Registers this renderer as mouse and motion listener on the table's header when one exists;
	 * uninstall removes both again.
	 */
	public HeaderRenderer(SortableTable table)
	{
		this.table = table;
		this.sortModel = table.getSortModel();
		this.setHorizontalTextPosition(JLabel.LEADING);
		this.setHorizontalAlignment(SwingConstants.CENTER);
		Border centerBorder = BorderFactory.createMatteBorder(0, 0, 1, 1, ThemeColors.BORDER_GRAY);
		this.setBorder(centerBorder);

		JTableHeader header = table.getTableHeader();
		if (header != null) {
			header.addMouseListener(this);
			header.addMouseMotionListener(this);
		}
	}

	public void uninstall()
	{
		// The null check makes a second uninstall call do nothing.
		if (table != null) {
			JTableHeader header = table.getTableHeader();
			if (header != null) {
				header.removeMouseListener(this);
				header.removeMouseMotionListener(this);
			}

			table = null;
		}
	}

	public Icon createSortIcon(String identifier)
	{
		// Returns null when the renderer is disabled or the identifier is empty; otherwise an icon
		// is always built, and SortArrowIcon draws nothing for orders other than ascending or
		// descending.
		if (!isEnabled()) return null;
		if (identifier == null || identifier.length() == 0) return null;
		SortOrder3 order = sortModel.getOrder(identifier);
		ColumnSlot slot = sortModel.getColumnPosition(identifier);
		return new SortArrowIcon(this, order, slot);
	}

	public void setGradientEnabled(boolean flag)
	{
		gradientEnabled = flag;
	}

	public boolean isGradientEnabled()
	{
		return (gradientEnabled);
	}

	/**
	 * -1 means no column is hovered; hovered is recomputed for each cell as it is rendered.
	 */
	private int hoveredColumn = -1;
	private boolean hovered = false;

	@Override
	public Component getTableCellRendererComponent(JTable aTable, Object value,
		boolean isSelected, boolean hasFocus, int row, int column)
	{
		Icon icon = null;
		if (aTable != null) {
			JTableHeader header = aTable.getTableHeader();
			if (header != null) {
				Color fgColor = null;
				Color bgColor = null;
				if (hasFocus) {
					//there aren't selected columns
					fgColor = UIManager.getColor("TableHeader.focusCellForeground");
					bgColor = UIManager.getColor("TableHeader.focusCellBackground");
				}
				// Without focus, or when UIManager has no focus colors, both colors fall back to
				// the header's own.
				if (fgColor == null) {
					fgColor = header.getForeground();
				}
				if (bgColor == null) {
					bgColor = header.getBackground();
				}
				if (ColorUtil.isSimilar(bgColor, fgColor)) {
					//fix foreground color
					fgColor = contrastingColor(bgColor, fgColor);
				}
				setForeground(fgColor);
				setBackground(bgColor);
				setFont(header.getFont());
			}
			setHorizontalTextPosition(LEADING);
			setHorizontalAlignment(CENTER);
			if (sortModel.isEnabled()) {
				icon = createSortIcon(header.getColumnModel().getColumn(column).getIdentifier().toString());
			}
		}
		setText((value == null) ? "" : value.toString());
		setIcon(icon);
		// The column >= 0 test stops a cell rendered with column -1 from matching the -1 no-hover
		// value.
		hovered = (column >= 0) && (column == hoveredColumn);
		return this;
	}

	/**
	 * Repeatedly lightens the foreground on a dark background, or darkens it on a light one, until
	 * ColorUtil no longer rates the pair as similar.
	 */
	private Color contrastingColor(Color bg, Color fg)
	{
		while (ColorUtil.isSimilar(bg, fg)) {
			if (ColorUtil.isDark(bg)) {
				fg = ColorUtil.lighter(fg);
			} else {
				fg = ColorUtil.darker(fg);
			}
		}
		return fg;
	}

	//performance
	private GradientPaint normalPaint = null;
	/**
	 * The gradients and the rectangle are cached between paints; a gradient is only replaced when
	 * the component height changes.
	 */
	private GradientPaint hoveredPaint = null;
	private Rectangle headerBounds = null;

	@Override
	public void paintComponent(Graphics g)
	{
		if (isGradientEnabled()) {
			int w = getWidth();
			int h = getHeight();
			Graphics2D g2 = (Graphics2D) g;
			GradientPaint paint = null;
			if (hovered == false) {
				// The cached gradient spans y 0 to the height it was built for; if the header was
				// 18 pixels high and is now 22, the span no longer matches and a new gradient is
				// built.
				if (normalPaint == null ||
					Double.compare(normalPaint.getPoint2().getY() - normalPaint.getPoint1().getY(), getHeight()) != 0) //check that the gradient not expired
				{
					normalPaint = new GradientPaint(0, 0, ThemeColors.LIGHT_GRAY_BG, 0, getHeight(), ThemeColors.HOVER_BG, false);
				}
				paint = normalPaint;
				g2.setPaint(paint);
			} else {
				if (hoveredPaint == null ||
					Double.compare(hoveredPaint.getPoint2().getY() - hoveredPaint.getPoint1().getY(), getHeight()) != 0) //check that the gradient not expired
				{
					hoveredPaint = new GradientPaint(0, 0, ThemeColors.SELECTED_BG, 0, getHeight(), ThemeColors.ACTIVE_BG, false);
				}
				paint = hoveredPaint;
				g2.setPaint(paint);
			}
			if (headerBounds == null) {
				headerBounds = new Rectangle(0, 0, w, h);
			} else {
				headerBounds.setBounds(0, 0, w, h);
			}
			g2.fill(headerBounds);
		}
		// Runs after the fill so the label text and icon are drawn on top of the gradient.
		super.paintComponent(g);
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{
		int prevColumn = hoveredColumn;
		hoveredColumn = table.getTableHeader().columnAtPoint(e.getPoint());
		// Repainting only when the column under the pointer changes avoids a header repaint on
		// every pixel of movement.
		if (prevColumn != hoveredColumn) {
			table.getTableHeader().repaint();
		}
	}

	@Override
	public void mouseMoved(MouseEvent e)
	{
		int prevColumn = hoveredColumn;
		hoveredColumn = table.getTableHeader().columnAtPoint(e.getPoint());
		if (prevColumn != hoveredColumn) {
			table.getTableHeader().repaint();
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) { }
	@Override
	public void mousePressed(MouseEvent e) { }
	@Override
	public void mouseReleased(MouseEvent e) { }
	@Override
	public void mouseEntered(MouseEvent e) { }

	@Override
	public void mouseExited(MouseEvent e)
	{
		int prevColumn = hoveredColumn;
		// Leaving the header clears the hover, so no column keeps the highlight.
		hoveredColumn = -1;
		if (prevColumn != hoveredColumn) {
			table.getTableHeader().repaint();
		}
	}

	@Override
	public Dimension getPreferredSize()
	{
		Dimension dim = super.getPreferredSize();
		// Keeps the header at least 18 pixels tall; a preferred height of 15 becomes 18.
		dim.height = Math.max(dim.height, 18);
		return (dim);
	}
}
