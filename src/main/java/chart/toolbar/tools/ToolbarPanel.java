package chart.toolbar.tools;

import CVS.ComponentsV2.FallbackFont;
import CVS.IconLoader;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.chart.arrow.ChartToolItem;
import CVS.chart.arrow.ChartToolsListModel;
import CVS.chart.arrow.ToolPadElement;
import CVS.chart.toolbar.pad.PadAppearance;
import CVS.charts.tools.ChartToolsManager;
import CVS.charts.tools.ToolCategory;
import CVS.q.c.d.c.tooltip.TooltipController;
import CVS.q.c.d.c.tooltip.TooltipSource;
import CVS.q.c.layout.ChartHost;
import CVS.q.c.layout.TextPainter;
import CVS.util.ErrorReporter;
import CVS.util.ImageTools;
import CVS.util.SwingUtils2;
import chart.toolbar.FavoritesStarRenderer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;

/**
 * Tools panel of the chart tools toolbar: lists the tools of the selected category under a header
 * with the category name. A click on a tool selects it in the list model, a click on its star adds
 * it to or removes it from the favorites. Rows that do not fit the available height go to further
 * columns.
 */
public class ToolbarPanel extends ToolPadElement
{
	private final ChartToolsListModel model;
	private TooltipController tooltips;
	private ChartHost host;
	private final ObjectList<ToolRow> rows = new ObjectList<>(8);

	private String title;
	private final Rectangle headerBounds = new Rectangle();
	private int maxHeight = Integer.MAX_VALUE;
	private int rowsPerColumn = 1;

	private Font font;
	private Font titleFont;
	private int padding;
	private int rowHeight;
	private int iconSize;
	private int columnWidth;

	private boolean pressed;

	public ToolbarPanel(ChartToolsListModel model, TooltipController tooltips, PadAppearance appearance)
	{
		super(appearance);
		this.model = model;
		this.tooltips = tooltips;
	}

	public void setHost(ChartHost host)
	{
		this.host = host;
	}

	@Override
	public void release()
	{
		if (isReleased2())
			return;

		clearRows();
		rows.release();
		tooltips = null;
		host = null;
		super.release();
	}

	/**
	 * True while the pointer is over the shown panel.
	 */
	public boolean isActive()
	{
		return isEnabled() && isHovered();
	}

	/**
	 * Reads the tools of the model's current category again; the panel is enabled only when there
	 * are tools to show.
	 */
	public void rebuild()
	{
		clearRows();

		ToolCategory category = model.getCurrentChart();
		title = category != null ? category.getName() : null;

		ObjectListView items = model.getCurrentItems();
		if (items != null)
		{
			for (ChartToolItem item : (Iterable<ChartToolItem>) items)
			{
				if (item == null)
					continue;
				ToolRow row = new ToolRow(item);
				rows.add(row);
				tooltips.addSource(row);
			}
		}
		setEnabled(rows.size() > 0);
		updateSizes();
	}

	private void clearRows()
	{
		for (ToolRow row : rows)
		{
			if (tooltips != null)
				tooltips.removeSource(row);
		}
		rows.clear();
	}

	/**
	 * Recomputes fonts, row metrics and icons from the pad appearance.
	 */
	public void updateSizes()
	{
		PadAppearance appearance = getChartModel();
		if (appearance == null)
			return;

		font = appearance.getBaseFont();
		titleFont = appearance.getTitleFont();
		FontMetrics fm = FallbackFont.getMetrics(font);
		FontMetrics tfm = FallbackFont.getMetrics(titleFont);

		padding = (int) SwingUtils2.linearScale(4.0, 8.0, font.getSize());
		rowHeight = Math.max(fm.getHeight(), 16) + padding;
		iconSize = rowHeight - padding;

		headerBounds.height = tfm.getHeight() + padding * 2;
		headerBounds.width = (title == null ? 0 : tfm.stringWidth(title)) + padding * 2;

		// A row is the icon, the title and the star, each with one padding before it and one after
		// the star.
		int width = 0;
		Color fg = appearance.getToolButtonFgColor();
		for (ToolRow row : rows)
		{
			row.loadIcons(iconSize, fg);
			String text = row.item.getTitle();
			int textWidth = text == null ? 0 : fm.stringWidth(text);
			width = Math.max(width, padding * 4 + iconSize * 2 + textWidth);
		}
		columnWidth = width;
	}

	public int getHeaderHeight()
	{
		return headerBounds.height;
	}

	/**
	 * The height the panel may take: further rows go to a new column.
	 */
	@Override
	public void setHeight(int height)
	{
		maxHeight = height;
	}

	/**
	 * Sizes the panel to its rows within the available height and places them.
	 */
	public void updateLayout()
	{
		int count = rows.size();
		if (count == 0 || rowHeight <= 0)
		{
			setSize(0, 0);
			return;
		}

		int available = maxHeight - headerBounds.height - padding;
		rowsPerColumn = Math.max(1, Math.min(count, available / rowHeight));
		int columns = (count + rowsPerColumn - 1) / rowsPerColumn;

		int width = Math.max(columns * columnWidth, headerBounds.width);
		int height = headerBounds.height + rowsPerColumn * rowHeight + padding;
		setSize(width, height);
		placeRows();
	}

	@Override
	public void setLocation(int x, int y)
	{
		super.setLocation(x, y);
		placeRows();
	}

	private void placeRows()
	{
		Rectangle bounds = getBounds();
		if (bounds == null)
			return;

		headerBounds.setLocation(bounds.x, bounds.y);
		int top = bounds.y + headerBounds.height;
		int index = 0;
		for (ToolRow row : rows)
		{
			int column = index / rowsPerColumn;
			int line = index % rowsPerColumn;
			row.bounds.setBounds(bounds.x + column * columnWidth, top + line * rowHeight, columnWidth, rowHeight);
			row.star.setBounds(row.bounds.x + columnWidth - padding - iconSize,
					row.bounds.y + (rowHeight - iconSize) / 2, iconSize, iconSize);
			index++;
		}
	}

	public void paint(Graphics2D g)
	{
		PadAppearance appearance = getChartModel();
		if (!isEnabled() || appearance == null)
			return;

		Graphics2D g2 = (Graphics2D) g.create();
		try
		{
			Rectangle bounds = getBounds();
			Color background = appearance.getBackgroundColor();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setPaint(background);
			g2.fillRoundRect(bounds.x, bounds.y, bounds.width, bounds.height, 6, 6);
			g2.setPaint(appearance.getBorderColor());
			g2.drawRoundRect(bounds.x, bounds.y, bounds.width, bounds.height, 6, 6);

			FontMetrics tfm = FallbackFont.getMetrics(titleFont);
			if (title != null)
				TextPainter.drawText(g2, title, headerBounds.x + padding, headerBounds.y + padding + tfm.getAscent(),
						appearance.getHeaderFgColor(), background, titleFont);
			int line = headerBounds.y + headerBounds.height - 1;
			g2.drawLine(bounds.x + 1, line, bounds.x + bounds.width - 1, line);

			FontMetrics fm = FallbackFont.getMetrics(font);
			Color fg = appearance.getToolButtonFgColor();
			for (ToolRow row : rows)
			{
				Rectangle r = row.bounds;
				Color rowColor = null;
				if (row.item.isSelected())
					rowColor = row.hovered ? appearance.getToolButtonToggledMouseOverColor() : appearance.getToolButtonToggleColor();
				else if (row.hovered)
					rowColor = appearance.getToolButtonMouseOverColor();
				if (rowColor != null)
				{
					g2.setPaint(rowColor);
					g2.fillRoundRect(r.x + 1, r.y, r.width - 2, r.height, 6, 6);
				}

				int x = r.x + padding;
				if (row.icon != null)
					g2.drawImage(row.icon.getImage(), x, r.y + (r.height - row.icon.getIconHeight()) / 2, null);
				x += iconSize + padding;

				String text = row.item.getTitle();
				if (text != null)
					TextPainter.drawText(g2, text, x, r.y + (r.height - fm.getHeight()) / 2 + fm.getAscent(), fg,
							rowColor != null ? rowColor : background, font);

				Graphics2D gs = (Graphics2D) g2.create();
				gs.translate(row.star.x, row.star.y);
				boolean favorite = ChartToolsManager.getInstance().isFavorite(row.item.getId());
				if (favorite != row.favorite)
				{
					// setFilled reloads the star icons, so it runs only on a change.
					row.favorite = favorite;
					row.starRenderer.setFilled(favorite);
				}
				row.starRenderer.paint(gs);
				gs.dispose();
			}
		}
		finally
		{
			g2.dispose();
		}
	}

	/**
	 * Updates the hover state of the panel, its rows and stars.
	 *
	 * @return true when any of them changed, so the chart is to be repainted
	 */
	@Override
	public boolean updateHover(int x, int y)
	{
		boolean before = isHovered();
		boolean inside = super.updateHover(x, y);
		boolean changed = before != inside;
		for (ToolRow row : rows)
		{
			boolean hovered = inside && row.bounds.contains(x, y);
			boolean overStar = hovered && row.star.contains(x, y);
			changed |= hovered != row.hovered || overStar != row.starHovered;
			row.hovered = hovered;
			row.starHovered = overStar;
			row.starRenderer.setHovered(overStar);
		}
		return changed;
	}

	/**
	 * A press inside the panel is kept, so the drags that follow it stay with the panel.
	 */
	@Override
	public boolean updatePressed(int x, int y)
	{
		pressed = super.updatePressed(x, y);
		return pressed;
	}

	/**
	 * A click on a star toggles the tool's favorite state, a click elsewhere on a row selects the
	 * tool.
	 *
	 * @return true when the click was inside the panel
	 */
	public boolean handleClick(int x, int y)
	{
		if (!isHit(x, y))
			return false;

		for (ToolRow row : rows)
		{
			if (!row.bounds.contains(x, y))
				continue;
			try
			{
				if (row.star.contains(x, y))
					model.toggleFavorite(row.item.getId());
				else
					model.selectChartTool(row.item.getId());
			}
			catch (Throwable t)
			{
				ErrorReporter.report(t, getClass(), "Chart tools panel - click on a tool");
			}
			break;
		}
		if (host != null)
			host.refresh();
		return true;
	}

	/**
	 * Drags that began with a press in the panel are consumed by it.
	 */
	public boolean handleMove(int x, int y)
	{
		return pressed && isEnabled();
	}

	/**
	 * One tool of the panel; it gives the tool's description as tooltip.
	 */
	private static final class ToolRow implements TooltipSource
	{
		private final ChartToolItem item;
		private final Rectangle bounds = new Rectangle();
		private final Rectangle star = new Rectangle();
		private final FavoritesStarRenderer starRenderer = new FavoritesStarRenderer();
		private ImageIcon icon;
		private boolean hovered;
		private boolean starHovered;
		private boolean favorite;

		ToolRow(ChartToolItem item)
		{
			this.item = item;
		}

		void loadIcons(int size, Color color)
		{
			starRenderer.setSize(size);
			icon = null;
			// Icons under 16 pixels use the small artwork, larger ones the large artwork.
			String path = size < 16 ? item.getIcon() : item.getTooltip();
			if (path == null)
				return;
			try
			{
				icon = ImageTools.colorizeIcon(IconLoader.loadIconSized(path, size, size), color);
			}
			catch (Throwable t)
			{
				ErrorReporter.report(t, getClass(), "Chart tools panel - load tool icon");
			}
		}

		@Override
		public String textAt(int x, int y)
		{
			return star.contains(x, y) ? null : item.getDescription();
		}

		@Override
		public boolean hitTest(int x, int y)
		{
			return bounds.contains(x, y);
		}
	}
}
