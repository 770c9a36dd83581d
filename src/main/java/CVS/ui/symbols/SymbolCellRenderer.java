/*
 * One reused panel draws every row of a JList of SymbolListItem: a bold ticker, a " - " separator
 * and a description, laid out with GridBagLayout. For each cell, configureRenderer rewrites the
 * texts, colours and border, then returns this same instance. setFont derives the plain and bold
 * fonts, which the list panel also reads to measure text. setSymbolWidth and setContentWidth then
 * fix the ticker column width and the cell size, and applyTheme replaces the colours and borders
 * used by later calls.
 */
package CVS.ui.symbols;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ThemeColors;
import CVS.ui.format.LayoutUtils;
import CVS.look.settings.LookSettings;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

/**
 * Renders the cells managed by the {@link SymbolListPanel}.
 */
class SymbolCellRenderer extends JPanel implements ListCellRenderer
{

	/* ****************  Fields ********************* */
	private static final Border emptyBorder = BorderFactory.createEmptyBorder(0, 7, 0, 7);

	/** Display the name of the {@link Security} ticker symbol	 */
	private final JLabel tickerLabel;

	/** Display the name of the {@code Security}	 */
	private final JLabel descriptionLabel;

  private final JLabel separatorLabel;


	/**
	 * Both backgrounds are white until applyTheme runs; configureRenderer picks between them by
	 * row index.
	 */
	private Color oddBackground = Color.WHITE;
  private Color evenBackground = Color.WHITE;

	private Font primaryFont;
	private Font boldFont;

  /**
   * The defaults are built from LookSettings constants, and applyTheme rebuilds the whole chain. A
   * selected row gets the line border outside, then a 5-pixel accent stripe, then 7 pixels of
   * padding.
   */
  private Border lineBorder = BorderFactory.createMatteBorder(0,1,1,0,LookSettings.LIGHT_GRAY);

  private Border accentBorder = BorderFactory.createMatteBorder(0, 5,0,0, LookSettings.MID_BLUE);
  private Border accentBorderPadded = BorderFactory.createCompoundBorder(accentBorder,emptyBorder);

  private Border selectedBorder = BorderFactory.createCompoundBorder(lineBorder,accentBorderPadded);
  private Border plainBorder = BorderFactory.createCompoundBorder(lineBorder,emptyBorder);

  /**
   * Set only by applyTheme and used as the foreground of all three labels.
   */
  private Color foregroundColor;

  /* ****************  Construction ********************* */
	/**
	 * Creates an instance
	 */
	public SymbolCellRenderer()
	{
		super();

		tickerLabel = new JLabel();
		separatorLabel = new JLabel(" - ");
		descriptionLabel = new JLabel();

		layoutComponents();
		setBackground(Color.WHITE);
	}

	private void layoutComponents()	{

		setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.VERTICAL;

		add(tickerLabel, gbc);

		// The constraints object is reused, so this 5-pixel right inset applies to the description
		// label as well as the separator.
		gbc.insets = new Insets(0, 0, 0, 5);
		add(separatorLabel, gbc);

		// Only the description takes extra width and stays left-aligned; weighty 1 with vertical
		// fill stretches every label to the full cell height.
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		add(descriptionLabel, gbc);

	}

  private void updateFonts(Font baseFont)	{

    // For example, a 12-point base gives 14, while a 40-point base is capped at 36.
    int fontSize = Math.min(baseFont.getSize()+2, 36);
    this.primaryFont = FontFactory.deriveFontBySizeAndStyle(baseFont, fontSize, FontStyle.STYLE_PLAIN);
    this.boldFont = FontFactory.deriveFontByStyle(this.primaryFont, FontStyle.STYLE_BOLD);
  }


	/** The preferred size of this component is set to width specified in this
	 * method and to the number of pixels required to represent a single line
	 * of text.			 */
	public void setContentWidth(int wSymOut)	{

		// Height is one text row in the panel's own font plus the border insets.
		int cellHeight = LayoutUtils.rowSize(getFont()).height;

		Insets margin = getInsets();
		// A fixed 34 pixels are added to the given width, so 120 becomes 154.
		wSymOut += 34;
		int width = wSymOut;
		int height = cellHeight + margin.top + margin.bottom;

		Dimension d = new Dimension(width, height);
		setPreferredSize(d);
		setMinimumSize(d);
	}

	/** Convenience method - modifies the preferred size of JLabel displaying the
	 * symbol name. */
	public void setSymbolWidth(int w)	{

    // Only the width is forced; the current preferred height is kept. Setting preferred, minimum
    // and maximum to the same size pins the ticker column at w.
    Dimension d = this.tickerLabel.getPreferredSize();
		d.width = w;
    this.tickerLabel.setPreferredSize(d);
    this.tickerLabel.setMaximumSize(d);
    this.tickerLabel.setMinimumSize(d);
	}


  public Component configureRenderer(JList list, SymbolListItem value, int index, boolean isSelected, boolean cellHasFocus)  {

		this.descriptionLabel.setText(value.getInstrumentRepresentation());
    this.tickerLabel.setText(value.getSymbolName());

    // Index 3 gets oddBackground. Selection then overrides the background and border, and the
    // contrast check runs only after the background is final.
    Color cBack = (index % 2 == 0) ? evenBackground : oddBackground;
    Color cFore = foregroundColor;
    Border border = plainBorder;

    if (isSelected)	{
      cBack = LookSettings.PALE_BLUE;
      border = selectedBorder;
    }

    if (cBack.equals(cFore)) {
      cFore = ColorUtil.findContrastColor(cFore, null, false);
    }

    tickerLabel.setForeground(cFore);
    descriptionLabel.setForeground(cFore);
    separatorLabel.setForeground(cFore);
    this.setBackground(cBack);
    this.setBorder(border);
    return this;
	}

	/** The font in which the entries in the list are drawn	 */
	public Font getPrimaryFont()	{
		return primaryFont;
	}

	/** The (bold) font in which the symbol name is drawn	 */
	public Font getBoldFont()	{
		return boldFont;
	}

	@Override
	public void setFont(Font f)
	{
		super.setFont(f);

		// Note: this method is called from the superclass constructor before the labels exist.
		if (tickerLabel == null)
			return;

		// The fonts must be derived before the labels are given boldFont and primaryFont.
		updateFonts(f);

		tickerLabel.setFont(boldFont);
		separatorLabel.setFont(primaryFont);
		descriptionLabel.setFont(primaryFont);

	}

	public void applyTheme(LookSettings colors)	{
      this.evenBackground = colors.getColor("table even bg");
      this.oddBackground =  colors.getColor("table odd bg");

      // Unlike the default, this line border also draws a right edge. Compound borders hold their
      // parts as they were when created, so lineBorder and accentBorderPadded are rebuilt before
      // the compounds that use them.
      this.lineBorder = BorderFactory.createMatteBorder(0, 1, 1, 1, ThemeColors.computeGridColorAgainst(oddBackground, evenBackground));
      this.accentBorder = BorderFactory.createMatteBorder(0, 5, 0, 0, LookSettings.MID_BLUE);
      this.accentBorderPadded = BorderFactory.createCompoundBorder(accentBorder, emptyBorder);
      this.selectedBorder = BorderFactory.createCompoundBorder(lineBorder, accentBorderPadded);
      this.plainBorder = BorderFactory.createCompoundBorder(lineBorder, emptyBorder);

      this.foregroundColor = colors.getColor("foreground");
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)	{
		// The list model must hold only SymbolListItem objects, or this cast throws
		// ClassCastException.
		return configureRenderer(list,(SymbolListItem) value,index,isSelected,cellHasFocus);
	}

}
