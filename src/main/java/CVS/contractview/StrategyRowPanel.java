/*
 * Lays out one strategy as an overview table above a price chart, with a depth panel to its right,
 * and fans calls out to these three parts. setStrategy hands the same contract to the table, the
 * depth panel and the chart. Mode and price-source changes from PacksAndBundlesPanel reach only
 * the depth panel, while refresh reaches all three. dispose disposes the chart, the table and the
 * depth panel in that order.
 */
package CVS.contractview;

import CVS.ComponentsV2.ComponentPanel;
import CVS.contract.Contract;
import CVS.quotes.BookMode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.BoxLayout;

class StrategyRowPanel extends ComponentPanel {
    private Contract strategy;
    private OverviewTablePanel table;
    private DomPanel actionPanel;
    private PriceChartPanel quotePanel;
    final PacksAndBundlesPanel owner;

    public StrategyRowPanel(PacksAndBundlesPanel packsAndBundlesPanel, ViewContext viewParams, ColorRole listenerId) {
        Objects.requireNonNull(packsAndBundlesPanel);
        this.owner = packsAndBundlesPanel;
        this.table = new OverviewTablePanel(viewParams);
        this.actionPanel = new DomPanel(viewParams, listenerId);
        this.quotePanel = new PriceChartPanel(viewParams);
        // Top alignment in the horizontal BoxLayout keeps the depth panel and the table column
        // level at the top when their heights differ.
        this.actionPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        ComponentPanel tableWrap = new ComponentPanel();
        tableWrap.setLayout(new BorderLayout());
        tableWrap.add(this.table, "North");
        tableWrap.add(this.quotePanel, "Center");
        // Receives the table's preferred width and the taller of the table's and depth panel's
        // preferred heights; for example, heights 120 and 200 give 200.
        tableWrap.moveBy(this.table.getPreferredSize().width, Math.max(this.table.getPreferredSize().height, this.actionPanel.getPreferredSize().height));
        tableWrap.setAlignmentY(Component.TOP_ALIGNMENT);
        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        this.add(tableWrap);
        this.add(Box.createHorizontalStrut(10));
        this.add(this.actionPanel);
        this.add(Box.createHorizontalGlue());
        this.setOpaque(false);
    }

    @Override
    public void dispose() {
        if (this.canClose()) {
            return;
        }
        this.quotePanel.dispose();
        this.table.dispose();
        this.actionPanel.dispose();
        super.dispose();
    }

    public void setStrategy(String label, Contract strategy) {
        this.strategy = strategy;
        this.table.setStrategy(label, strategy);
        this.actionPanel.setQuote(strategy);
        this.quotePanel.setInstrument(strategy);
    }

    public void onUpdate(BookMode mode) {
        this.actionPanel.setMode(mode);
    }

    public void applyContext(ColorRole listenerId) {
        this.actionPanel.setPriceSource(listenerId);
    }

    public void refresh() {
        this.quotePanel.refresh();
        this.actionPanel.refresh();
        this.table.refresh();
    }
}
