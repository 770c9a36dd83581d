package CVS.q.v.table;

import CVS.ComponentsV2.ComponentPanel;
import CVS.look.settings2.ColumnSettings;
import CVS.look.settings2.LookSettings;
import CVS.look.settings2.PrmSettings;
import CVS.look.settings2.ProductSettings;
import CVS.orderentry2.NetPosition;
import CVS.q.v.positions.OptionsValuationPicker;
import CVS.q.v.positions.Position2;
import CVS.q.v.positions.PositionKey;
import CVS.q.v.positions.PricingInputs;
import CVS.q.v.positions.ProductPositionManager;
import CVS.q.v.positions.RiskSnapshot;

import java.awt.BorderLayout;

class StrategyPanel extends ComponentPanel implements SummaryListener {
    private ProductPositionManager strategy;
    private SummaryPanel header;
    private SummaryTablePanel footer;
    private TableView body;
    private Side mode;

    public StrategyPanel(ProductPositionManager strategy, PrmSettings settings) {
        super();

        // A null manager leaves the panel without subpanels and strategy null.
        if(strategy == null)
            return;
        
        this.strategy = strategy;
        mode = Side.BACK;

        // create missing product settings if any
        ProductSettings settings3 = settings.getDisplaySettings().findProduct(strategy.getProduct());
        if(settings3 == null) {
            // The data settings store a copy, so the panels edit the stored one.
            settings.getDisplaySettings().putProduct(new ProductSettings(strategy.getProduct()));
            settings3 = settings.getDisplaySettings().findProduct(strategy.getProduct());
        }

        // Key built from the product and the current positions; onDataChanged rebuilds it the same
        // way after each change.
        PositionKey key = new PositionKey(strategy.getProduct(), new OptionsValuationPicker(strategy.getPositions()));

        // create subpanels
        this.header = new SummaryPanel(settings3, settings.getPricingSettings(), key, this);
        this.footer = new SummaryTablePanel(strategy.getView(), settings3, settings.getPricingSettings());
        this.body = new TableView(strategy, settings.getDisplaySettings().getColumnSettings(),settings.getPricingSettings());
        
        // do layout
        setLayout(new BorderLayout());
        add(header, BorderLayout.NORTH);
        add(body, BorderLayout.CENTER);
        add(footer, BorderLayout.SOUTH);
        
        // Runs after the header exists, since the summary is taken from it.
        strategy.applySettings(header.getSummary());
    }

    @Override
    public void destroy() {
        if(canClose())
            return;
        // Subpanels are destroyed before the manager reference is dropped.
        if(body != null) {
            body.destroy();
            footer.destroy();
            header.destroy();
        }
        strategy = null;
        super.destroy();
    }

    ///////////////////////////////////////////////////////////////
    // Public functions
    ///////////////////////////////////////////////////////////////

    public ProductPositionManager getStrategy() {
        return strategy;
    }

    /**
     * Only a change is forwarded; mode starts as BACK, so an initial setMode(BACK) does nothing.
     */
    public void setMode(Side mode) {
        if(this.mode == mode)
            return;
        this.mode = mode;

        // forward activate call to product account
        ProductPositionManager s = strategy;
        // Read once into a local so the null check and the call use the same reference; FORE
        // activates the manager, any other mode deactivates it.
        if(s != null) s.setActive(mode== Side.FORE ? true : false);
    }

    ///////////////////////////////////////////////////////////////
    // Listener implementation
    ///////////////////////////////////////////////////////////////

    public void onDataChanged(NetPosition[] math, NetPosition[] unwind) {
        // The body is refreshed first, then the header gets a key from the current positions.
        body.setProduct(strategy);
        PositionKey key = new PositionKey(strategy.getProduct(), new OptionsValuationPicker(strategy.getPositions()));
        header.setOptionsData(key);
    }

    public void onPositionSelected(Position2 position) {
        body.onPositionChanged(position);
    }

    public void handleUpdate(RiskSnapshot data) {
        footer.update(data);
    }

    ///////////////////////////////////////////////////////////////
    // Public functions
    ///////////////////////////////////////////////////////////////

    public void applySettings(PrmSettings settings) {
        // Does nothing after destroy or when the panel was built with a null manager.
        ProductPositionManager productAccount = strategy;
        if(productAccount == null)
            return;
        // create missing product settings if any
        ProductSettings productSettings = settings.getDisplaySettings().findProduct(productAccount.getProduct());
        if(productSettings == null) {
            // need to create a new product settings instance; the stored copy is the one to edit
            settings.getDisplaySettings().putProduct(new ProductSettings(productAccount.getProduct()));
            productSettings = settings.getDisplaySettings().findProduct(productAccount.getProduct());
        }
        ColumnSettings columns = settings.getDisplaySettings().getColumnSettings();
        LookSettings look = settings.getPricingSettings();
        // Column settings go to the body only; footer and header use the per-product settings.
        body.applyTheme(columns, look);
        footer.applyStyle(productSettings, look);
        header.updateStyle(productSettings, look);
    }

    @Override
    public void update(PricingInputs values) {
    	strategy.applySettings(values);
    }
}
