package CVS.pricing.binding;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.look.settings2.ColorKey;
import CVS.look.settings2.FontKey;
import CVS.look.settings2.LookSettings;
import CVS.look.settings2.NumberKey;
import CVS.contract.PriceCodec;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridLayout;

import javax.swing.SwingConstants;

/**
 * Panel displaying sample table with configured colors and fonts.
 */
class SampleTablePanel extends ComponentPanel
{
    // Sample values shown in the first row
    private AutoSizeLabel leftValueField;
    private AutoSizeLabel midValueField;
    private AutoSizeLabel rightValueField;

    // Sample values shown in the second row
    private AutoSizeLabel countField;
    private AutoSizeLabel lowValueField;
    private AutoSizeLabel lastValueField;

    private Color gridColor;

    /**
     * Creates new sample table panel.
     *
     * @param settings the PRM settings with colors
     */
    public SampleTablePanel(LookSettings settings)
    {
        // Initialize labels
        leftValueField = new AutoSizeLabel("-1");
        midValueField = new AutoSizeLabel("0.5847");
        rightValueField = new AutoSizeLabel("-1");
        countField = new AutoSizeLabel("3");
        lowValueField = new AutoSizeLabel("-0.2899");
        lastValueField = new AutoSizeLabel("-1");

        buildLayout();
        applyTheme(settings);
    }

    @Override
    public void destroy()
    {
        if (canClose())
            return;

        super.destroy();
    }

    /**
     * Builds the table layout.
     */
    private void buildLayout()
    {
        // Center all fields
        leftValueField.setHorizontalAlignment(SwingConstants.CENTER);
        midValueField.setHorizontalAlignment(SwingConstants.CENTER);
        rightValueField.setHorizontalAlignment(SwingConstants.CENTER);
        countField.setHorizontalAlignment(SwingConstants.CENTER);
        lowValueField.setHorizontalAlignment(SwingConstants.CENTER);
        lastValueField.setHorizontalAlignment(SwingConstants.CENTER);

        // 2x6 grid layout
        setLayout(new GridLayout(2, 6));

        // First row starts with three values, second row ends with three values
        add(leftValueField);
        add(midValueField);
        add(rightValueField);
        // Six blanks fill the 2x6 grid: 3 values, 6 blanks and 3 values make 12 cells. The top row
        // uses columns 1-3 and the bottom row uses columns 4-6.
        add(new AutoSizeLabel(""));
        add(new AutoSizeLabel(""));
        add(new AutoSizeLabel(""));
        add(new AutoSizeLabel(""));
        add(new AutoSizeLabel(""));
        add(new AutoSizeLabel(""));

        add(countField);
        add(lowValueField);
        add(lastValueField);
    }

    /**
     * Applies theme to sample table.
     *
     * @param settings the PRM settings with colors
     */
    private void applyTheme(LookSettings settings)
    {
        // The decimals count is passed as a single digit character, so only 0 to 9 map to a digit;
        // for example, 4 becomes '4'.
        char decimals = (char)('0' + settings.getNumber(NumberKey.GREEK_DECIMALS));

        double sample = 0.58472;
        double ask = -0.28991;

        // Only the middle top value and the low bottom value follow the decimals setting. These
        // calls replace the placeholder text set in the constructor.
        midValueField.setText(PriceCodec.formatValue(decimals, sample));
        lowValueField.setText(PriceCodec.formatValue(decimals, ask));

        // Apply table font to fields
        leftValueField.setFont(settings.getFont(FontKey.TABLE_VALUES));
        midValueField.setFont(settings.getFont(FontKey.TABLE_VALUES));
        rightValueField.setFont(settings.getFont(FontKey.TABLE_VALUES));
        countField.setFont(settings.getFont(FontKey.TABLE_VALUES));
        lowValueField.setFont(settings.getFont(FontKey.TABLE_VALUES));
        lastValueField.setFont(settings.getFont(FontKey.TABLE_VALUES));

        // Apply colors
        leftValueField.setForeground(settings.getColor(ColorKey.TABLE_NEGATIVE));
        midValueField.setForeground(settings.getColor(ColorKey.TABLE_FOREGROUND));
        rightValueField.setForeground(settings.getColor(ColorKey.TABLE_NEGATIVE));
        countField.setForeground(settings.getColor(ColorKey.TABLE_POSITIVE));
        lowValueField.setForeground(settings.getColor(ColorKey.TABLE_FOREGROUND));
        lastValueField.setForeground(settings.getColor(ColorKey.TABLE_NEGATIVE));

        // Set backgrounds
        setBackground(settings.getColor(ColorKey.TABLE_BACKGROUND));
        // paintComponent reads this field. The constructor calls applyTheme, so the field is set
        // before the first paint.
        gridColor = settings.getColor(ColorKey.TABLE_GRID);
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        // The parent paints first so that its background fill does not cover the grid line drawn
        // after it.
        super.paintComponent(g);

        // Paint horizontal line between rows
        g.setColor(gridColor);
        // The line goes at half the height, for example y = 20 for a 40 px panel, which is the
        // boundary between the two equal GridLayout rows.
        int y = getHeight() >> 1;
        g.drawLine(0, y, getWidth(), y);
    }
}
