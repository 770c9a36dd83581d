/*
 * Draws one legend chip for a chart series: a filled circle in the series color, then the
 * formatted parameter, days to expiration and rate, with a thin separator line before and after
 * the days. The constructor sizes the chip from the same three strings that paintOverlay later
 * draws, then attaches an edit/delete popup menu and a tooltip. A left click and the menu both
 * call back into the DescriptorActions owner. destroy releases the menu and clears the callback
 * and series, after which painting and clicks do nothing.
 */
package CVS.whatif.plotter;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.orderentry.watermark.TooltipBuilder;
import CVS.orderentry.watermark.UiScale;
import CVS.util.ErrorReporter;

/**
 * Rounded panel showing a compact summary of a chart data descriptor.
 * Displays a color swatch, the column-specific parameter, DTE, and rate of interest.
 */
class DescriptorItem extends RoundedHoverBorder {

    private DescriptorActions actions;
    private ChartSeries descriptor;
    private Stroke circleStroke;
    private Font labelFont;
    private DescriptorPopupMenu menu;

    /**
     * Creates the item for a specific descriptor.
     *
     * @param actions callback for edit/delete actions
     * @param model   the plotter settings model
     * @param cd      the data descriptor for this chart
     */
    public DescriptorItem(DescriptorActions actions, PlotterSettings model, ChartSeries cd) {
        super(model);
        this.actions = actions;
        descriptor = cd;
        circleStroke = new BasicStroke(1.f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
        labelFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        setFont(labelFont);
        // Height follows the UI scale, and width is then measured from the label text at that
        // height; the size is fixed once here because the series is never replaced.
        int h = UiScale.scaleFontSize(20);
        int w = measureWidth(h);
        setFixedSize(w, h);
        // The menu attaches itself to this item as its component popup, so right-click handling
        // needs no code in this class.
        menu = new DescriptorPopupMenu(actions, this);
        setToolTipText(buildTooltip(cd));
    }

    /** {@inheritDoc} */
    @Override
    public void destroy() {
        if (isDestroyed()) return;
        menu.release();
        actions = null;
        descriptor = null;
        super.destroy();
    }

    /**
     * Returns the descriptor shown in this item.
     *
     * @return the chart data descriptor
     */
    public ChartSeries getDescriptor() {
        return descriptor;
    }

    /**
     * Mirrors the layout in paintOverlay with a 3-pixel margin sw: seven margins, two spare
     * pixels, a circle of diameter h - 2*sw and the three text widths, so h = 20 gives 21 + 2 + 14
     * = 37 pixels plus the text; returns 0 when no series is set.
     */
    private int measureWidth(int h) {
        int w = 0;
        ChartSeries chartdata = descriptor;
        if (chartdata != null) {
            FontMetrics metrics = FallbackFont.getMetrics(labelFont);
            DataDescriptor src = chartdata.getModel();
            String param = LabelFormatter.formatByColumn(src.getOption(), src.getParamType(), src.getParam());
            String roi = LabelFormatter.formatPercent(src.getRoi());
            String dte = LabelFormatter.intToString(src.getDte());
            int sw = 3;
            // room for the circle, the three labels and the gaps between them
            w = sw * 7 + 1 * 2 + (h - sw * 2) + metrics.stringWidth(param) + metrics.stringWidth(dte)
                    + metrics.stringWidth(roi);
        }
        return w;
    }

    /** {@inheritDoc} */
    @Override
    protected void paintOverlay(Graphics gr, int transX, int transY) {
        // Painting stops early once destroyed or when settings or the series are missing, since
        // destroy clears the series.
        if (isDestroyed()) return;
        PlotterSettings cfg = getModel();
        if (cfg == null) return;
        ChartSeries chartdata = descriptor;
        if (chartdata == null) return;
        try {
            int x, dn, ds, pw, rw, rx, l1, l2;
            int sw, iw, cw, h;
            Graphics2D g2;
            Ellipse2D.Float circle;
            Stroke stnom;
            String param, roi, dte;

            g2 = (Graphics2D) gr;
            iw = getWidth();
            h = getHeight();
            sw = 3;
            // The circle fills the height less one margin on each side, so h = 20 gives a 14-pixel
            // circle at (3, 3).
            cw = h - (sw << 1);
            circle = new Ellipse2D.Float(transX + sw, transY + sw, cw, cw);
            stnom = g2.getStroke();

            // Antialiasing is on only while the circle is filled and is reset to default before
            // text and separators are drawn.
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setStroke(circleStroke);
            g2.setPaint(chartdata.getStyle().getColor());
            g2.fill(circle);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);

            DataDescriptor src = chartdata.getModel();
            param = LabelFormatter.formatByColumn(src.getOption(), src.getParamType(), src.getParam());
            roi = LabelFormatter.formatPercent(src.getRoi());
            dte = LabelFormatter.intToString(src.getDte());
            FontMetrics metrics = g2.getFontMetrics();
            pw = metrics.stringWidth(param);
            rw = metrics.stringWidth(roi);
            ds = metrics.stringWidth(dte);

            // Worked layout: iw = 120, pw = 30, rw = 25, ds = 10 gives x = 20, rx = 92 with the
            // rate right-aligned against the far margin, and dn = 50 + (92 - 50 - 10) / 2 = 66.
            x = sw + cw + sw;
            rx = iw - sw - rw;
            // the days label is centered between the parameter and the rate
            dn = x + pw + (rx - (x + pw) - ds) / 2;

            // Centers the text vertically: h = 20 with an ascent of 12 gives a baseline of 15.
            int baseline = (h + metrics.getAscent()) / 2 - 1;
            StyledGraphics styled = new StyledGraphics(gr, cfg.getColor(ColorKey.FOREGROUND));
            styled.drawText(param, transX + x, transY + baseline);
            styled.drawText(dte, transX + dn, transY + baseline);
            styled.drawText(roi, transX + rx, transY + baseline);
            styled.release();

            g2.setPaint(cfg.getColor(ColorKey.SEPARATOR));
            // Each separator sits midway in the gap on either side of the days label; with the
            // numbers above, l1 = (66 + 50) / 2 = 58 and l2 = (92 + 76) / 2 = 84.
            l1 = (dn + x + pw) / 2;
            g2.drawLine(transX + l1, transY + 1, transX + l1, transY + h - 2);
            l2 = (rx + dn + ds) / 2;
            g2.drawLine(transX + l2, transY + 1, transX + l2, transY + h - 2);
            g2.setStroke(stnom);
        }
        catch (Throwable th) {
            // Paint errors are reported and swallowed here rather than passed on to the caller.
            ErrorReporter.report(th, getClass(), "WI - paint the descriptor item");
        }
    }

    /** {@inheritDoc} */
    @Override
    public void mouseClicked(MouseEvent evt) {
        // Only the left button edits; the fields are copied to locals so a destroy that nulls them
        // cannot strike between the check and the call.
        if (evt.getButton() == MouseEvent.BUTTON1) {
            evt.consume();
            DescriptorActions actions = this.actions;
            ChartSeries chartdata = descriptor;
            if (actions != null && chartdata != null) {
                actions.onEdit(chartdata);
            }
        }
    }

    /**
     * Builds a two-column tooltip headed by the option text, with rows for the parameter's column
     * title and value, days to expiration and rate; cd must be non-null and carry a model and
     * option.
     */
    private String buildTooltip(ChartSeries cd) {
        String s1 = cd.getModel().getOption().toString();
        String[] soptions = new String[3];
        String[] svalues = new String[3];
        DataDescriptor src = cd.getModel();
        String param = LabelFormatter.columnTitle(src.getParamType());
        String value = LabelFormatter.formatByColumn(src.getOption(), src.getParamType(), src.getParam());
        String rate = LabelFormatter.formatPercent(src.getRoi());
        String expiry = LabelFormatter.intToString(src.getDte());
        soptions[0] = param;
        svalues[0] = value;
        soptions[1] = "Days to Expiration";
        svalues[1] = expiry;
        soptions[2] = "Rate of Interest";
        svalues[2] = rate;
        return TooltipBuilder.buildTwoColumnTooltip(s1, soptions, svalues);
    }
}
