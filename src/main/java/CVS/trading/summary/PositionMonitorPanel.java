/*
 * Shows three tabbed position views of one account's trade summary and keeps them in step. The
 * three panes share a single SummaryColumnModel, so a column list restored from look settings
 * reaches all of them, and getMonitorModel exposes that model so settings can capture it. As a
 * TradingSummaryListener this panel receives the model's callbacks. onRefresh pushes the current
 * account and summary data into every pane, while onLayout does the same and then scrolls each
 * pane back to the top. Fonts, colors and the price precision come from the owning panel and are
 * fanned out to each pane in turn.
 */
package CVS.trading.summary;

import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.i18n.Messages;
import CVS.orderentry2.AccountDescription;
import CVS.opm.tradesummary.OpenPositionsPane;
import CVS.opm.tradesummary.SummaryColumnModel;
import CVS.opm.tradesummary.SummaryPane;
import CVS.opm.tradesummary.TradesSummaryData;
import CVS.opm.tradesummary.TradesSummaryPanel;
import CVS.contract.CurrencyCode;
import trading.summary.settings.LookSettings;
import trading.summary.settings.TradingSummarySettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

public class PositionMonitorPanel extends TransparentPanel
        implements TradingSummaryListener {
    
    /**
     * Assigned in buildTabs, which the constructor calls only after the three panes exist, so it
     * is not final.
     */
    private CloseAndMaxTabbedPane tabs;
    private final SummaryPane intradayFills;
    private final OpenPositionsPane openPositions;
    private final TradesSummaryPanel netPositions;
    /**
     * Shared by all three panes. Reset by initialize in destroy, only after the panes themselves
     * are destroyed.
     */
    private final SummaryColumnModel monitorModel;

    public PositionMonitorPanel(TradingSummarySettings state) {
        // The average price precision from data settings is the value each pane receives as its
        // second constructor argument.
        int rowHeight = state.getDataSettings().getAveragePricePrecision();
        this.monitorModel = new SummaryColumnModel();
        this.intradayFills = new SummaryPane(monitorModel, rowHeight);
        this.openPositions = new OpenPositionsPane(monitorModel, rowHeight);
        this.netPositions = new TradesSummaryPanel(monitorModel, rowHeight);
        buildTabs();
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        intradayFills.destroy();
        openPositions.destroy();
        netPositions.destroy();
        monitorModel.initialize();
        super.destroy();
    }

    private void buildTabs() {
        tabs = new CloseAndMaxTabbedPane(1);
        tabs.addTab(Messages.getMessage("PositionMonitor", "id_intraday_fills"), intradayFills);
        tabs.addTab(Messages.getMessage("PositionMonitor", "id_open_positions"), openPositions);
        tabs.addTab(Messages.getMessage("PositionMonitor", "id_net_positions"), netPositions);
        tabs.setScrollButtonsVisible(false);
        tabs.setTabLayoutPolicy(2);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));        
        setLayout(new BorderLayout(10, 10));
        add(tabs, BorderLayout.CENTER);
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // This is null only while the superclass constructor runs, before the final pane fields
        // are assigned. Font propagation is skipped then.
        if (intradayFills == null) {
            return;
        }
        intradayFills.setFont(font);
        openPositions.setFont(font);
        netPositions.setFont(font);
        tabs.setFont(font);
        tabs.setTabFont(font);
    }
        
    public void applyColors(LookSettings settings) {
        Color odd = settings.getColor("odd row background");
        Color even = settings.getColor("even row background");
        Color fg = settings.getColor("foreground");
        Color grid = settings.getColor("grid");
        intradayFills.setColors(odd, even, fg, grid);
        openPositions.setColors(odd, even, fg, grid);
        netPositions.setColors(odd, even, fg, grid);
        // The column list from look settings is restored once into the shared model, so it takes
        // effect in all three panes.
        monitorModel.restoreColumns(settings.getColumnList());        
    }
    
    public void setRowHeight(int decimals) {
        intradayFills.setSourceIndex(decimals);
        openPositions.setSessionId(decimals);
        netPositions.setDecimals(decimals);
    }
        
    @Override
    public void onRefresh(TradingSummaryModel model) {
        this.updateMonitors(model);
    }

    @Override
    public void onLayout(TradingSummaryModel model) {
        this.updateMonitors(model);
        // Panes are scrolled back to the top only on a layout change, meaning a new account
        // monitor. Plain refreshes keep each pane's scroll position.
        this.scrollToTop(intradayFills);
        this.scrollToTop(openPositions);
        this.scrollToTop(netPositions);
    }
    
    private void scrollToTop(Container container) {
        int num = container.getComponentCount();
        // Only direct children are checked; a scroll pane nested deeper keeps its position.
        for (int i = 0; i < num; ++i) {
            Component c = container.getComponent(i);
            if (c instanceof JScrollPane) {
                JScrollPane pane = (JScrollPane) c;
                pane.getVerticalScrollBar().setValue(0);
            }
        }
    }

    @Override
    public void onCurrencyChanged(CurrencyCode currency) {
    }
    
    private void updateMonitors(TradingSummaryModel model) {
        // Model callbacks fire only from its applyData after a non-null check, so getData() is set
        // here. Account and summary are passed as a pair to each pane.
        AccountDescription account = model.getData().getAccount();
        TradesSummaryData data = model.getData().getSummary();
        intradayFills.setData(account, data);
        openPositions.setSource(account, data);
        netPositions.bind(account, data);
    }

    protected SummaryColumnModel getMonitorModel() {
        return monitorModel;
    }    
}
