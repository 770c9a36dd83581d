/*
 * Turns a module title string into the theme pieces for that module: a ModuleConfig that holds its
 * colours, a LayeredPreviewPanel that previews them, a ThemePanel that edits them, and a display
 * name for the title. Theme calls createThemedModule once per title, which builds the config
 * through createModule and pushes the theme's base colour and flags into it. createModuleView and
 * createModuleController take a finished config and choose their class from its getModuleName(),
 * so a config must exist before its view or editor can be built. Every lookup is a chain of exact,
 * case-sensitive string comparisons, and the chains do not all cover the same titles. The single
 * shared instance holds no state.
 */
package CVS.themes;

import CVS.util.ErrorReporter;
import CVS.algo.ui.AlgoSignalTable;
import CVS.algo.ui.AlgoThemeEditor;
import CVS.algo.ui.AlgoThemeSettings;
import CVS.contentpanes.CVSModulesFactory;
import CVS.blocktrades.BlockTradesContent;
import CVS.blocktrades.BlockTradesSettingsPanel;
import CVS.blocktrades.BlockTradesTheme;
import CVS.q.q.depthofmarket.DomPreviewPane;
import CVS.q.q.depthofmarket.DomPropertiesEditor;
import CVS.q.q.depthofmarket.DomTheme;
import CVS.ladder.view2.LadderPreviewPanel;
import CVS.ladder.view2.LadderPropertiesPanel;
import CVS.ladder.view2.PriceLadderModuleTheme;
import CVS.chart.ChartsModuleTheme;
import CVS.chart.ChartsThemeEditor;
import CVS.chart.TimeFormatWindow;
import CVS.contractview.DataSuiteModuleTheme;
import CVS.contractview.ThemePreview;
import CVS.q.epx.ColorTablePanel;
import CVS.q.epx.EpxModulePanel;
import CVS.q.epx.EpxModuleTheme;
import CVS.content.pane.MonitorColorsPane;
import CVS.equity.derivatives.ThemeModule;
import CVS.equivalents.FuturesTableTheme;
import CVS.equivalents.FuturesBidModule;
import CVS.eventinstruments.EventBasedInstrumentsColorScheme;
import CVS.forwardcurve.ForwardCurveTheme;
import CVS.instrument.view.InstrumentColorTheme;
import CVS.instrument.view.InstrumentDemoPane;
import CVS.quotes.monitor.ColorPanel;
import CVS.news.ui.NewsModuleTheme;
import CVS.news.ui.NewsPropertiesPanel;
import CVS.news.cards.NewsCardsModuleTheme;
import CVS.news.cards.NewsCardsThemeEditor;
import CVS.news.cards.NewsCardsThemePreview;
import CVS.ui.options.ThemeOptions;
import CVS.options.allmonths.AllMonthsTheme;
import CVS.options.allmonths.PreviewContent;
import CVS.options.allmonths.ThemeSettingsPanel;
import CVS.options.chain.OptionsBasicTheme;
import CVS.options.chain.OptionsBasicThemeEditor;
import CVS.riskmonitor.PlaceholderPanel;
import CVS.riskmonitor.RiskMonitorPlaceholder;
import CVS.riskmonitor.RiskMonitorSettings;
import CVS.quoteboard.QuoteBoardModule;
import CVS.quoteboard.QuoteBoardModuleTheme;
import CVS.quoteboard.QuoteBoardView;
import CVS.quotes.ui.FuturesOverviewPage;
import CVS.quotes.ui.QuotePagesTheme;
import CVS.quotes.ui.QuotePagesThemeEditor;
import CVS.rfq.RfqTheme;
import CVS.rfq.SampleTradesPanel;
import CVS.snapshot.SnapshotSettingsPanel;
import CVS.snapshot.SnapshotTablePanel;
import CVS.snapshot.SnapshotTheme;
import CVS.ticker.TickerModuleTheme;
import CVS.ticker.TickerModuleThemeEditor;
import CVS.ticker.TickerPreview;
import CVS.timesales.TimeAndSalesTheme;
import CVS.timesales.TimeAndSalesThemeEditor;
import CVS.blotter.BlotterPanel;
import CVS.blotter.TabularBlotterPanel;
import CVS.blotter.TradeBlotterTheme;
import CVS.account.ui.AccountPreviewPanel;
import CVS.account.ui.AccountThemeEditor;
import CVS.account.ui.AccountThemeModule;
import CVS.account.risk.monitor.AccountRiskTheme;
import CVS.account.risk.monitor.AccountRiskSettingsPanel;
import CVS.account.risk.monitor.MarginPanel;
import app.accountsummary.AccountSummaryTheme;
import app.accountsummary.AccountSummaryThemeEditor;
import CVS.contra.orders.ContraOrderMonitorPage;
import CVS.contra.orders.ContraOrderMonitorWindow;
import CVS.contra.orders.ContraOrderTheme;
import CVS.enlt.EnltToolPanel;
import CVS.entitlements.EntitlementsTheme;
import CVS.entitlements.EntitlementsThemeEditor;
import CVS.marketmaking.MarketMakingTheme;
import CVS.colors.ColorTableTab;
import CVS.colors.OrdersPositionsTab;
import CVS.algo.ui2.TradingAlgosColorSettings;
import CVS.trading.summary.TradingSummaryColors;
import CVS.rfq.table.StrategyHistoryPanel;
import CVS.rfq.table.UdsTheme;
import CVS.rfq.table.UdsThemeEditor;

import java.awt.Color;

public class ModuleFactory
{
    /**
     * Shared key for the data suite module in all four title chains here and in the module list in
     * Theme. Its value comes from CVSModulesFactory.dataSuiteName when this class is initialized.
     * Each chain tests it only after many literal titles, so if an earlier literal ever matched
     * the same string, that earlier branch would win.
     */
    public static final String DEFAULT_MODULE_NAME = CVSModulesFactory.dataSuiteName;

    /**
     * Created on first use by getInstance and never replaced. The factory has no other fields, so
     * this one instance only dispatches.
     */
    private static ModuleFactory instance = null;

    /**
     * Lazy creation: the first call builds the instance and every later call returns the same
     * object. The method is package-private, so code outside CVS.themes reaches the instance only
     * through releaseModule.
     */
    static ModuleFactory getInstance()
    {
        if (instance == null)
            instance = new ModuleFactory();

        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain a factory.
     */
    private ModuleFactory()
    {
    }


    /**
     * Builds the config for a title and colours it in one step. For a null mainColor or an unknown
     * title, it returns whatever createModule produced, with no colouring applied. The two boolean
     * flags go to onColorsChanged unchanged.
     */
    ModuleConfig createThemedModule(String title, Color mainColor,
            boolean useBlackAndWhiteForeground, boolean useOddEvenRowsColor)
    {
        ModuleConfig module = createModule(title);

        try {
            // Both checks are needed. An unknown title yields a null module, and a null colour
            // leaves the config with the colours it was constructed with.
            if (module != null && mainColor != null)
                module.onColorsChanged(mainColor, useBlackAndWhiteForeground,
                        useOddEvenRowsColor);
        } catch (Throwable ex) {
            // Any failure while colouring is reported and swallowed, so the caller still gets the
            // module, possibly with only part of its colours applied. Failures inside createModule
            // happen before this try and propagate to the caller.
            ErrorReporter.report(ex, getClass(), "create module theme");
        }

        return module;
    }

    /**
     * Returns a new config on every call, never a cached one, so two calls with the same title
     * give independent objects. The title must not be null, because the first comparison calls
     * title.equals. An unrecognised title returns null, and that includes a title that differs
     * only in case or spacing.
     */
    ModuleConfig createModule(String title)
    {
        // Example: "TimeAndSales" matches and yields a TimeAndSalesTheme, while "Time And Sales"
        // matches nothing and returns null. This chain knows more titles than the view and
        // controller chains below. Indicator Builder, Forward Curve, Trading Report, Trading
        // Summary, Event Based Instruments, Equities Monitor and id_trading_algos get a config
        // here but no preview and no editor.
        if (title.equals("Charts"))
            return new ChartsModuleTheme("Charts");
        else if (title.equals("News"))
            return new NewsModuleTheme("News");
        else if (title.equals("Market Making"))
            return new MarketMakingTheme("Market Making");
        else if (title.equals("Monitor"))
            return new CVS.quotes.monitor.QuotesMonitorModuleTheme("Monitor");
        else if (title.equals("Advanced Options"))
            return new ThemeOptions("Advanced Options");
        else if (title.equals("Options All Months"))
            return new AllMonthsTheme("Options All Months");
        else if (title.equals("Options Basic"))
            return new OptionsBasicTheme("Options Basic");
        else if (title.equals("Ticker"))
            return new TickerModuleTheme("Ticker");
        else if (title.equals("Tabular Trade Blotter"))
            return new TradeBlotterTheme("Tabular Trade Blotter");
        else if (title.equals("Snapshot"))
            return new SnapshotTheme("Snapshot");
        else if (title.equals("QuotesPage"))
            return new QuotePagesTheme("QuotesPage");
        else if (title.equals("DepthOfMarket"))
            return new DomTheme("DepthOfMarket");
        else if (title.equals("TimeAndSales"))
            return new TimeAndSalesTheme("TimeAndSales");
        else if (title.equals("Orders and Positions"))
            return new CVS.colors.ColorSettings("Orders and Positions");
        else if (title.equals("Quote Board"))
            return new QuoteBoardModuleTheme("Quote Board");
        else if (title.equals("PriceLadder"))
            return new PriceLadderModuleTheme("PriceLadder");
        else if (title.equals("Request For Quotes"))
            return new RfqTheme("Request For Quotes");
        else if (title.equals("Block Trades"))
            return new BlockTradesTheme("Block Trades");
        else if (title.equals("User Defined Strategies"))
            return new UdsTheme("User Defined Strategies");
        else if (title.equals("E-px"))
            return new EpxModuleTheme("E-px");
        else if (title.equals("E-quivalents"))
            return new FuturesTableTheme("E-quivalents");
        else if (title.equals("Account Risk Monitor"))
            return new AccountRiskTheme("Account Risk Monitor");
        else if (title.equals("Positions Risk Monitor"))
            return new RiskMonitorSettings("Positions Risk Monitor");
        else if (title.equals("Account Entitlements"))
            return new EntitlementsTheme("Account Entitlements");
        else if (title.equals("Contra Orders Monitor"))
            return new ContraOrderTheme("Contra Orders Monitor");
        else if (title.equals("eNLT Orders Monitor"))
            return new CVS.enlt.ColorTheme("eNLT Orders Monitor");
        else if (title.equals("Spread Matrix"))
            return new CVS.mimevo.ColorScheme("Spread Matrix");
        else if (title.equals("Indicator Builder"))
            return new CVS.indicator.builder.ColorScheme("Indicator Builder");
        else if (title.equals("Forward Curve"))
            return new ForwardCurveTheme("Forward Curve");
        else if (title.equals(DEFAULT_MODULE_NAME))
            return new DataSuiteModuleTheme(
                    DEFAULT_MODULE_NAME);
        else if (title.equals("Account Information"))
            return new AccountThemeModule("Account Information");
        else if (title.equals("Algo Trading"))
            return new AlgoThemeSettings("Algo Trading");
        else if (title.equals("News Cards"))
            return new NewsCardsModuleTheme(title);
        else if (title.equals("Account Summary"))
            return new AccountSummaryTheme("Account Summary");
        else if (title.equals("Equity Derivatives"))
            return new ThemeModule(
                    "Equity Derivatives");
        else if (title.equals("Instrument"))
            return new InstrumentColorTheme("Instrument");
        else if (title.equals("Trading Report"))
            return new CVS.trades.recap.TradingReportColorPane("Trading Report");
        else if (title.equals("Trading Summary"))
            return new TradingSummaryColors("Trading Summary");
        else if (title.equals("Event Based Instruments"))
            return new EventBasedInstrumentsColorScheme(
                    "Event Based Instruments");
        else if (title.equals("Equities Monitor"))
            return new MonitorColorsPane("Equities Monitor");
        else if (title.equals("id_trading_algos"))
            return new TradingAlgosColorSettings("id_trading_algos");


        else
            return null;
    }

    /**
     * Builds the preview component for a config and returns a new panel around it on each call.
     * The class is chosen from the config's own getModuleName(), not from a separate title
     * argument, so the view always matches the name the config reports. An unmatched name returns
     * null.
     */
    LayeredPreviewPanel createModuleView(ModuleConfig module)
    {
        // Lets the null result of createModule or createThemedModule be passed straight in and
        // come back as null.
        if (module == null)
            return null;

        // The name is read once and used for every comparison below. A null name would fail at the
        // first equals call.
        String title = module.getModuleName();

        // Titles missing from this chain, such as Forward Curve or Trading Summary, fall through
        // to null even though createModule builds configs for them. Callers must therefore handle
        // a config that has no preview.
        if (title.equals("Charts"))
            return new TimeFormatWindow(
                    module);
        else if (title.equals("News"))
            return new CVS.news.ui.NewsModule2(
                    module);
        else if (title.equals("Market Making"))
            return new CVS.marketmaking.PreviewPanel(
                    module);
        else if (title.equals("Monitor"))
            return new CVS.quotes.monitor.QuotesPanel(module);
        else if (title.equals("Advanced Options"))
            return new CVS.ui.options.PreviewPanel(
                    module);
        else if (title.equals("Options All Months"))
            return new PreviewContent(
                    module);
        else if (title.equals("Options Basic"))
            return new CVS.options.chain.OptionChainPanel(module);
        else if (title.equals("Ticker"))
            return new TickerPreview(module);
        else if (title.equals("Tabular Trade Blotter"))
            return new BlotterPanel(
                    module);
        else if (title.equals("Snapshot"))
            return new SnapshotTablePanel(module);
        else if (title.equals("QuotesPage"))
            return new FuturesOverviewPage(
                    module);
        else if (title.equals("DepthOfMarket"))
            return new DomPreviewPane(module);
        else if (title.equals("TimeAndSales"))
            return new CVS.timesales.TimeSalesPanel2(
                    module);
        else if (title.equals("Orders and Positions"))
            return new ColorTableTab(module);
        else if (title.equals("Quote Board"))
            return new QuoteBoardView(
                    module);
        else if (title.equals("PriceLadder"))
            return new LadderPreviewPanel(module);
        else if (title.equals("Request For Quotes"))
            return new SampleTradesPanel(module);
        else if (title.equals("Block Trades"))
            return new BlockTradesContent(module);
        else if (title.equals("User Defined Strategies"))
            return new StrategyHistoryPanel(module);
        else if (title.equals("Spread Matrix"))
            return new CVS.mimevo.MimeVoPane(
                    module);
        else if (title.equals("E-px"))
            return new ColorTablePanel(module);
        else if (title.equals("E-quivalents"))
            return new FuturesBidModule(module);
        else if (title.equals("Account Risk Monitor"))
            return new MarginPanel(module);
        else if (title.equals("Positions Risk Monitor"))
            return new PlaceholderPanel(module);
        else if (title.equals("Account Entitlements"))
            return new CVS.entitlements.ThemePreviewPane(module);
        else if (title.equals("Contra Orders Monitor"))
            return new ContraOrderMonitorPage(module);
        else if (title.equals("eNLT Orders Monitor"))
            return new EnltToolPanel(module);
        else if (title.equals("Algo Trading"))
            return new AlgoSignalTable(module);
        else if (title.equals("Account Information"))
            return new AccountPreviewPanel(module);
        else if (title.equals("News Cards"))
            return new NewsCardsThemePreview(module);
        else if (title.equals("Account Summary"))
            return new app.accountsummary.ThemePreviewPane(module);
        else if (title.equals(DEFAULT_MODULE_NAME))
            return new ThemePreview(module);
        else if (title.equals("Equity Derivatives"))
            return new CVS.equity.derivatives.OptionChainPanel(
                    module);
        else if (title.equals("Instrument"))
            return new InstrumentDemoPane(module);

        else
            return null;

    }

    /**
     * Builds the editor panel for a config, dispatching on getModuleName() the same way
     * createModuleView does. Both chains cover the same set of titles, so a config that has a
     * preview also has an editor, and the reverse holds too. Each call returns a new panel that
     * wraps the given config.
     */
    ThemePanel createModuleController(ModuleConfig module)
    {
        // Same null pass-through as in createModuleView.
        if (module == null)
            return null;

        String title = module.getModuleName();
        // An unmatched name, for example Indicator Builder, returns null here just as it does for
        // the view.
        if (title.equals("Charts"))
            return new ChartsThemeEditor(module);
        else if (title.equals("News"))
            return new NewsPropertiesPanel(
                    module);
        else if (title.equals("Market Making"))
            return new CVS.marketmaking.ThemeEditorPanel(
                    module);
        else if (title.equals("Monitor"))
            return new ColorPanel(module);
        else if (title.equals("Advanced Options"))
            return new CVS.ui.options.AdvancedOptionsPanel2(
                    module);
        else if (title.equals("Options All Months"))
            return new ThemeSettingsPanel(
                    module);
        else if (title.equals("Options Basic"))
            return new OptionsBasicThemeEditor(
                    module);
        else if (title.equals("Ticker"))
            return new TickerModuleThemeEditor(
                    module);
        else if (title.equals("Tabular Trade Blotter"))
            return new TabularBlotterPanel(
                    module);
        else if (title.equals("Snapshot"))
            return new SnapshotSettingsPanel(
                    module);
        else if (title.equals("QuotesPage"))
            return new QuotePagesThemeEditor(
                    module);
        else if (title.equals("DepthOfMarket"))
            return new DomPropertiesEditor(
                    module);
        else if (title.equals("TimeAndSales"))
            return new TimeAndSalesThemeEditor(module);
        else if (title.equals("Orders and Positions"))
            return new OrdersPositionsTab(module);
        else if (title.equals("Quote Board"))
            return new QuoteBoardModule(
                    module);
        else if (title.equals("PriceLadder"))
            return new LadderPropertiesPanel(module);
        else if (title.equals("Request For Quotes"))
            return new CVS.rfq.RfqPanel(module);
        else if (title.equals("Block Trades"))
            return new BlockTradesSettingsPanel(module);
        else if (title.equals("User Defined Strategies"))
            return new UdsThemeEditor(module);
        else if (title.equals("Spread Matrix"))
            return new CVS.mimevo.MimeVoPreview(
                    module);
        else if (title.equals("E-px"))
            return new EpxModulePanel(module);
        else if (title.equals("E-quivalents"))
            return new CVS.equivalents.ThemeEditorPanel(
                    module);
        else if (title.equals("Account Risk Monitor"))
            return new AccountRiskSettingsPanel(
                    module);
        else if (title.equals("Positions Risk Monitor"))
            return new RiskMonitorPlaceholder(
                    module);
        else if (title.equals("Account Entitlements"))
            return new EntitlementsThemeEditor(module);
        else if (title.equals("Contra Orders Monitor"))
            return new ContraOrderMonitorWindow(
                    module);
        else if (title.equals("eNLT Orders Monitor"))
            return new CVS.enlt.EnltOrdersMonitor2(
                    module);
        else if (title.equals("Algo Trading"))
            return new AlgoThemeEditor(module);
        else if (title.equals("Account Information"))
            return new AccountThemeEditor(module);
        else if (title.equals("News Cards"))
            return new NewsCardsThemeEditor(module);
        else if (title.equals("Account Summary"))
            return new AccountSummaryThemeEditor(
                    module);
        else if (title.equals(DEFAULT_MODULE_NAME))
            return new CVS.contractview.ThemeEditorPanel(module);
        else if (title.equals("Equity Derivatives"))
            return new CVS.equity.derivatives.ThemeEditorPanel(
                    module);
        else if (title.equals("Instrument"))
            return new CVS.instrument.view.SyncAdapter(
                    module);
        else
            return null;
    }


    /**
     * Maps an internal module title to the text shown to users by passing a display key to
     * CVSModulesFactory.toDisplayName. The key is not always the title itself: "Monitor" is looked
     * up as "Quote Monitor", "Options Basic" as "Options Chain", "TimeAndSales" as "Time & Sales"
     * and "Request For Quotes" as "Show RFQ". Unknown titles return an empty string rather than
     * null, and a null title fails at the first equals call. The method is static and needs no
     * factory instance.
     */
    public static String getModuleTitle(String title)
    {
        // Some titles that have configs are absent from this chain: Instrument, Trading Report,
        // Trading Summary, Event Based Instruments, Equities Monitor and id_trading_algos. For
        // example, getModuleTitle("Instrument") returns "".
        if (title.equals("Charts"))
            return CVSModulesFactory
                    .toDisplayName("Charts");
        else if (title.equals("Monitor"))
            return CVSModulesFactory
                    .toDisplayName("Quote Monitor");
        else if (title.equals("Advanced Options"))
            return CVSModulesFactory
                    .toDisplayName("Options");
        else if (title.equals("Options All Months"))
            return CVSModulesFactory
                    .toDisplayName("Options All Months");
        else if (title.equals("Options Basic"))
            return CVSModulesFactory
                    .toDisplayName("Options Chain");
        else if (title.equals("News"))
            return CVSModulesFactory.toDisplayName("News");
        else if (title.equals("Snapshot"))
            return CVSModulesFactory
                    .toDisplayName("Snapshot Quote");
        else if (title.equals("Ticker"))
            return CVSModulesFactory.toDisplayName("Ticker");
        else if (title.equals("Tabular Trade Blotter"))
            return CVSModulesFactory
                    .toDisplayName("Trade Blotter");
        else if (title.equals("QuotesPage"))
            return CVSModulesFactory
                    .toDisplayName("Quote Pages");
        else if (title.equals("TimeAndSales"))
            return CVSModulesFactory
                    .toDisplayName("Time & Sales");
        else if (title.equals("DepthOfMarket"))
            return CVSModulesFactory
                    .toDisplayName("Depth Of Market");
        else if (title.equals("Orders and Positions"))
            return CVSModulesFactory
                    .toDisplayName("Orders And Positions");
        else if (title.equals("Quote Board"))
            return CVSModulesFactory
                    .toDisplayName("Quote Board");
        else if (title.equals("PriceLadder"))
            return CVSModulesFactory
                    .toDisplayName("Price Ladder");
        else if (title.equals("Block Trades"))
            return CVSModulesFactory
                    .toDisplayName("Block Trades");
        else if (title.equals("User Defined Strategies"))
            return CVSModulesFactory
                    .toDisplayName("User Defined Strategies");
        else if (title.equals("Request For Quotes"))
            return CVSModulesFactory
                    .toDisplayName("Show RFQ");
        else if (title.equals("E-px"))
            return CVSModulesFactory
                    .toDisplayName("E-px");
        else if (title.equals("E-quivalents"))
            return CVSModulesFactory
                    .toDisplayName("E-quivalents");
        else if (title.equals("Account Risk Monitor"))
            return CVSModulesFactory
                    .toDisplayName("Account Risk Monitor");
        else if (title.equals("Positions Risk Monitor"))
            return CVSModulesFactory
                    .toDisplayName("Positions Risk Monitor");
        else if (title.equals("Account Entitlements"))
            return CVSModulesFactory
                    .toDisplayName("Account Entitlements");
        else if (title.equals("Contra Orders Monitor"))
            return CVSModulesFactory
                    .toDisplayName("Contra Orders Monitor");
        else if (title.equals("eNLT Orders Monitor"))
            return CVSModulesFactory
                    .toDisplayName("eNLT Orders Monitor");
        else if (title.equals("Market Making"))
            return CVSModulesFactory
                    .toDisplayName("Market Making");
        else if (title.equals("Indicator Builder"))
            return CVSModulesFactory
                    .toDisplayName("Indicator Builder");
        else if (title.equals("Spread Matrix"))
            return CVSModulesFactory
                    .toDisplayName("Spread Matrix");
        else if (title.equals("Forward Curve"))
            return CVSModulesFactory
                    .toDisplayName("Forward Curve");
        else if (title.equals(DEFAULT_MODULE_NAME))
            return CVSModulesFactory
                    .toDisplayName(CVSModulesFactory.dataSuiteName);
        else if (title.equals("Account Information"))
            return CVSModulesFactory
                    .toDisplayName("Account Information");
        else if (title.equals("Algo Trading"))
            return CVSModulesFactory
                    .toDisplayName("Algo Trading");
        else if (title.equals("News Cards"))
            return CVSModulesFactory
                    .toDisplayName("News Cards");
        else if (title.equals("Account Summary"))
            return CVSModulesFactory
                    .toDisplayName("Account Summary");
        else if (title.equals("Equity Derivatives"))
            return CVSModulesFactory
                    .toDisplayName("Equity Derivatives");
        else
            return "";

    }

    /**
     * Builds a brand-new config for the name and calls release on it. It does not look up or
     * release any config already held by a Theme. The return value only tells whether createModule
     * recognised the name: "Charts" gives true and an unknown name gives false.
     */
    public static boolean releaseModule(String name)
    {
        // Unlike createThemedModule, no colours are applied, because this config exists only to be
        // released. A null name fails inside createModule.
        ModuleConfig module = getInstance().createModule(name);
        if (module != null)
        {
            module.release();
            return true;
        }
        return false;
    }
}
