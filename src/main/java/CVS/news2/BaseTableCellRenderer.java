package CVS.news2;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.IconLoader;
import CVS.q.s.a.cards.NewsModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Paints one news row of a card table: the wrapped title lines of a NewsModel in the bold cell
 * font, then its date line in the detail colour. Even and odd rows have their own colours, unread
 * (hot) stories get an accent bar, and pending (pinned) stories show the pin image.
 */
public class BaseTableCellRenderer extends JComponent implements TableCellRenderer {
	private static final int ACCENT_WIDTH = 3;

	protected Color normalBackground = Color.WHITE;
	protected Color altBackground = new Color(242, 242, 242);
	protected Color selectedBackground = new Color(184, 207, 229);
	protected Color selectedAltBackground = new Color(170, 196, 222);
	protected Color foreground = Color.BLACK;
	protected Color altForeground = Color.BLACK;
	protected Color detailForeground = Color.GRAY;
	protected Color altDetailForeground = Color.GRAY;
	protected Color hotBackground = new Color(230, 120, 0);
	protected Color hotForeground = Color.BLACK;

	/** Fonts of unselected and selected rows; cellStyle is the style the title lines take. */
	protected Font normalCell;
	protected Font selectedCell;
	protected int cellStyle = Font.BOLD;

	private int padding = 3;

	private NewsModel current;
	private boolean oddRow;
	private boolean hot;
	private Font paintFont;
	private Color paintForeground;
	private Color paintBackground;

	public BaseTableCellRenderer() {
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		normalCell = font;
		selectedCell = font;
		setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		current = value instanceof NewsModel ? (NewsModel) value : null;
		oddRow = row % 2 == 1;
		Color background;
		if (isSelected) {
			background = oddRow ? selectedAltBackground : selectedBackground;
		} else {
			background = oddRow ? altBackground : normalBackground;
		}
		// Stories not opened yet are the hot ones.
		boolean hotStory = current != null && !current.isOpened();
		applyStyle(isSelected ? selectedCell : normalCell, oddRow ? altForeground : foreground, background,
				cellStyle, hotStory);
		return this;
	}

	/**
	 * Sets what the next paint uses: the font (in the given style), text and background colours,
	 * and whether the row is a hot story.
	 */
	protected void applyStyle(Font font, Color textColor, Color background, int style, boolean hotStory) {
		paintFont = font == null ? getCellFont() : font.deriveFont(style);
		paintForeground = hotStory && hotForeground != null ? hotForeground : textColor;
		paintBackground = background;
		hot = hotStory;
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setColor(paintBackground);
		g2d.fillRect(0, 0, getWidth(), getHeight());
		if (hot && hotBackground != null) {
			g2d.setColor(hotBackground);
			g2d.fillRect(0, 0, ACCENT_WIDTH, getHeight());
		}
		if (current == null) {
			return;
		}
		List lines = current.getStrings();
		if (lines == null || lines.isEmpty()) {
			return;
		}
		Font titleFont = paintFont != null ? paintFont : getCellFont();
		Font detailFont = titleFont.deriveFont(Font.PLAIN);
		int x = padding + ACCENT_WIDTH;
		int y = padding;
		// The last line is the date; the ones before it are the wrapped title.
		for (int i = 0; i < lines.size(); i++) {
			boolean detail = i == lines.size() - 1;
			Font font = detail ? detailFont : titleFont;
			FontMetrics fm = g2d.getFontMetrics(font);
			g2d.setFont(font);
			g2d.setColor(detail ? (oddRow ? altDetailForeground : detailForeground) : paintForeground);
			g2d.drawString(String.valueOf(lines.get(i)), x, y + fm.getAscent());
			y += fm.getHeight();
		}
		if (current.isPending()) {
			ImageIcon pin = pinIcon();
			if (pin != null) {
				Rectangle r = getToggleBounds(new Rectangle(0, 0, getWidth(), getHeight()));
				drawImage(pin.getImage(), g2d, r.x, r.y);
			}
		}
	}

	protected void drawImage(Image image, Graphics2D g2d, int x, int y) {
		g2d.drawImage(image, x, y, null);
	}

	/**
	 * The area of a cell where the pin image sits and where a click toggles the pending state.
	 */
	public Rectangle getToggleBounds(Rectangle cell) {
		ImageIcon pin = pinIcon();
		int w = pin == null ? 16 : pin.getIconWidth();
		int h = pin == null ? 16 : pin.getIconHeight();
		return new Rectangle(cell.x + cell.width - padding - w, cell.y + padding, w, h);
	}

	private static ImageIcon pinIcon() {
		return IconLoader.loadIcon("Pin News");
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		if (font != null) {
			normalCell = font;
			selectedCell = font;
		}
	}

	/**
	 * The font the title lines are measured and drawn with: bold, as NewsModel.constructStrings
	 * measures them.
	 */
	public Font getCellFont() {
		Font font = normalCell != null ? normalCell : getFont();
		return font.deriveFont(cellStyle);
	}

	public void setCellPadding(int padding) {
		this.padding = padding;
	}

	public void setInsets(int insets) {
		setCellPadding(insets);
	}

	public int getCellPadding() {
		return padding;
	}

	public void setBackgrounds(Color even, Color odd) {
		normalBackground = even;
		altBackground = odd;
	}

	public void setRowBackgrounds(Color even, Color odd) {
		setBackgrounds(even, odd);
	}

	public void setForegrounds(Color even, Color odd) {
		foreground = even;
		altForeground = odd;
	}

	public void setRowForegrounds(Color even, Color odd) {
		setForegrounds(even, odd);
	}

	public void setDetailForegrounds(Color even, Color odd) {
		detailForeground = even;
		altDetailForeground = odd;
	}

	public void setHotStoryColors(Color accent, Color text) {
		hotBackground = accent;
		hotForeground = text;
	}

	public void release() {
		current = null;
	}
}
