/*
 * Paints a session summary box with open, high and low, last with last size, net change with
 * percent, and an optional volume row, on a three-column grid. setDataSource takes a chart,
 * obtains its quote model, registers a listener on it and loads the current values.
 * applyUpdateFields takes a list of changed field names, updates only those values and invalidates
 * the panel's area on the owner. setTheme and onTheme read colours and row visibility from
 * settings, and those flags drive the row count, setBounds and paintContent, which must keep the
 * same row order.
 */
package CVS.chart;

import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.chart.currency.ValueFormatter;
import app.chart.popup.ChartColors;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.quotes.QuoteModel;
import CVS.text.EmphasisManager;
import CVS.text.TextRenderer;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;
import javax.swing.SwingConstants;

class OhlcSummaryPanel extends GridLayout2 {

    /**
     * Colour for labels and for values with no sign. setTheme replaces it with white or black when
     * it matches the box background.
     */
    private Color textColor;

    /**
     * Colour for a positive net change or percent, and for the last value while the change is
     * positive.
     */
    private Color highColor;

    /**
     * Colour for a negative net change or percent, and for the last value while the change is
     * negative.
     */
    private Color lowColor;

    private FormattedNumber highValue;

    private FormattedNumber lowValue;

    private FormattedNumber openValue;

    private FormattedNumber lastValue;

    private ProfitValue netChange;

    private LongValueLabel lastSize;

    private FormattedNumber volumeValue;

    private boolean showOpen;

    private boolean showHighAndLow;

    private boolean showVolume;

    /**
     * Guards against a second release and makes applyUpdateFields ignore updates that arrive after
     * release.
     */
    private boolean released = false;

    private ComponentBounds owner;

    private QuoteModel dataSource;

    AbstractChart chartData;

    /**
     * Reused for every value paintContent draws: x, width and height are set once per paint, and
     * only y changes per row.
     */
    private Rectangle labelBounds;

    /**
     * Registered on dataSource; it must be removed from that same source before the field is
     * replaced or cleared.
     */
    private OhlcDataListener dataListener;

    public OhlcSummaryPanel(ComponentBounds chart3D) {
        super();

        this.owner = chart3D;
        // The flags are set before updateHeight, which counts rows from them: open and high/low
        // shown with volume hidden gives 5 rows.
        this.showOpen = true;
        this.showHighAndLow = true;
        this.showVolume = false;

        this.setColumns(3);

        this.updateHeight();

        this.textColor = Color.BLACK;
        this.highColor = Color.RED;
        this.lowColor = Color.GREEN;

        this.highValue = new FormattedNumber(Messages.getMessage("Properties", "High"));
        this.lowValue = new FormattedNumber(Messages.getMessage("Properties", "Low"));
        this.openValue = new FormattedNumber(Messages.getMessage("Properties", "Open"));
        this.lastValue = new FormattedNumber(Messages.getMessage("OrderEntry", "Last"));
        this.netChange = new ProfitValue(Messages.getMessage("Charts", "Net Chg"));
        this.lastSize = new LongValueLabel(Messages.getMessage("Charts", "Last Size"));
        this.volumeValue = new FormattedNumber(Messages.getMessage("Charts", "id_vtc_volume"));

        // Each label child is stored under a key that paintContent and setBounds look up with
        // findChild, so the keys must match in all three places.
        this.addChild(new ChartTooltip("label_open",
                this.openValue.getLabel()));
        this.addChild(new ChartTooltip("label_high",
                this.highValue.getLabel()));
        this.addChild(new ChartTooltip("label_low",
                this.lowValue.getLabel()));
        this.addChild(new ChartTooltip("label_close",
                this.lastValue.getLabel()));
        this.addChild(new ChartTooltip("label_net_change",
                this.netChange.getLabel()));
        this.addChild(new ChartTooltip("label_last_size",
                this.lastSize.getLabel()));
        this.addChild(new ChartTooltip("label_volume",
                this.volumeValue.getLabel()));

        this.dataSource = null;
        this.dataListener = null;
        this.chartData = null;

        this.labelBounds = new Rectangle();

    }


    @Override
    public void release() {
        if (this.released) {
            return;
        }

        this.released = true;

        // The listener is detached before dataSource is nulled, because detachDataListener needs
        // the source to remove the listener from.
        this.detachDataListener();

        this.dataSource = null;
        this.chartData = null;

        this.owner = null;

        super.release();

    }


    private void refresh() {
        // Drops any earlier listener first, so this panel keeps at most one of its listeners
        // registered on the source.
        if (dataListener != null) {
            detachDataListener();
        }

        if (dataSource != null) {
            dataListener = new OhlcDataListener(this);
            dataSource.addListener(dataListener);
        }
    }


    private void detachDataListener() {
        // With no source, the listener reference is left as it is, since there is nothing to
        // remove it from.
        if (dataSource != null && dataListener != null) {
            dataSource.removeListener(dataListener);
            dataListener = null;
        }
    }


    void applyUpdateFields(ObjectListView updateVector) {
        if (released) {
            return;
        }

        QuoteModel dataModel = this.dataSource;

        if (dataModel == null) {
            return;
        }

        try {
            String field;
            // Stays NaN unless "ls" or "st" arrives with a number in this batch. If only high, low
            // or open changed, last and net change keep their values. When both arrive, the later
            // one in the list wins.
            double lastPrice = Double.NaN; // Last trade price
            boolean updated = false;
            boolean lastUpdated = false;

            // Null names are skipped, and unknown names pass through every branch without changing
            // anything.
            for (int i = 0; i < updateVector.size(); i++) {
                field = (String) updateVector.get(i);

                if (field == null) {
                    continue;
                }

                if (field.equals("hg")) {
                    this.highValue.setValue(dataModel.getValueFor(field));

                    updated = true;
                } else if (field.equals("lw")) {
                    this.lowValue.setValue(dataModel.getValueFor(field));

                    updated = true;
                } else if (field.equals("op")) {
                    this.openValue.setValue(dataModel.getValueFor(field));

                    updated = true;
                } else if (field.equals("ls") || field.equals("st")) {
                    // A NaN value still marks last as updated, so last and net change are then set
                    // from whatever lastPrice holds. For the batch "hg", "ls" with "ls" NaN, both
                    // are set from NaN.
                    double rawValue = dataModel.getValueFor(field);

                    if (!Double.isNaN(rawValue)) {
                        lastPrice = rawValue;
                    }

                    updated = true;
                    lastUpdated = true;
                } else if (field.equals("lssz")) {
                    this.updateLastSize();
                } else if (field.equals("vl")) {
                    this.updateVolume();
                }
            }

            if (updated) {

                if (lastUpdated) {
                    this.lastValue.setValue(lastPrice);
                }

                // The suffix is applied on every batch that changed any price, not only when last
                // changed, and nothing here removes it.
                if (dataModel.getUnderlying().isPerpetual()) {
                    this.lastValue.setSuffix("D");
                }

                if (lastUpdated) {
                    this.netChange.setValues(dataModel.getValueFor("ps"), lastPrice);
                }

                // Only the panel's own bounds are invalidated, taken from getBounds.
                Rectangle offset = this.getBounds();

                ComponentBounds currentOwner = this.owner;

                if (currentOwner != null) {
                    currentOwner.invalidate(offset.x, offset.y,
                            offset.width, offset.height);
                }
            }
        } catch (Throwable t) {
            // Any failure while updating, including a runtime error from the data model, is
            // reported here instead of reaching the caller.
            ErrorReporter.report(t, this.getClass(), "update");
        }
    }


    private void updateLastSize() {
        // Stays 0 when no source is attached, so the label shows zero instead of a size from an
        // earlier source.
        long lastSize = 0;

        if (this.dataSource != null) {
            lastSize = this.dataSource.getRoundedLong("lssz");
        }

        this.lastSize.setValue(lastSize);
    }


    private void updateVolume() {
        double volume = this.dataSource.getNumber("vl");

        // NaN skips the rounding and is stored as it is.
        if (!Double.isNaN(volume)) {
            volume = MathUtil.roundToDecimals(volume, 2);
        }

        volumeValue.setValue(volume);
    }


    /**
     * The formatter reaches the five price values only; volume and last size do not get it.
     */
    public void setDisplayFormat(CharMapper dispFormat) {
        this.highValue.setFormatter(dispFormat);
        this.lowValue.setFormatter(dispFormat);
        this.openValue.setFormatter(dispFormat);
        this.lastValue.setFormatter(dispFormat);
        this.netChange.setFormatter(dispFormat);
    }


    public void setDataSource(AbstractChart chart) {
        this.chartData = chart;

        // Values are reset first, so switching to another chart, or to none, does not show numbers
        // from the previous source.
        this.highValue.reset();
        this.lowValue.reset();
        this.openValue.reset();
        this.lastValue.reset();
        this.netChange.reset();

        this.detachDataListener();
        this.dataSource = null;

        if (chart == null) {
            return;
        }

        // The chart must be an AbstractChartController, or this cast throws.
        this.dataSource = ((AbstractChartController) chart).getDataSource();

        this.refresh();

        if (this.dataSource != null) {
            char formatChar = this.dataSource.getFormatChar();

            this.highValue.setPadChar(formatChar);
            this.lowValue.setPadChar(formatChar);
            this.openValue.setPadChar(formatChar);
            this.lastValue.setPadChar(formatChar);
            this.netChange.setPadChar(formatChar);

            this.highValue.setValue(this.dataSource.getValueFor("hg"));
            this.lowValue.setValue(this.dataSource.getValueFor("lw"));
            this.openValue.setValue(this.dataSource.getValueFor("op"));

            // When "ls" has no number, "st" is used instead, the same fallback syncFromData
            // applies. applyUpdateFields instead lets whichever of the two comes later in a batch
            // win.
            double lastValue = this.dataSource.getValueFor("ls");

            if (Double.isNaN(lastValue)) {
                lastValue = this.dataSource.getValueFor("st");
            }

            this.lastValue.setValue(lastValue);

            if (this.dataSource.getUnderlying().isPerpetual()) {
                this.lastValue.setSuffix("D");
            }

            this.netChange.setValues(this.dataSource.getValueFor("ps"), lastValue);
        }

        // Reached only with a non-null chart. If that chart has no data source, this sets last
        // size to 0.
        this.updateLastSize();// get the last size number
    }


    @Override
    public void paintContent(Graphics g, InteractionMode m) {

        // The graphics hints are saved and swapped for the desktop hints, then restored at the
        // end, so the caller's hints survive the paint.
        RenderingHintsCache hintManager = RenderingHintsCache.getInstance();
        Graphics2D g2d = (Graphics2D) g;
        Map oldHints = hintManager.getHints(g2d);
        hintManager.setHints(g2d, hintManager.getDesktopHints());

        // In selection mode, labels draw in the foreground colour while the values after them use
        // the background colour.
        if (m == InteractionMode.SELECTION) {
            g2d.setColor(ChartColors.FOREGROUND);
        } else {
            g2d.setColor(this.textColor);
        }

        Rectangle bounds = this.getBounds();
        Contract underlying =
                this.dataSource == null ? null : this.dataSource.getUnderlying();
        TextRenderer labelRenderer =
                EmphasisManager.getInstance().getRenderer(underlying);
        int offset = 0;

        // Values go in column 1 after the label column, and last size and percent go in column 2.
        // The row index in offset advances only for rows that are shown.
        this.labelBounds.x = bounds.x + this.pageOffset(1);
        this.labelBounds.width = this.getBounds().width;
        this.labelBounds.height = labelRenderer.measureHeight(this.getBoldFont());

        if (this.showOpen) {
            ChartTooltip title = this.findChild("label_open");
            title.setBaseFont(this.getFont());
            title.drawText(g2d, m);

            g2d.setFont(this.getBoldFont());

            this.labelBounds.y = bounds.y + this.rowEnd(offset);

            labelRenderer.drawTextInFont(g2d, this.labelBounds, this.getBoldFont(),
                    SwingConstants.LEFT, SwingConstants.BOTTOM, g2d.getColor(),
                    this.openValue.getPadChar(), this.openValue.getText(), true);

            offset++;
        }

        if (this.showHighAndLow) {
            ChartTooltip title = this.findChild("label_high");
            title.setBaseFont(this.getFont());
            title.drawText(g2d, m);

            g2d.setFont(this.getBoldFont());

            this.labelBounds.y = bounds.y + this.rowEnd(offset);

            labelRenderer.drawTextInFont(g2d, this.labelBounds, this.getBoldFont(),
                    SwingConstants.LEFT, SwingConstants.BOTTOM, g2d.getColor(),
                    this.highValue.getPadChar(), this.highValue.getText(), true);

            offset++;

            title = this.findChild("label_low");
            title.setBaseFont(this.getFont());
            title.drawText(g2d, m);

            g2d.setFont(this.getBoldFont());

            this.labelBounds.y = bounds.y + this.rowEnd(offset);

            labelRenderer.drawTextInFont(g2d, this.labelBounds, this.getBoldFont(),
                    SwingConstants.LEFT, SwingConstants.BOTTOM, g2d.getColor(),
                    this.lowValue.getPadChar(), this.lowValue.getText(), true);

            offset++;
        }

        {
            ChartTooltip title = this.findChild("label_close");
            title.setBaseFont(this.getFont());
            title.drawText(g2d, m);
        }

        Color lastValueColor = this.textColor;

        // The sign of the net change picks the colour: above 0 uses highColor, below 0 uses
        // lowColor, and 0 or NaN, which fail both tests, keep textColor.
        if (this.netChange.getChange() > 0) {
            lastValueColor = this.highColor;
        } else if (this.netChange.getChange() < 0) {
            lastValueColor = this.lowColor;
        }

        if (m == InteractionMode.SELECTION) {
            g2d.setColor(ChartColors.BACKGROUND);
        } else {
            g2d.setColor(lastValueColor);
        }

        g2d.setFont(this.getBoldFont());

        this.labelBounds.y = bounds.y + this.rowEnd(offset);

        labelRenderer.drawTextInFont(g2d, this.labelBounds, this.getBoldFont(),
                SwingConstants.LEFT, SwingConstants.BOTTOM, g2d.getColor(),
                this.lastValue.getPadChar(), this.lastValue.getText(), true);

        if (m == InteractionMode.SELECTION) {
            g2d.setColor(ChartColors.BACKGROUND);
        } else {
            g2d.setColor(this.textColor);
        }

        // Last size shares the last-value row, drawn in column 2 with drawString in the current
        // font rather than through the renderer.
        g2d.drawString(this.lastSize.getText(), bounds.x + this.pageOffset(2),
                bounds.y + this.rowEnd(offset));

        // The offset moves on only after both values of this row are drawn.
        offset++;

        {
            ChartTooltip title = this.findChild("label_net_change");
            title.setBaseFont(this.getFont());
            title.drawText(g2d, m);
        }

        if (m == InteractionMode.SELECTION) {
            g2d.setColor(ChartColors.BACKGROUND);
        } else {
            g2d.setColor(lastValueColor);
        }

        g2d.setFont(this.getBoldFont());

        this.labelBounds.y = bounds.y + this.rowEnd(offset);

        labelRenderer.drawTextInFont(g2d, this.labelBounds, this.getBoldFont(),
                SwingConstants.LEFT, SwingConstants.BOTTOM, g2d.getColor(),
                this.netChange.getPadChar(), this.netChange.getFormattedChange(), true);

        // The percent is coloured by its own sign, separately from the change.
        lastValueColor = this.textColor;

        if (this.netChange.getChangePercent() > 0) {
            lastValueColor = this.highColor;
        } else if (this.netChange.getChangePercent() < 0) {
            lastValueColor = this.lowColor;
        }

        if (m == InteractionMode.SELECTION) {
            g2d.setColor(ChartColors.BACKGROUND);
        } else {
            g2d.setColor(lastValueColor);
        }

        g2d.drawString(this.netChange.getFormattedPercent(), bounds.x + this.pageOffset(2),
                bounds.y + this.rowEnd(offset));

        offset++;

        if (this.showVolume) {
            ChartTooltip title = this.findChild("label_volume");
            title.setBaseFont(this.getFont());
            title.drawText(g2d, m);

            g2d.setFont(this.getBoldFont());
            g2d.drawString(this.volumeValue.getText(), bounds.x + this.pageOffset(1),
                    bounds.y + this.rowEnd(offset));
            offset++;
        }

        hintManager.setHints(g2d, oldHints);

    }


    @Override
    public void setTheme(ChartSettings2 view) {
        super.setTheme(view);

        ChartSettings3 userView = view.getDrawing();

        this.textColor = userView.getColor("Information");
        this.highColor = userView.getColor("HighValue");
        this.lowColor = userView.getColor("LowValue");

        Color bgColor = userView.getColor("BoxBg");

        // A colour equal to the box background becomes white or black, whichever stands out from it.
        if (bgColor.equals(this.textColor)) {
            // On a dark background, a text colour equal to it becomes white. Each of the three
            // colours is checked on its own.
            this.textColor = ColorUtil.isDark(bgColor) ? Color.WHITE : Color.BLACK;
        }

        if (bgColor.equals(this.highColor)) {
            this.highColor = ColorUtil.isDark(bgColor) ? Color.WHITE : Color.BLACK;
        }

        if (bgColor.equals(this.lowColor)) {
            this.lowColor = ColorUtil.isDark(bgColor) ? Color.WHITE : Color.BLACK;
        }

        this.showOpen = userView.getBoolean("Session Show Open");
        this.showHighAndLow = userView.getBoolean("Session Show High and Low");
        this.showVolume = userView.getBoolean("Session Show Volume");

        this.updateHeight();

        // setTheme also reloads values from the source after the row layout changes, while onTheme
        // only updates the visible rows and the row count.
        this.syncFromData();
    }


    @Override
    public void onTheme(ChartSettings2 view) {
        super.onTheme(view);

        ChartSettings3 userView = view.getDrawing();

        this.showOpen = userView.getBoolean("Session Show Open");
        this.showHighAndLow = userView.getBoolean("Session Show High and Low");
        this.showVolume = userView.getBoolean("Session Show Volume");

        this.updateHeight();
    }


    @Override
    public void setBounds(int x, int y, int width, int height) {
        // The incoming height is adjusted from a base that holds open and high/low without volume.
        // With a row height of 14 and 70 passed in, hiding open gives 56, and also showing volume
        // brings it back to 70.
        if (!this.showOpen) {
            height -= this.getRowHeight();
        }

        if (!this.showHighAndLow) {
            height -= (2 * this.getRowHeight());
        }

        if (this.showVolume) {
            height += this.getRowHeight();
        }

        super.setBounds(x, y, width, height);

        int offset = 0;

        // Labels are stacked one row apart in column 0, in the same order paintContent draws them,
        // each as wide as the leading space.
        if (this.showOpen) {
            ChartTooltip title = this.findChild("label_open");
            title.setBounds(x + this.pageOffset(0), y, this.getLeadingSpace(),
                    this.getRowHeight());

            offset++;
        }

        if (this.showHighAndLow) {
            ChartTooltip title = this.findChild("label_high");
            title.setBounds(x + this.pageOffset(0), y + (this.getRowHeight() * offset),
                    this.getLeadingSpace(), this.getRowHeight());

            offset++;

            title = this.findChild("label_low");
            title.setBounds(x + this.pageOffset(0), y + (this.getRowHeight() * offset),
                    this.getLeadingSpace(), this.getRowHeight());

            offset++;
        }

        {
            ChartTooltip title = this.findChild("label_close");
            title.setBounds(x + this.pageOffset(0), y + (this.getRowHeight() * offset),
                    this.getLeadingSpace(), this.getRowHeight());

            offset++;

            title = this.findChild("label_net_change");
            title.setBounds(x + this.pageOffset(0), y + (this.getRowHeight() * offset),
                    this.getLeadingSpace(), this.getRowHeight());

            offset++;
        }

        if (this.showVolume) {
            ChartTooltip title = this.findChild("label_volume");
            title.setBounds(x + this.pageOffset(0), y + (this.getRowHeight() * offset),
                    this.getLeadingSpace(), this.getRowHeight());

            offset++;
        }
    }


    /**
     * Unlike setDataSource, this also reloads volume, but it leaves last size and the listener
     * untouched.
     */
    private void syncFromData() {
        if (this.dataSource == null) {
            return;
        }

        this.highValue.setValue(this.dataSource.getValueFor("hg"));
        this.lowValue.setValue(this.dataSource.getValueFor("lw"));
        this.openValue.setValue(this.dataSource.getValueFor("op"));

        double lastValue = this.dataSource.getValueFor("ls");

        if (Double.isNaN(lastValue)) {
            lastValue = this.dataSource.getValueFor("st");
        }

        this.lastValue.setValue(lastValue);

        if (this.dataSource.getUnderlying().isPerpetual()) {
            this.lastValue.setSuffix("D");
        }

        this.netChange.setValues(this.dataSource.getValueFor("ps"), lastValue);

        double volume = this.dataSource.getNumber("vl");

        if (!Double.isNaN(volume)) {
            volume = MathUtil.roundToDecimals(volume, 2);
        }

        volumeValue.setValue(volume);
    }


    private void updateHeight() {
        // The close and net change rows are always present, hence the base of 2; with every row
        // shown the count is 6.
        int numberOfRows = 2;

        if (this.showOpen) {
            numberOfRows++;
        }

        if (this.showHighAndLow) {
            numberOfRows++;
            numberOfRows++;
        }

        if (this.showVolume) {
            numberOfRows++;
        }

        this.setScrollOffset(numberOfRows);
    }


    @Override
    public void setRenderer(ValueFormatter formatter) {
        super.setRenderer(formatter);
        this.highValue.setNumberFormat(formatter);
        this.lowValue.setNumberFormat(formatter);
        this.openValue.setNumberFormat(formatter);
        this.lastValue.setNumberFormat(formatter);
        this.volumeValue.setNumberFormat(formatter);
        // Net change takes the formatter through setCustomFormatter, and last size gets none.
        this.netChange.setCustomFormatter(formatter);
    }
}
