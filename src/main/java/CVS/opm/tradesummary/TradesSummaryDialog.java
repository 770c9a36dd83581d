/*
 * Popup with intraday fills, open positions and net positions tabs that share one
 * SummaryColumnModel, plus Refresh and Close buttons. The current TradeContext decides the title,
 * the data given to the tabs and the account watched by an AccountMonitor. updateViews() replaces
 * the monitor whenever the account changes. Monitor callbacks reach the owning Refreshable2
 * through a ThrottledReloader, while the Refresh button calls the owner's refresh() directly. The
 * dialog listens to PriceConverter state for mode changes until destroy().
 */
package CVS.opm.tradesummary;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.order.SelectionScope;
import CVS.i18n.Messages;
import CVS.quotes.PriceConverter;
import CVS.quotes.PriceModeListener;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.PositionLeg;
import CVS.orderentry2.TradingRiskPosition;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.HashMap;

import javax.swing.BorderFactory;

class TradesSummaryDialog extends PopupContent implements PriceModeListener, AccountMonitorListener {
    /**
     * Reloads the underlying data on Refresh and through the throttled reloader; cleared in
     * destroy().
     */
    private Refreshable2 owner;
    private OkCancelPane buttons;
    private SummaryPane intradayFillsView;
    private OpenPositionsPane openPositionsView;
    private TradesSummaryPanel netPositionsView;
    private SummaryColumnModel model;
    /**
     * Owned here: released when replaced in setSelection() and in destroy().
     */
    private TradeContext selection;
    /**
     * Watches the selection's account; rebuilt when the account changes and released in destroy().
     */
    private AccountMonitor accountMonitor;
    private ThrottledReloader priceRefresher;

    /**
     * n is the price precision handed to all three panes.
     */
    public TradesSummaryDialog(Refreshable2 refreshable2, TradeContext tradeContext, int n) {
        Object object;
        // The default plain font sets both the button sizes and the popup size.
        Object object2 = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics fontMetrics = FallbackFont.getMetrics((Font)object2);
        this.owner = refreshable2;
        this.selection = tradeContext;
        try {
            this.updateTitle();
            String string = Messages.getMessage("General", "id_refresh");
            object = Messages.getMessage("General", "Close");
            // "Ok" carries the refresh label and "Cancel" the close label; onCommand() maps them
            // to reload and close.
            this.buttons = new OkCancelPane(0, 10, string, (String)object);
            this.buttons.setControlUI("Ok", StyledButtonUI.createRegular());
            this.buttons.setControlUI("Cancel", StyledButtonUI.createRegular());
            this.buttons.addListener(this.getActionListener());
            // Both buttons share the wider label plus padding. Example: labels 40 and 50 px wide
            // and "W" 10 px give 50 + 30 + 70 = 150.
            int n2 = Math.max(fontMetrics.stringWidth((String)object), fontMetrics.stringWidth(string)) + 30 + fontMetrics.stringWidth("W") * 7;
            // At least 30 px high; a font height of 16 gives 31.
            int n3 = Math.max(30, fontMetrics.getHeight() + 15);
            this.buttons.setControlSize("Ok", n2, n3);
            this.buttons.setControlSize("Cancel", n2, n3);
            this.priceRefresher = new ThrottledReloader(refreshable2);
            this.model = new SummaryColumnModel();
            this.intradayFillsView = new SummaryPane(this.model, n);
            this.openPositionsView = new OpenPositionsPane(this.model, n);
            this.netPositionsView = new TradesSummaryPanel(this.model, n);
            object = new CloseAndMaxTabbedPane(1);
            ((CloseAndMaxTabbedPane)object).addTab(Messages.getMessage("PositionMonitor", "id_intraday_fills"), this.intradayFillsView);
            ((CloseAndMaxTabbedPane)object).addTab(Messages.getMessage("PositionMonitor", "id_open_positions"), this.openPositionsView);
            ((CloseAndMaxTabbedPane)object).addTab(Messages.getMessage("PositionMonitor", "id_net_positions"), this.netPositionsView);
            ((CloseAndMaxTabbedPane)object).setScrollButtonsVisible(false);
            ((CloseAndMaxTabbedPane)object).setTabLayoutPolicy(2);
            this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            this.setLayout(new BorderLayout(10, 10));
            this.add((Component)object, "Center");
            this.add(this.buttons, "South");
            this.setResizable(true);
            PriceConverter.getState().addListener(this);
            // the dialog size scales with the default font size
            float f = (float)((Font)object2).getSize() / 12.0f;
            // Example: a 14-point default font gives a factor of 14/12, so the popup is 1400 by
            // 583.
            this.setPopupSize(Math.round(1200.0f * f), Math.round(500.0f * f));
            // The first refresh loads the views and starts the account monitor. A failure anywhere
            // in the constructor is reported, which can leave the dialog only partly built.
            this.refresh();
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, this.getClass(), "TradesSummaryDialog - create dialog for " + tradeContext);
        }
    }

    @Override
    protected void beforeShow() {
        super.beforeShow();
        super.fitToScreen();
    }

    @Override
    public void destroy() {
        // Returns without tearing down when canClose() is true.
        if (this.canClose()) {
            return;
        }
        try {
            // The price-mode listener is removed first, so modeChanged() cannot start a refresh
            // during teardown.
            PriceConverter.getState().removeListener(this);
            this.intradayFillsView.destroy();
            this.openPositionsView.destroy();
            this.netPositionsView.destroy();
            if (this.accountMonitor != null) {
                // The monitor is released before the reloader, so monitor callbacks stop before
                // the reloader goes away.
                this.accountMonitor.release();
                this.accountMonitor = null;
            }
            if (this.selection != null) {
                this.selection.release();
                this.selection = null;
            }
            // Persists the column model that the three tabs share.
            this.model.saveSettings();
            this.priceRefresher.release();
            this.buttons.removeListener(this.getActionListener());
            this.buttons.destroy();
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, this.getClass(), "TradesSummaryDialog - release");
        }
        this.owner = null;
        super.destroy();
    }

    /**
     * Chooses the title from the selection's scope. ACCOUNT uses the account's string form.
     * OPM_VIEW and OPM_SELECTION use "owner - id". Any other scope, or no selection, leaves the
     * title unchanged.
     */
    private void updateTitle() {
        String frameName;
        String string;
        try {
            HashMap<String, String> hashMap = new HashMap<String, String>(1);
            AccountDescription accountDescription = null;
            String string2 = "";
            string = "";
            SelectionScope selectionScope = null;
            if (this.selection != null) {
                accountDescription = this.selection.getAccount();
                if (accountDescription != null) {
                    string2 = accountDescription.getId();
                    try {
                        // trading and risk sub-accounts are shown under their base id
                        if (accountDescription instanceof TradingRiskPosition || accountDescription instanceof PositionLeg) {
                            int n2 = -1;
                            // Example: "ABC_trading" becomes "ABC" and "ABC_risk" becomes "ABC".
                            if (string2.endsWith("_trading")) {
                                n2 = string2.lastIndexOf("_trading");
                            } else if (string2.endsWith("_risk")) {
                                n2 = string2.lastIndexOf("_risk");
                            }
                            // Requires the suffix to have text before it, so an id that is only
                            // "_risk" is kept whole.
                            if (n2 > 0) {
                                string2 = string2.substring(0, n2);
                            }
                        }
                    }
                    catch (Throwable throwable) {
                        ErrorReporter.report(throwable, this.getClass(), "TradesSummaryDialog - setTitle for " + this.selection);
                    }
                }
                selectionScope = this.selection.getContextType();
                string = this.selection.getOwner();
            }
            // Example: owner "Main" and id "ABC" give "Main - ABC".
            frameName = string + " - " + string2;
            if (selectionScope == SelectionScope.ACCOUNT) {
                if (accountDescription != null) {
                    hashMap.put("account", accountDescription.toString());
                } else {
                    hashMap.put("account", "");
                }
                this.setTitle(Messages.getMessage("PositionMonitor", "id_trades_summary_title", hashMap));
            } else if (selectionScope == SelectionScope.OPM_VIEW) {
                hashMap.put("frame", frameName);
                this.setTitle(Messages.getMessage("PositionMonitor", "id_trades_summary_view_title", hashMap));
            } else if (selectionScope == SelectionScope.OPM_SELECTION) {
                hashMap.put("frame", frameName);
                this.setTitle(Messages.getMessage("PositionMonitor", "id_trades_summary_selection_title", hashMap));
            }
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, this.getClass(), "TradesSummaryDialog - setTitle for " + this.selection);
        }
    }

    public void setSelection(TradeContext tradeContext) {
        // The old context is released only after the views are updated with the new one.
        TradeContext tradeContext2 = this.selection;
        this.selection = tradeContext;
        this.updateViews(true);
        if (tradeContext2 != null) {
            tradeContext2.release();
        }
    }

    public void refresh() {
        this.updateViews(false);
    }

    /**
     * bl is true when the selection has just been replaced, which skips marking the summary stale.
     */
    private void updateViews(boolean bl) {
        try {
            this.updateTitle();
            AccountDescription accountDescription = null;
            if (this.selection != null) {
                accountDescription = this.selection.getAccount();
            }
            // Compared by reference, so a different AccountDescription instance rebuilds the
            // monitor even if the two are equal.
            if (this.accountMonitor != null && this.accountMonitor.getAccount() != accountDescription) {
                this.accountMonitor.release();
                this.accountMonitor = null;
            }
            // No monitor runs while the selection has no account.
            if (this.accountMonitor == null && accountDescription != null) {
                this.accountMonitor = new AccountMonitor(this, accountDescription);
                this.accountMonitor.start();
            }
            TradesSummaryData tradesSummaryData = this.selection.getSummary();
            // A plain refresh in ACCOUNT scope marks the data stale so the tabs reload it; a
            // selection change uses the summary as it is.
            if (!bl && this.selection.getContextType() == SelectionScope.ACCOUNT) {
                tradesSummaryData.markStale();
            }
            this.intradayFillsView.setData(accountDescription, tradesSummaryData);
            this.openPositionsView.setSource(accountDescription, tradesSummaryData);
            this.netPositionsView.bind(accountDescription, tradesSummaryData);
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, this.getClass(), "TradesSummaryDialog - update for " + this.selection);
        }
    }

    SelectionScope getMode() {
        if (this.selection != null) {
            return this.selection.getContextType();
        }
        return null;
    }

    @Override
    protected void onCommand(String string) {
        // "Ok" is the Refresh button and "Cancel" is Close; the command is passed to super
        // afterwards either way.
        if (string == "Ok") {
            this.reloadData();
        } else if (string == "Cancel") {
            this.closeDialog();
        }
        super.onCommand(string);
    }

    private void reloadData() {
        try {
            // Read into a local because destroy() clears the owner.
            Refreshable2 refreshable2 = this.owner;
            if (refreshable2 != null) {
                refreshable2.refresh();
            }
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, this.getClass(), "TradesSummaryDialog - reload");
        }
    }

    private void closeDialog() {
        this.requestClose();
    }

    @Override
    public void onAccountUpdated() {
        // Account and price updates both go through the throttled reloader instead of refreshing
        // at once.
        this.priceRefresher.requestReload();
    }

    @Override
    public void onMarketPriceUpdated() {
        this.priceRefresher.requestReload();
    }

    @Override
    public void modeChanged(boolean bl) {
        try {
            SelectionScope selectionScope = this.getMode();
            // Only OPM_SELECTION and ACCOUNT scopes refresh on a price-mode change; the flag is
            // not used.
            if (selectionScope == SelectionScope.OPM_SELECTION || selectionScope == SelectionScope.ACCOUNT) {
                this.refresh();
            }
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, this.getClass(), "TradesSummaryDialog - use decimals changed");
        }
    }

    public void setPricePrecision(int n) {
        try {
            // The same precision goes to all three panes through their own setters.
            this.intradayFillsView.setSourceIndex(n);
            this.openPositionsView.setSessionId(n);
            this.netPositionsView.setDecimals(n);
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, this.getClass(), "TradesSummaryDialog - update average buys/sells price precision");
        }
    }
}
