/*
 * Draws one list row as a text label followed by a painted preview of an indicator style. A single
 * instance serves every row. getListCellRendererComponent copies the row's colours, tooltip, VALUE
 * label, style and the list's enabled state into fields. paintComponent then draws from those
 * fields, so the two must run in that order for each cell. applyFont fixes the row height to suit
 * the font.
 */
package CVS.indicator.builder;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.chart.candle.CandlePainterBase;
import CVS.chart.candle.ChartPainterFactory;
import CVS.chart.candle.IndicatorStyle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

class ComponentListRenderer extends ComponentPanel implements ListCellRenderer {
    /**
     * These three fields hold a snapshot of the row being rendered; the next call to
     * getListCellRendererComponent overwrites them.
     */
    private String valueText;
    private IndicatorStyle componentSpec;
    private boolean enabled;

    public ComponentListRenderer() {
        super();
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g;
        // The previous antialiasing hint is saved so it can be restored at the end, leaving the
        // shared Graphics as it was found.
        Object old = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int x = 5;

        if (this.valueText != null && this.valueText.trim().length() > 0) {
            g.setColor(this.enabled ? this.getForeground() : Color.GRAY);
            // The baseline centres the text vertically: subtraction binds before the shift, so a
            // height of 24, a font height of 16 and an ascent of 12 give ((24-16)>>1)+12 = 16.
            int y = (this.getHeight() - g.getFontMetrics().getHeight() >> 1) + g.getFontMetrics().getAscent();
            g.drawString(this.valueText, x, y);
            // The preview starts after the label plus a 5 px gap; with a blank label it starts at
            // x = 5.
            x += g.getFontMetrics().stringWidth(this.valueText);
            x += 5;
        }

        // When no painter is returned for the style, only the label is drawn.
        CandlePainterBase painter = ChartPainterFactory.getPainter(this.componentSpec);

        if (painter != null) {
            // The painter draws from its own origin, and its width leaves a 5 px right margin. The
            // translate is undone before the hint is restored.
            g.translate(x, 0);
            painter.paint(this.componentSpec, g, this.getWidth() - x - 5, this.getHeight(), this.enabled);
            g.translate(-x, 0);
        }

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, old);
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Colours come from the look-and-feel's List keys, so selected rows match other lists.
        Color bg = isSelected ? UIManager.getColor("List.selectionBackground") : UIManager.getColor("List.background");
        Color fg = isSelected ? UIManager.getColor("List.selectionForeground") : UIManager.getColor("List.foreground");
        this.setBackground(bg);
        this.setForeground(fg);
        // The value must be a FieldLabels; any other type throws ClassCastException.
        FieldLabels labels = (FieldLabels) value;
        this.setToolTipText(labels.getTitle());
        this.valueText = labels.getLabel(ComponentField.VALUE);
        this.componentSpec = labels.getRenderer();
        // A disabled list greys the label and is passed on to the painter.
        this.enabled = list.isEnabled();
        return this;
    }

    public void applyFont(Font f) {
        Font prev = this.getFont();

        // Sizes are recomputed only when the font's size or family changes; a change of style
        // alone, such as bold, is ignored.
        if (prev == null || f.getSize() != prev.getSize() || !f.getFamily().equals(prev.getFamily())) {
            this.setFont(f);
            FontMetrics fm = FallbackFont.getMetrics(f);
            // The row height is the font height plus 8, with a minimum of 20. For example, a
            // height of 15 gives 23 and a height of 10 gives 20.
            int height = Math.max(fm.getHeight() + 8, 20);
            // The current preferred width is kept, while minimum, maximum and preferred sizes all
            // take the fixed height so layouts cannot stretch the row.
            Dimension dim = new Dimension(this.getPreferredSize().width, height);
            this.setMinimumSize(dim);
            this.setMaximumSize(dim);
            this.setPreferredSize(dim);
        }
    }
}
