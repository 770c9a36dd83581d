/*
 * Draws small markers for pivot levels beside a daily chart's price axis. setChart resolves the
 * chart's contract, subscribes a PivotLevelsListener to its quote and refreshes the PivotLevels;
 * unsubscribe undoes the subscription and clears active. updateLevels recomputes the prices from
 * changed quote fields and the last bar. paint maps each of the five levels to a y position in the
 * series' column and draws a marker for each enabled component. PivotLevels reads the
 * package-private fields quote, chart and levels directly, so they must be set before it
 * refreshes.
 */
package CVS.chart;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import app.chart.popup.ChartColors;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.quotes.QuotesApi;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class PivotLevelsOverlay
extends BaseChartBox {
    QuoteModel quote;
    private LayoutRects layout;
    private ChartItemManager items;
    private AbstractIndicator series;
    AbstractChart chart;
    private boolean active;
    PivotLevels levels;
    private PivotLevelsListener quoteListener;

    public PivotLevelsOverlay(AbstractIndicator abstractIndicator, ChartSettings2 chartSettings2, LayoutRects layoutRects, ChartItemManager chartItemManager) {
        super(chartSettings2);
        this.layout = layoutRects;
        this.items = chartItemManager;
        this.series = abstractIndicator;
        this.active = false;
        // The listener is made once and reused, so the same object is added to and removed from
        // each quote.
        this.quoteListener = new PivotLevelsListener(this);
    }

    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }
        // Drops the quote subscription before the base release.
        this.unsubscribe();
        super.release();
    }

    private void unsubscribe() {
        this.active = false;
        if (this.quote != null) {
            this.quote.removeListener(this.quoteListener);
            Contract contract = this.quote.getUnderlying();
            ServerAPI.getInstance().getQuoteHandler().loadQuote(contract, BidAskMode.NO_BID_ASK);
            this.quote = null;
        }
    }

    @Override
    public void setChart(AbstractChart abstractChart) {
        // active is cleared first, so every early return below leaves painting off unless a branch
        // sets it again.
        this.active = false;
        if (abstractChart == null) {
            this.unsubscribe();
            return;
        }
        // For the same chart, the current subscription is kept and painting is switched back on
        // when a quote is held.
        if (this.chart != null && this.chart.equals(abstractChart)) {
            this.active = this.quote != null;
            return;
        }
        // chart is stored before the checks run. Later calls with the same chart therefore take
        // the early branch above, and they stay inactive after a failed check because each failure
        // path clears quote.
        this.chart = abstractChart;
        try {
            // pivot levels are only shown on daily charts
            if (!abstractChart.getSymbolInfo().getInstrument().getType().equals("day")) {
                this.unsubscribe();
                return;
            }
        }
        catch (Throwable throwable) {
            this.unsubscribe();
            return;
        }
        ChartDescriptor chartDescriptor = abstractChart.getSymbolInfo().getChartDescriptor();
        if (chartDescriptor == null) {
            this.unsubscribe();
            return;
        }
        String string = chartDescriptor.getName();
        ContractFactory contractFactory = ContractFactory.getInstance();
        Contract contract = contractFactory.findContract(string);
        if (contract == null) {
            this.unsubscribe();
            return;
        }
        // An OTC contract is replaced by the result of normalize, which may be null and is checked
        // next.
        if (contractFactory.isOtc(contract)) {
            contract = contractFactory.normalize(contract);
        }
        if (contract == null) {
            this.unsubscribe();
            return;
        }
        // Already subscribed to this contract, so the subscription and levels are kept as they
        // are.
        if (this.quote != null && this.quote.getUnderlying().equals(contract)) {
            this.active = true;
            return;
        }
        // levels is created once and kept across contracts. PivotLevels reads owner.levels, so the
        // field must exist before refresh.
        if (this.levels == null) {
            this.levels = new PivotLevels(this);
        }
        QuotesApi universalQuotesApi = ServerAPI.getInstance().getQuoteHandler();
        // The old quote's listener is removed before the new quote is looked up.
        if (this.quote != null) {
            this.quote.removeListener(this.quoteListener);
            universalQuotesApi.loadQuote(this.quote.getUnderlying(), BidAskMode.NO_BID_ASK);
        }
        // A null quote from findQuote ends with the overlay subscribed to nothing.
        this.quote = universalQuotesApi.findQuote(contract, BidAskMode.NO_BID_ASK);
        if (this.quote == null) {
            this.unsubscribe();
            return;
        }
        // refresh runs after subscribing and before active is set, so the first paint sees
        // computed levels.
        this.quote.addListener(this.quoteListener);
        this.levels.refresh();
        this.active = true;
    }

    /**
     * Takes the names of changed quote fields: ls, lw and hg each overwrite their price, while st
     * is used only in the non-trading branch below.
     */
    void updateLevels(ObjectListView objectListView) {
        for (String string : (Iterable<String>) objectListView) {
            if (string.equals("ls")) {
                this.levels.lastPrice = this.quote.getValueFor(string);
            }
            if (string.equals("lw")) {
                this.levels.lowPrice = this.quote.getValueFor(string);
            }
            if (string.equals("hg")) {
                this.levels.highPrice = this.quote.getValueFor(string);
            }
            if (!string.equals("st")) continue;
        }
        // A null last bar skips the fallbacks, but the pivots are still recomputed from the quote
        // values.
        PriceBar bar = this.chart.getBars().last();
        if (bar != null) {
            if (this.quote.isTrading()) {
                if (Double.isNaN(this.levels.lastPrice)) {
                    this.levels.lastPrice = this.quote.getValueFor("ps");
                }
                if (Double.isNaN(this.levels.lowPrice)) {
                    this.levels.lowPrice = bar.low;
                }
                if (Double.isNaN(this.levels.highPrice)) {
                    this.levels.highPrice = bar.high;
                }
            } else {
                this.levels.lastPrice = this.quote.getValueFor("st");
                this.levels.lowPrice = bar.low;
                this.levels.highPrice = bar.high;
            }
        }
        this.levels.computePivots();
    }

    @Override
    public void paint(Graphics graphics, InteractionMode interactionMode) {
        if (!this.active) {
            return;
        }
        // The series' group index picks its column, and the marker strip is as wide as the right
        // margin.
        int n = this.items.getGroupIndex(this.series);
        Rectangle rectangle = this.layout.getColumnBounds(n);
        int n2 = this.layout.getRightMargin();
        Rectangle rectangle2 = null;
        // Ungrouped or leading items draw markers just inside the column's right margin. A
        // following item uses the left margin, but only when it has a paired item; otherwise
        // nothing is drawn.
        if (this.items.isUngrouped(this.series) || this.items.isLeadingItem(this.series)) {
            rectangle2 = new Rectangle(rectangle.x + rectangle.width - 3 - this.layout.getRightMargin(), rectangle.y, n2, rectangle.height);
        } else {
            if (!this.items.hasPairedItem(this.series)) {
                return;
            }
            rectangle2 = new Rectangle(rectangle.x + this.layout.getLeftMargin() - 3, rectangle.y, n2, rectangle.height);
        }
        // The caller's clip is saved here and restored at the end, so the markers are confined to
        // the strip only while they are drawn.
        Rectangle rectangle3 = graphics.getClipBounds();
        graphics.setClip(rectangle2.x, rectangle2.y, rectangle2.width, rectangle2.height);
        double d = this.items.getPrimaryValue(this.series);
        double d2 = this.items.getSecondaryValue(this.series);
        // The scale is pixels per price unit, with the primary value at the column bottom and the
        // secondary value at the top. Example: height 200 at y 0, primary 90 and secondary 110
        // give 10 px per unit, so a pivot of 100 sits at y 200 - 100 = 100.
        double d3 = (double)rectangle.height / (d2 - d);
        int n3 = rectangle.height + rectangle.y - (int)((this.levels.pivot - d) * d3);
        int n4 = rectangle.height + rectangle.y - (int)((this.levels.resistance1 - d) * d3);
        int n5 = rectangle.height + rectangle.y - (int)((this.levels.support1 - d) * d3);
        int n6 = rectangle.height + rectangle.y - (int)((this.levels.resistance2 - d) * d3);
        int n7 = rectangle.height + rectangle.y - (int)((this.levels.support2 - d) * d3);
        // Every marker shares the strip's left x; only y differs.
        int n8 = rectangle2.x;
        // when all levels coincide, stagger the markers so each stays visible
        if (this.levels.isFlat()) {
            n4 += 4;
            n5 += 8;
            n6 += 12;
            n7 += 16;
        }
        int n9 = this.series.getComponentCount();
        String string = "";
        // Components are matched by name. A component whose name is not PVP, R1, S1, R2 or S2, or
        // whose showLine is off, draws nothing; each marker drawn is a raised 7 by 6 rectangle
        // whose top is at the level's y.
        for (int i = 0; i < n9; ++i) {
            string = this.series.getComponentNameAt(i);
            SeriesOptions itemComponent = this.series.getComponentAt(i);
            Color color = this.series.getComponentColor(i);
            // In selection mode every marker uses the foreground color instead of the component's
            // own color.
            if (interactionMode == InteractionMode.SELECTION) {
                graphics.setColor(ChartColors.FOREGROUND);
            } else {
                graphics.setColor(color);
            }
            if (string.equals("PVP")) {
                if (!itemComponent.showLine) continue;
                graphics.fill3DRect(n8, n3, 7, 6, true);
                continue;
            }
            if (string.equals("R1")) {
                if (!itemComponent.showLine) continue;
                graphics.fill3DRect(n8, n4, 7, 6, true);
                continue;
            }
            if (string.equals("S1")) {
                if (!itemComponent.showLine) continue;
                graphics.fill3DRect(n8, n5, 7, 6, true);
                continue;
            }
            if (string.equals("R2")) {
                if (!itemComponent.showLine) continue;
                graphics.fill3DRect(n8, n6, 7, 6, true);
                continue;
            }
            if (!string.equals("S2") || !itemComponent.showLine) continue;
            graphics.fill3DRect(n8, n7, 7, 6, true);
        }
        graphics.setClip(rectangle3.x, rectangle3.y, rectangle3.width, rectangle3.height);
    }
}
