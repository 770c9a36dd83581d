/*
 * Lays out the trading summary window: an account summary view on the left, a currency chooser on
 * the right and the position monitor tabs below. It owns the TradingSummaryModel and links both
 * selectors to it, so choosing an account or a currency calls model.update with the pair, and rate
 * updates refresh the model. refresh applies the settings: data settings go to the views and the
 * model, then look settings become colors and font. The settings object is shared with the content
 * pane, which edits it in place before calling refresh.
 */
package CVS.trading.summary;

import CVS.quotes.Updatable;
import CVS.ComponentsV2.CurrencyChooser;
import CVS.ComponentsV2.CurrencyListener;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;
import CVS.accountsummary.AccountSelectionListener;
import CVS.accountsummary.AccountSettings;
import CVS.accountsummary.AccountSummaryPanel;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry.OrderEntryAPI;
import CVS.opm.tradesummary.SummaryColumnModel;
import CVS.contract.CurrencyCode;
import CVS.themes.ModuleConfig;
import trading.summary.settings.DataSettings;
import trading.summary.settings.LookSettings;
import trading.summary.settings.TradingSummarySettings;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

class TradingSummaryPanel extends TransparentPanel
        implements Updatable, CurrencyListener, TradingSummaryListener,
        AccountSelectionListener {

    private final TradingSummaryModel model;
    private final PositionMonitorPanel positionPanel;    
    private final AccountSummaryPanel tradingView;
    private final CurrencyChooser header;
    /**
     * The same instance the content pane holds, so changes it makes there are seen here on
     * refresh.
     */
    private TradingSummarySettings state;
    
    public TradingSummaryPanel(TradingSummarySettings state,
            AbstractContentPane owner) {
        this.model = new TradingSummaryModel();
        this.state = state;
        this.positionPanel = new PositionMonitorPanel(state);
        this.header = new CurrencyChooser();
        AccountSettings accountState = state.getDataSettings().getQuoteSettings();
        // This panel is passed as the AccountSelectionListener, so account choices arrive in
        // onAccountChanged.
        this.tradingView = new AccountSummaryPanel(owner, accountState,
                OrderEntryAPI.getInstance(), this);
        header.addCurrencyListener(this);
        // Registered as an Updatable for rates; update() then refreshes the model.
        ServiceLocator.getInstance().getPerpetualsAPI().addRateListener(this);
        model.addListener(positionPanel);
        model.addListener(this);
        layoutComponents();
    }

    // <editor-fold defaultstate="collapsed" desc=" lifecycle ">
    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        ServiceLocator.getInstance()
                .getPerpetualsAPI().removeRateListener(this);
        // positionPanel stays registered here; the model is released next.
        model.removeListener(this);
        model.release();
        state.release();
        positionPanel.destroy();
        tradingView.destroy();
        header.destroy();
        super.destroy();
    }
    // </editor-fold>

    private void layoutComponents() {
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // Row 0 puts the account view at the west and the currency chooser at the east, each in
        // its own column with equal horizontal weight.
        gbc.weightx = 1;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(5, 5, 0, 5);
        add(tradingView, gbc);
        gbc.anchor = GridBagConstraints.EAST;        
        add(header, gbc);
        // Row 1 lets the position tabs span both columns and take all spare space in both
        // directions.
        gbc.gridy = 1;
        gbc.insets = new Insets(0,0,0,0); 
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = 2;
        add(positionPanel, gbc);
    }

    public void refresh() {
        // Nothing is applied before a settings object exists.
        if (state == null) {
            return;
        }
        this.applyState(state);
    }

    public void applyState(TradingSummarySettings state) {
        this.applyData(state.getDataSettings());
        applyColors(state.getLookSettings());        
    }

    public void applyColors(LookSettings look) {
        positionPanel.applyColors(look);
        Color bg = look.getColor("background");        
        Color fg = look.getColor("foreground");        
        tradingView.setForeground(fg);
        header.setBackground(bg);
        // The font is rebuilt from the default plain font at the stored size. Through setFont it
        // also reaches every child view.
        float size = look.getFontSize();
        setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN)
                .deriveFont(size));
    }
    
    private void applyData(DataSettings settings) {
        positionPanel.setRowHeight(settings.getAveragePricePrecision());
        tradingView.refreshSelection();
        // A missing or unknown code falls back to USD. For example, both null and an unrecognized
        // code select USD.
        String currencyCode = settings.getCurrency();
        CurrencyCode code = CurrencyCode.USD;
        if (currencyCode != null) {
            code = CurrencyCode.findByCode(currencyCode);
            if (code == null) {
                code = CurrencyCode.USD;
            }
        }
        header.setCurrency(code);
        // The model is reconfigured only after the chooser shows the chosen currency.
        model.applyState(settings);
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // Null only during superclass construction, before the final fields are set.
        if (positionPanel == null) {
            return;
        }
        positionPanel.setFont(font);
        tradingView.updateFonts(font);
        header.updateFont(font);
    }

    @Override
    public void onAccountChanged(AccountDescription ad, boolean readOnly) {
        if (canClose()) {
            return;
        }
        if (model != null) {
            // The new account is paired with the currency the chooser currently shows.
            model.update(ad, this.header.getCurrency());
        }
    }

    public void refreshView() {
        this.tradingView.beginBusy();
    }

    public void refreshLayout() {
        this.tradingView.endBusy();
    }

    public void setPosition(AccountDescription account) {
        this.tradingView.selectAccount(account);
    }

    @Override
    public void onCurrencyChanged2(CurrencyCode code) {
        // The new currency is paired with the account currently selected in the account view.
        model.update(tradingView.getSelectedAccount(), code);
    }

    @Override
    public void onRefresh(TradingSummaryModel model) {
    }

    @Override
    public void onLayout(TradingSummaryModel model) {
    }

    @Override
    public void onCurrencyChanged(CurrencyCode currency) {
        try {
            // Writes the model's new currency into data settings only when it differs, so a later
            // refresh selects it again. Failures are reported, not thrown.
            if (CurrencyCode.findByCode(this.state.getDataSettings().getCurrency()) != currency) {
                this.state.getDataSettings().setCurrency(currency.getCode());
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "update currency");
        }
    }

    public void setFocus(FocusState focus) {
        model.setFocus(focus);
    }

    /**
     * Copies the five theme colors into the look settings, then re-applies all settings through
     * refresh.
     */
    public void applyColors(TradingSummaryColors colors) {
        LookSettings look = this.state.getLookSettings();
        look.setColor("background", colors.getColor("background"));
        look.setColor("foreground", colors.getColor("foreground"));        
        look.setColor("even row background", colors.getColor("even row background"));
        look.setColor("odd row background", colors.getColor("odd row background"));
        look.setColor("grid", colors.getColor("grid"));
        this.refresh();        
    }

    public ModuleConfig createColorSettings(String linkIdentifier) {
        TradingSummaryColors colors = new TradingSummaryColors(linkIdentifier);
        this.fillColors(colors);
        return colors;
    }

    /**
     * The reverse of applyColors(TradingSummaryColors): it seeds the theme config from the look
     * settings.
     */
    private void fillColors(TradingSummaryColors settings) {
        LookSettings look = this.state.getLookSettings();
        settings.setColor("background", look.getColor("background"));
        settings.setColor("foreground", look.getColor("foreground"));
        settings.setColor("even row background", look.getColor("even row background"));
        settings.setColor("odd row background", look.getColor("odd row background"));
        settings.setColor("grid", look.getColor("grid"));
    }

    public SummaryColumnModel getPositionMonitorModel() {
        return positionPanel.getMonitorModel();
    }

    @Override
    public void update() {
        // Called for rate updates; it refreshes the current context without rebuilding it.
        model.refresh4();
    }    
}
