/*
 * Paints the cells of the spread matrix tables, turning each quote-model cell into a background,
 * foreground, border, font and one or two lines of text. The renderer is one shared instance.
 * getTableCellRendererComponent runs first for each cell: it resets the per-cell fields, asks the
 * QuoteTableModel what kind of cell it is, and stores colours, border, alignment and cached text.
 * paintComponent then reads that state. When a second value was cached it fills the cell itself
 * and calls paintPrimaryText then paintSecondaryText; otherwise it draws the single text through
 * the TextRenderer chosen for the cell's contract. refreshFromContext reloads colours and font
 * styles from the settings.
 */
package CVS.chart.ui2;

import CVS.IconLoader;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.mimevo.SpreadMatrixManager;
import CVS.text.EmphasisManager;
import CVS.text.TextRenderer;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.ComponentsV2.dnd.ContractTable;
import CVS.util.ErrorReporter;
import mimevo.loader.ContractCell;
import app.quote.table.QuoteTableModel;
import app.quote.table.ValueListTableModel;
import app.quote.table.TrailingColumnTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer for the spread matrix tables. Paints cell information into tables.
 */
public class OptionCellRenderer extends DefaultTableCellRenderer
{
	/**
	 * These hold default colours until refreshFromContext runs. Afterwards the green, pink, plain
	 * and blue fields hold the bid, ask, volume and last colours from the settings, whatever their
	 * names say.
	 */
	private Color greenBackground = new Color(215, 228, 189);
	private Color pinkBackground = new Color(230, 185, 184);
	private Color plainBackground = new Color(255, 255, 255);
	private Color blueBackground = new Color(220, 230, 242);
	private Color defaultBackground = Color.WHITE;
	private Color greenForeground = Color.BLACK;
	private Color pinkForeground = Color.BLACK;
	private Color plainForeground = Color.BLACK;
	private Color blueForeground = Color.BLACK;
	private Color positionForeground = Color.BLACK;
	private Color highlightBackground = Color.YELLOW;
	private Color inactiveBackground = Color.ORANGE;

	/**
	 * Each of the four two-sided borders draws a 1-pixel black line on one vertical edge and on
	 * either the top or the bottom edge only, with 1 pixel of inner padding. The four quote cell
	 * kinds each get a different combination.
	 */
	private Border leftBorder = BorderFactory.createCompoundBorder(
		BorderFactory.createMatteBorder(1, 1, 0, 0, Color.BLACK),
		BorderFactory.createEmptyBorder(1, 1, 1, 1)
	);
	private Border rightBorder = BorderFactory.createCompoundBorder(
		BorderFactory.createMatteBorder(1, 0, 0, 1, Color.BLACK),
		BorderFactory.createEmptyBorder(1, 1, 1, 1)
	);
	private Border bottomLeftBorder = BorderFactory.createCompoundBorder(
		BorderFactory.createMatteBorder(0, 1, 1, 0, Color.BLACK),
		BorderFactory.createEmptyBorder(1, 1, 1, 1)
	);
	private Border bottomRightBorder = BorderFactory.createCompoundBorder(
		BorderFactory.createMatteBorder(0, 0, 1, 1, Color.BLACK),
		BorderFactory.createEmptyBorder(1, 1, 1, 1)
	);
	/**
	 * Label cells are outlined on all four sides with no padding.
	 */
	private Border fullBorder = BorderFactory.createMatteBorder(1, 1, 1, 1, Color.BLACK);

	/**
	 * Supplies fonts, settings, the selected row and column, and client settings, both while a
	 * cell is being configured and while it is painted.
	 */
	private SpreadMatrixManager context;

	/**
	 * These per-cell values are written by getTableCellRendererComponent and setValues and read
	 * only by the paint methods, so they describe whichever cell was configured last.
	 */
	private String primaryText;
	private String secondaryText;
	private boolean twoLine;
	private boolean hasSecondary;
	private ImageIcon orderIcon;

	/**
	 * Selection is honoured only while a ContractTable has a drag active, or for any other kind of
	 * table.
	 */
	private boolean selectedRow;
	/**
	 * Read once from the look and feel at construction, so a later look-and-feel change is not
	 * picked up.
	 */
	private Color selectionColor = UIManager.getDefaults().getColor("Table.selectionBackground");
	
	/**
	 * A scratch rectangle reused by paintPrimaryText and paintSecondaryText, which overwrite all
	 * four of its fields before each drawTextInFont call.
	 */
	private Rectangle textBounds;

	/**
	 * The price symbol of the cell's contract, or '\0' when the cell has none. It is passed to
	 * every drawTextInFont call.
	 */
	private char alignment;
	/**
	 * The contract of the last non-empty quote cell. It is not cleared for empty cells or for
	 * other table models, so in those cases it keeps the previous cell's contract for the renderer
	 * lookup in paintComponent.
	 */
	private Contract cellInfo;

    /**
     * Re-reads colours and font styles from the settings.
     */
	public void refreshFromContext()
	{
	    // A failure anywhere in the settings is reported, and the remaining assignments are
	    // skipped. Fields assigned before the failure keep their new values.
	    try
	    {
		this.greenBackground = context.getSettings().getBidBackground();
		this.pinkBackground = context.getSettings().getAskBackground();
		this.plainBackground = context.getSettings().getVolumeBackground();
		this.blueBackground = context.getSettings().getLastBackground();
		this.defaultBackground = context.getSettings().getMonthsBackground();
		this.greenForeground = context.getSettings().getBidForeground();
		this.pinkForeground = context.getSettings().getAskForeground();
		this.plainForeground = context.getSettings().getVolumeForeground();
		this.blueForeground = context.getSettings().getLastForeground();
		this.positionForeground = context.getSettings().getMonthsForeground();
		this.highlightBackground = context.getSettings().getRulerHighlight();
		this.inactiveBackground = context.getSettings().getDeathSpace();
		
		// Font.ITALIC in these styles makes the paint methods draw a line under the text by hand.
		primaryFontStyle= context.getSettings().getExchangeTradedFontStyle();
		secondaryFontStyle= context.getSettings().getArithmeticalFontStyle();
	    } catch (Throwable ex)
	    {
	        ErrorReporter.report(ex, getClass(), "SM - update from context");
	    }
	}

	/**
	 * The context must be non-null, because its base font is read here.
	 */
	public OptionCellRenderer(SpreadMatrixManager context)
	{
		super();
		// Opaque so that the default renderer fills the background.
		setOpaque(true);
		this.context = context;
		this.textBounds = new Rectangle();

		setFont(context.getBaseFont());
	}

	/**
	 * Configures the shared renderer for one cell. The returned component is this renderer itself,
	 * as set up by the superclass and then adjusted below.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table,
		Object value,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int column)
	{
		JComponent component =
			(JComponent) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Opacity is restored on each cell because the two-text branch of paintComponent turns it
		// off after painting.
		setOpaque(true);
		// These flags must be reset for every cell. Otherwise a calculated label cell would leave
		// two-line mode and its icon set on the next cell rendered.
		twoLine = false;
		hasSecondary = false;
		orderIcon = null;
		if (table instanceof ContractTable)
		{
			if (((ContractTable) table).isDragActive())
			{
				selectedRow = isSelected;
			} else
			{
				// For ContractTable, selection is painted only during a drag.
				selectedRow = false; // disable selection highlighting
			}
		} else
		{
			selectedRow = isSelected;
		}
		// Tables with any other model get only the superclass setup plus the reset flags.
		if (table.getModel() instanceof QuoteTableModel
		)
		{
			QuoteTableModel quBook = (QuoteTableModel) table.getModel();
			// Empty cells show the inactive colour with no text and no border.
			if (quBook.isEmptyCell(row, column))
			{
				setBackground(inactiveBackground);
				setText("");
				setBorder(null);
			} else
			{
				ContractCell cell = quBook.getEntryAt(row, column);
				cellInfo = cell.getContract();
				if (cellInfo != null)
				{
					alignment = cellInfo.getPriceSymbol();
				} else
				{
					alignment = '\0';
				}
				// A non-null edit value becomes the second text line. The hasSecondary flag makes
				// paintComponent take the two-text path.
				Object tooltip = quBook.getEditValue(row, column);
				if (tooltip != null)
				{
					hasSecondary = true;
					setValues(value, tooltip);
				} else
				{
					hasSecondary = false;
					setValue(value);
				}
				// The base font is set again for every cell because label cells switch to bold.
				// paintComponent tells label cells apart by font identity.
				setFont(context.getBaseFont());
				// These checks are tested in order and the first match wins, so a cell that
				// matches several kinds is styled as the earliest one.
				if (quBook.isBidPriceCell(row, column))
				{
					setBackground(pinkBackground);
					setForeground(pinkForeground);
					setBorder(rightBorder);
					setVerticalAlignment(SwingConstants.CENTER);
					setHorizontalAlignment(SwingConstants.RIGHT);
				} else if (quBook.isBidSizeCell(row, column))
				{
					setBackground(greenBackground);
					setForeground(greenForeground);
					setBorder(leftBorder);
					setVerticalAlignment(SwingConstants.CENTER);
					setHorizontalAlignment(SwingConstants.RIGHT);
				} else if (quBook.isAskPriceCell(row, column))
				{
					setBackground(blueBackground);
					setForeground(blueForeground);
					setBorder(bottomLeftBorder);
					setVerticalAlignment(SwingConstants.CENTER);
					setHorizontalAlignment(SwingConstants.RIGHT);
				} else if (quBook.isAskSizeCell(row, column))
				{
					setBackground(plainBackground);
					setForeground(plainForeground);
					setBorder(bottomRightBorder);
					setVerticalAlignment(SwingConstants.CENTER);
					setHorizontalAlignment(SwingConstants.RIGHT);
				} else if (quBook.isLabelCell(row, column))
				{
					setVerticalAlignment(SwingConstants.CENTER);
					setHorizontalAlignment(SwingConstants.CENTER);

					setFont(context.getBoldFont());
					// The label colour follows a fixed priority: selected row in a
					// ValueListTableModel, then selected column in a TrailingColumnTableModel,
					// then the client colour when client settings are active and contain the
					// contract, and finally the default background.
					if (context.getSelectedRow() == row && table.getModel() instanceof ValueListTableModel)
					{

						setBackground(highlightBackground);
					} else if (context.getSelectedColumn() == column && table.getModel() instanceof TrailingColumnTableModel)
					{

						setBackground(highlightBackground);
					} else if (context.getClientSettings() != null && context.getClientSettings().isActive())
					{
						if (context.getClientSettings().containsContract(cellInfo))
						{
							setBackground(context.getClientSettings().colorFor(cellInfo));
						} else
						{
							setBackground(defaultBackground);
						}
					} else
					{
						setBackground(defaultBackground);
					}
					setForeground(positionForeground);

					setFont(context.getBoldFont());
					setBorder(fullBorder);

					// A calculated label cell shows its description on the first line and, on the
					// second line, its decimal count with a buy or sell icon when the result has a
					// side. For example, 2 decimals gives the second line "2".
					if (cell.isCalculated())
					{
						twoLine = true;
						hasSecondary = true;
						if (cell.getCalcResult() == Side.BUY)
						{
							orderIcon = IconLoader.loadIcon("oe buy position");
						} else if (cell.getCalcResult() == Side.SELL)
						{
							orderIcon = IconLoader.loadIcon("oe sell position");
						} else
						{
							orderIcon = null;
						}
						setValues(cell.getDescription(), Integer.valueOf(cell.getDecimals()));
					}
				} else
				{
					// Any other cell takes the table's background and no border. Its foreground
					// stays as the superclass set it.
					setBackground(table.getBackground());
					setBorder(null);
				}
			}
		}
		return component;
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		// The text renderer is looked up by the cell's contract, so emphasis can differ per
		// contract.
		TextRenderer renderer = EmphasisManager.getInstance().getRenderer(cellInfo);
		if (hasSecondary)
		{
			// Desktop rendering hints are applied for the text and the original hints restored at
			// the end, so later painting with the same Graphics is unaffected.
			RenderingHintsCache rhCache = RenderingHintsCache.getInstance();
			Graphics2D g2d = (Graphics2D) g;
			Map originalHints = rhCache.getHints(g2d);
			rhCache.setHints(g2d, rhCache.getDesktopHints());
			int width = getWidth();
			int height = getHeight();
			if (selectedRow)
			{
				g2d.setColor(selectionColor);
			} else
			{
				g2d.setColor(getBackground());
			}
			// This branch paints the whole cell itself, so the full area is filled before any text
			// is drawn.
			g2d.fillRect(0, 0, width, height);
			g2d.setColor(getForeground());
			paintPrimaryText(g2d, renderer);
			paintSecondaryText(g2d, renderer);
			setOpaque(false);
			rhCache.setHints(g2d, originalHints);
		} else
		{
			// Single-text path: one line fills the whole cell.
			if (selectedRow)
			{ // draw highlight below text
				setBackground(selectionColor);
			}

			Rectangle textBounds = new Rectangle();
			textBounds.width = getWidth();
			textBounds.height = getHeight();
			textBounds.x = 0;
			textBounds.y = 0;

			// Fill background
			g.setColor(getBackground());
			g.fillRect(textBounds.x, textBounds.y, textBounds.width, textBounds.height);

			// Font identity distinguishes label cells, which were given the bold font, and centres
			// them. All other cells are right-aligned.
			if (getFont() == context.getBoldFont())
			{
				renderer.drawTextInFont(g, textBounds, g.getFont(),
						SwingConstants.CENTER, SwingConstants.CENTER, getForeground(), alignment, getText(), false);
			} else
			{
				renderer.drawTextInFont(g, textBounds, g.getFont(),
						SwingConstants.RIGHT, SwingConstants.CENTER, getForeground(), alignment, getText(), false);
			}
		}

	}

	// Cache values in preparation for redrawing cell
	public void setValues(Object calculatedValue, Object lastTradedValue)
	{
		// String.valueOf turns a null value into the text "null" rather than an empty string.
		primaryText = String.valueOf(calculatedValue);
		secondaryText = String.valueOf(lastTradedValue);
	}

	@Override
	public void setFont(Font font)
	{
		super.setFont(font);
	}

	/**
	 * Both styles stay plain until refreshFromContext loads them from the settings.
	 */
	private int secondaryFontStyle = Font.PLAIN;
	private int primaryFontStyle = Font.PLAIN;
	
	private void paintPrimaryText(Graphics2D g2d, TextRenderer renderer)
	{
	    int style = this.primaryFontStyle;
        
        // a placeholder dash is never underlined
        if ("-".equals(this.primaryText) && style == Font.ITALIC)
        {
            style = Font.PLAIN;
        }
        
        // The font is chosen by style first. Two-line mode then overrides it with the bold font
        // and sets style to BOLD, so no underline is drawn in that mode.
        Font f = context.getFont(style);
        
        if (twoLine)
        {
            style= Font.BOLD;
            f = context.getBoldFont();
        }
        
        g2d.setFont(f);
        
        
		int pX, pY;
		int availableWidth = getWidth();
		int availableHeight = getHeight();
		// The width is measured with the font just set on g2d, so that measurement and drawing
		// agree.
		int widthInPixels =
			(int) g2d.getFontMetrics().getStringBounds(primaryText, g2d).getWidth();
		int heightInPixels = g2d.getFontMetrics().getHeight();

		if (twoLine)
		{
			pX = (availableWidth - widthInPixels - 2) / 2;
			pY = (availableHeight / 2) - 2;

			textBounds.width = widthInPixels;
			textBounds.height = getHeight();
			textBounds.x = pX;
			textBounds.y = pY - heightInPixels;

			renderer.drawTextInFont(g2d,  
				textBounds,
				f,
				SwingConstants.RIGHT,
				SwingConstants.TOP,
				getForeground(),
				alignment,
				primaryText,
				Boolean.FALSE);
			if (style == Font.ITALIC)
			{
				g2d.drawLine(pX, pY, pX + widthInPixels, pY);
			}

		} else
		{
			// Without two-line mode, the primary text sits 2 pixels from the right edge. For
			// example, a cell 100 wide with text 40 wide gives x=58. The box top is 5 pixels above
			// one line height.
			pX = getWidth() - widthInPixels - 2;
			pY = g2d.getFontMetrics().getHeight();

			textBounds.width = getWidth();
			textBounds.height = getHeight();
			textBounds.x = getWidth() - widthInPixels - 2;
			textBounds.y = pY - 5; 

			renderer.drawTextInFont(g2d,
				textBounds,
				g2d.getFont(),
				SwingConstants.LEFT,
				SwingConstants.TOP,
				getForeground(),
				alignment,
				primaryText,
				Boolean.FALSE);
			if (style == Font.ITALIC)
			{
				g2d.drawLine(pX, pY, pX + widthInPixels, pY);
			}
		}
	}

	private void paintSecondaryText(Graphics2D g2d, TextRenderer renderer)
	{
		int pX, pY;
		
	    int style = this.secondaryFontStyle;
        
        // a placeholder dash is never underlined
        if ("-".equals(this.secondaryText) && style == Font.ITALIC)
        {
            style = Font.PLAIN;
        }
        
        // The secondary font is set before the two-line check. Setting style to BOLD afterwards
        // only stops the underline from being drawn.
        g2d.setFont(context.getFont(style));
		
        if (twoLine)
        {
            style= Font.BOLD;
        }
		
		int availableWidth = getWidth();
		int availableHeight = getHeight();
		int widthInPixels =
			(int) g2d.getFontMetrics().getStringBounds(secondaryText, g2d).getWidth();
		int heightInPixels = g2d.getFontMetrics().getHeight();

		if (twoLine)
		{
			// The icon and the text are centred together. For example, width 100, text 30 and icon
			// 16 give a combined width of 46, so pX=27: the icon is drawn at 27 and the text
			// starts at 43. With height 40 and line height 15, pY=20+2+15=37 and the icon top is
			// 37-16=21.
			if (orderIcon != null)
			{

				int iconWidth = orderIcon.getIconWidth();
				int iconHeight = orderIcon.getIconHeight();
				int combinedWidth = widthInPixels + iconWidth;

				pX = (availableWidth - combinedWidth) / 2;
				pY = availableHeight / 2 + 2 + heightInPixels;

				int iconX = pX;
				int iconY = pY - iconHeight;

				pX += iconWidth;

				g2d.drawImage(orderIcon.getImage(), iconX, iconY, null);

				textBounds.width = widthInPixels;
				textBounds.height = heightInPixels;
				textBounds.x = pX;
				textBounds.y = pY;

				renderer.drawTextInFont(g2d,
					textBounds,
					g2d.getFont(),
					SwingConstants.LEFT,
					SwingConstants.BOTTOM,
					getForeground(),
					alignment,
					secondaryText,
					Boolean.FALSE);
				if (style == Font.ITALIC)
				{
					g2d.drawLine(pX, pY, pX + widthInPixels, pY);
				}

			} else
			{
				// Without an icon, the second line is centred below the middle, using the same
				// 2-pixel offset as the primary line.
				Rectangle2D r = g2d.getFontMetrics().getStringBounds(secondaryText, g2d);
				pX = (int) (availableWidth - r.getWidth() - 2) / 2;
				pY = availableHeight / 2 + 2 + g2d.getFontMetrics().getHeight();
				if (style == Font.ITALIC)
				{
					g2d.drawLine(pX, pY, pX + widthInPixels, pY);
				}

				textBounds.width = getWidth();
				textBounds.height = getHeight();
				textBounds.x = pX;
				textBounds.y = pY;
				{
					renderer.drawTextInFont(g2d,
						textBounds,
						g2d.getFont(), 
						SwingConstants.RIGHT,
						SwingConstants.CENTER,
						getForeground(),
						alignment,
						secondaryText,
						Boolean.FALSE);
				}
			}
		} else
		{
			// Single-line layout: the second text is drawn from x=3 at the top, raised by a tenth
			// of the line height (integer division, so a line height of 15 gives y=-1). The
			// underline position is still computed from the right-aligned text width at the bottom
			// edge.
			Rectangle2D r = g2d.getFontMetrics().getStringBounds(secondaryText, g2d);
			pX = (int) (availableWidth - r.getWidth()) - 2;
			pY = availableHeight - 2;
			if (style == Font.ITALIC)
			{
				g2d.drawLine(pX, pY, pX + widthInPixels + 5, pY);
			}

			Rectangle bounds = new Rectangle();
			bounds.width = getWidth();
			bounds.height = getHeight();
			bounds.x = 3;
			bounds.y = -heightInPixels / 10;
		{
			renderer.drawTextInFont(g2d,
				bounds,
				g2d.getFont(), 
				SwingConstants.LEFT,
				SwingConstants.TOP, 
				getForeground(), alignment, secondaryText, Boolean.FALSE);
		}
		}
	}
}
