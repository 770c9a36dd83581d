/*
 * Paints the footer strip of the risk matrix: one total string per model column, laid out left to
 * right with widths taken from the model's GridModel, plus a grid line under each cell and a
 * double vertical line closing each kind's block. Height is the model's row count times one row
 * height derived from the footer font and insets, and width is the kind count times the total
 * column width. The panel registers itself as a GridListener on that GridModel in the constructor
 * and resets its width whenever the grid reports a change. dispose detaches it again and clears
 * model and style, after which painting and sizing return early.
 */
package CVS.q.v.table;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.pricing.columns.PositionType;
import CVS.look.settings2.Alignment;
import CVS.look.settings2.ColorKey;
import CVS.look.settings2.FontKey;
import CVS.look.settings2.LookSettings;
import CVS.look.settings2.NumberKey;
import CVS.look.settings2.TableSection;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Map;

class FooterPanel extends ComponentPanel implements GridListener {

    /**
     * Supplies the total texts and the row count, and through getPositions() the GridModel that
     * gives column widths and change events.
     */
    private RiskMatrixModel model;
    private LookSettings style;
    /**
     * Font ascent minus 4 and the height of one footer row, both set by updateSize and read by
     * paintComponent.
     */
    private int ascent;
    private int height;

    /**
     * computeHeight() returns kind count x total column width, which is a width, the same value as
     * getSize().
     */
    public FooterPanel(RiskMatrixModel model, LookSettings style) {
        super();
        this.model = model;
        this.style = style;
        setBackground(style.getColor(ColorKey.FOOTER_BACKGROUND));
        // Model and style must be assigned before computeHeight and updateSize run, since both
        // read these fields and produce nothing when they are null.
        setWidth2(computeHeight());
        updateSize();
        registerListener();
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        // Must run while model is still set, because unregisterListener finds the GridModel
        // through it; once the fields are cleared, updateSize and paintComponent stop at their
        // null checks.
        unregisterListener();
        model = null;
        style = null;
        super.dispose();
    }

    // compute the height of each row and of the whole footer
    public void updateSize() {
        // Each field is read into a local once so the null check and the later use see the same
        // object.
        RiskMatrixModel currentModel = this.model;
        if (currentModel == null) {
            return;
        }
        LookSettings currentStyle = this.style;
        if (currentStyle == null) {
            return;
        }
        Font font = currentStyle.getFont(FontKey.TABLE_FOOTER);
        // Example: an ascent of 14 gives 10 here; with insets of 2 one row is 10 + 12 + 4 = 26
        // high, and five rows make the panel 130 high.
        ascent = FallbackFont.getMetrics(font).getAscent() - 4;
        int padding = 12;
        int insets = currentStyle.getNumber(NumberKey.INSETS);
        height = ascent + padding + (insets * 2);
        int updatedHeight = currentModel.getRowCount() * height;
        setHeight2(updatedHeight);
        revalidate();
        repaint();
    }

    // display the data entered in each cell
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        RiskMatrixModel currentModel = this.model;
        if (currentModel == null) {
            return;
        }
        LookSettings currentStyle = this.style;
        if (currentStyle == null) {
            return;
        }
        GridModel positions = currentModel.getPositions();
        if (positions == null) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;
        // The current hints are saved, desktop hints are set for the text, and the saved ones are
        // put back at the end so later painting on the same Graphics keeps them; the early returns
        // above leave before anything is changed.
        RenderingHintsCache renderingHintsCache = RenderingHintsCache.getInstance();
        Map hints = renderingHintsCache.getHints(g2);
        renderingHintsCache.setHints(g2, renderingHintsCache.getDesktopHints());
        int x = 0;
        int y = 0;
        int cellHeight = height;
        int ascent = this.ascent;
        // Cells are laid out from x 0 on the top row. getColumnWidth takes the index modulo the
        // GridModel's column count, so footer indexes past that count reuse the widths in order.
        for (int i = 0; i < currentModel.getColumnCount(); i++) {
            String text = currentModel.getTotalText(i);
            int cellWidth = positions.getColumnWidth(i);
            drawFooterCell(g, text, x, y, cellWidth, cellHeight, ascent, currentStyle);
            x += cellWidth;
        }
        g.setColor(currentStyle.getColor(ColorKey.TABLE_GRID));
        // Each kind's block is getTotalWidth() wide, so boundaries fall on its multiples: with
        // column widths 80, 60 and 100 and two kinds, lines are drawn at x 239/240 and 479/480
        // over the full panel height.
        int deviation = 0;
        PositionType[] kinds = PositionType.values();
        for (int i = 0; i < kinds.length; i++) {
            deviation += positions.getTotalWidth();
            g.drawLine(deviation - 1, 0, deviation - 1, getHeight());
            g.drawLine(deviation, 0, deviation, getHeight());
        }
        renderingHintsCache.setHints(g2, hints);
    }

    // setup the appearance of each cell
    private void drawFooterCell(Graphics g, String text, int x, int y, int width, int height, int ascent, LookSettings style) {
        // Settings are looked up for every cell; padding is 5 plus the insets and is used only by
        // the LEFT and RIGHT cases.
        Color grid = style.getColor(ColorKey.TABLE_GRID);
        Color foreground = style.getColor(ColorKey.FOOTER_FOREGROUND);
        Font font = style.getFont(FontKey.TABLE_FOOTER);
        Alignment alignment = style.getAlignment(TableSection.TABLE_VALUES);
        int padding = 5 + style.getNumber(NumberKey.INSETS);
        g.setColor(grid);
        // The bottom grid line is drawn even when the text is null, so empty totals still get
        // their separator.
        g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
        if (text != null) {
            g.setFont(font);
            int tx = x;
            // The baseline is halfway between the cell top and its height plus ascent: y 0, height
            // 26 and ascent 10 give 18. Any other alignment value leaves tx at the cell's left
            // edge.
            int ty = y + (height + ascent) / 2;
            switch (alignment) {
                case LEFT:
                    tx = x + padding;
                    break;
                case RIGHT:
                    tx = x + width - padding - g.getFontMetrics().stringWidth(text);
                    break;
                case CENTERED:
                    tx = x + (width - g.getFontMetrics().stringWidth(text)) / 2;
                    break;
            }
            g.setColor(foreground);
            g.drawString(text, tx, ty);
        }
    }

    // compute render area
    private int computeHeight() {
        // Returns 0 when no model is set.
        int h = 0;
        RiskMatrixModel currentModel = this.model;
        if (currentModel != null) {
            GridModel positions = currentModel.getPositions();
            h = positions.getKindCount() * positions.getTotalWidth();
        }
        return h;
    }

    private void registerListener() {
        RiskMatrixModel currentModel = model;
        if (currentModel != null) {
            // The footer subscribes to the GridModel reached through getPositions(), not to the
            // risk matrix model itself.
            currentModel.getPositions().addListener(this);
        }
    }

    private void unregisterListener() {
        RiskMatrixModel currentModel = model;
        if (currentModel != null) {
            currentModel.getPositions().removeListener(this);
        }
    }

    @Override
    public void onDataChanged() {
        RiskMatrixModel currentModel = this.model;
        if (currentModel != null) {
            // Only the width follows the grid; the height stays as updateSize last set it, and
            // getSize() is the same product computeHeight uses.
            setWidth2(currentModel.getPositions().getSize());
            revalidate();
            repaint();
        }
    }

    public void applyStyle(LookSettings style) {
        // Replaces the style and recomputes width and row height; unlike the constructor it does
        // not register the listener again.
        this.style = style;
        setBackground(style.getColor(ColorKey.FOOTER_BACKGROUND));
        setWidth2(computeHeight());
        updateSize();
    }

}; // end of FooterPanel class
