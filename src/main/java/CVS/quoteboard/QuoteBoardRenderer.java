/*
 * Paints a cell that carries no contract and shows fixed bold text per column index, with no
 * highlighted, primary or secondary columns. Text and background colors come from the settings.
 * When painted dimmed, the background is swapped for its contrast color and the text turns black
 * or white to suit it.
 */
package CVS.quoteboard;

import CVS.ComponentsV2.FontStyle;
import CVS.contract.Contract;
import CVS.properties.PropertyContainer;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Graphics;

class QuoteBoardRenderer extends BaseCell {

    private Color foreground = Color.BLACK;
    private Color background = Color.WHITE;

    private boolean highlighted;

    @Override
    protected Contract getInstrument() {
        return null;
    }

    public QuoteBoardRenderer(FontMetricsCache contractwrapper, ExpiringStateCache expiringstatecache) {
        super(contractwrapper, expiringstatecache);
    }

    @Override
    protected boolean isHighlighted(int i) {
        return false;
    }

    @Override
    protected byte getAlignment(int i) {
        return 0;
    }

    @Override
    protected FontStyle getFontStyle(int i) {
        return FontStyle.STYLE_BOLD;
    }

    @Override
    protected String getCellText(int i) {
        // Indexes 1 to 5 give "O", "H", "L", "T" and "delta"; index 0 and any other return null.
        switch (i) {
            default:
                break;

            case 1:
                return "O";

            case 2:
                return "H";

            case 3:
                return "L";

            case 4:
                return "T";

            case 5:
                return "delta";
        }
        return null;
    }

    @Override
    protected Color getColorFor(int i) {
        // While the flag is set, the text is white if ColorUtil judges the contrasted background
        // dark, otherwise black; when it is clear, the configured foreground is used.
        if (highlighted) return ColorUtil.isDark(ColorUtil.contrastColor(background)) ? Color.WHITE : Color.BLACK;
        else return foreground;
    }

    @Override
    protected boolean isPrimaryColumn(int i) {
        return false;
    }

    @Override
    protected boolean isSecondaryColumn(int i) {
        return false;
    }

    @Override
    protected char getTypeChar() {
        return ' ';
    }

    @Override
    public void paintCell(Graphics g, boolean dimmed, boolean focused, boolean focused2) {
        // Kept for getColorFor, while super receives false for that flag and gets the contrasted
        // background in its place.
        highlighted = dimmed;
        super.paintCell(g, false, focused, focused2, dimmed ? ColorUtil.contrastColor(background) : background);
    }

    @Override
    public void applySettings(PropertyContainer propertycontainer) {
        // Super runs first, then the two colors are read; both casts assume the properties hold
        // Color values.
        super.applySettings(propertycontainer);
        foreground = (Color) propertycontainer.getProperty("textForeground").getValue();
        background = (Color) propertycontainer.getProperty("textBackground").getValue();
    }
}
