/*
 * Composite view for one product. The header holds a title, a month selector, product volume and
 * trade date, and the body holds a ladder filter above an option chain grid. The view listens to
 * the month selector for contract pairs and to the ladder for row updates. Each pair updates the
 * filter and the grid, while the first pair only also binds the trade date, starts a background
 * volume subscription and sets the product selector. Ladder row updates pick a price from the
 * quote and ask the grid to highlight it. destroy tears down the children and unregisters both
 * listener hookups.
 */
package CVS.contractview;

import CVS.quotes.ServerAPI;

import java.awt.BorderLayout;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Displays a month selector and quote data for the selected contract.
 */
class QuoteView extends ThemedPanel implements SpreadPairListener, LadderRowListener {
    private ContractComboPanel contractPanel;

    private VolumeLabel volumeField;
    private TradeDateLabel tradeDateField;

    private ContractHeaderPanel productSelector;
    private LadderPanel filter;
    private OptionChainPanel gridPanel;

    /**
     * Set on the first pair notification so the one-time setup in onPairChanged runs only once.
     */
    private boolean volumeLoaded;

    /**
     * The view registers as the month selector's listener before setContract is called at the end,
     * so the first pair produced by loading reaches onPairChanged after the layout exists.
     */
    public QuoteView(ViewContext context, SelectionItem item, ColorRole role, CVS.uds.ui.UdsBuilder builder) {
        super(context, item, role);

        this.contractPanel = new ContractComboPanel();
        contractPanel.addListener(this);

        this.volumeField = new VolumeLabel(context.getTheme());
        this.tradeDateField = new TradeDateLabel(context.getTheme());

        this.productSelector = new ContractHeaderPanel(context.getTheme(), HeaderMode.OPTIONS);

        this.filter = new LadderPanel(context, role, builder);
        this.filter.addRowListener(this);

        this.gridPanel = new OptionChainPanel(context, role, builder);

        CVS.ComponentsV2.ComponentPanel headerPanel = new CVS.ComponentsV2.ComponentPanel();
        buildHeader(headerPanel);

        CVS.ComponentsV2.ComponentPanel bodyPanel = new CVS.ComponentsV2.ComponentPanel();
        buildBody(bodyPanel);

        setLayout(new BorderLayout());
        add(headerPanel, BorderLayout.NORTH);
        add(bodyPanel, BorderLayout.CENTER);

        CVS.contract.Security contract = item.getSource();
        contractPanel.setContract(contract);
    }

    /**
     * Returns early when canClose() is true. Otherwise it removes this view from the filter and
     * the month panel before destroying them.
     */
    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        gridPanel.destroy();

        filter.removeRowListener(this);
        filter.destroy();

        productSelector.destroy();

        tradeDateField.unsubscribeAll();
        volumeField.dispose();

        contractPanel.removeListener(this);
        contractPanel.destroy();

        super.destroy();
    }

    /**
     * Lays out the title on top and one horizontal row below it: product selector, month label and
     * combo, volume label and field, and the trade date stacked vertically. Trailing glue keeps
     * the controls left-aligned. Registered components receive theme roles for later restyling.
     */
    private void buildHeader(CVS.ComponentsV2.ComponentPanel panel) {
        SelectionItem item = getStyle();
        LookSettings theme = getTheme().getTheme();

        CVS.ComponentsV2.AutoSizeLabel titleLabel = new CVS.ComponentsV2.AutoSizeLabel(item.getName());
        titleLabel.setFont(theme.getFont(ThemeFont.HEADER_TITLE));
        titleLabel.setForeground(theme.getColor(ThemeColor.HEADER_TITLE));
        registerComponent(titleLabel, ThemeRole.HEADER_TITLE);

        CVS.ComponentsV2.AutoSizeLabel monthLabel = new CVS.ComponentsV2.AutoSizeLabel("Selected Month");
        monthLabel.setFont(theme.getFont(ThemeFont.HEADER_LABELS));
        monthLabel.setForeground(theme.getColor(ThemeColor.HEADER_LABELS));
        registerComponent(monthLabel, ThemeRole.HEADER_LABEL);

        CVS.ComponentsV2.AutoSizeLabel volumeLabel = new CVS.ComponentsV2.AutoSizeLabel("Product Volume:");
        volumeLabel.setFont(theme.getFont(ThemeFont.HEADER_LABELS));
        volumeLabel.setForeground(theme.getColor(ThemeColor.HEADER_LABELS));
        registerComponent(volumeLabel, ThemeRole.HEADER_LABEL);

        CVS.ComponentsV2.AutoSizeLabel tradeDateLabel = new CVS.ComponentsV2.AutoSizeLabel("Trade Date:");
        tradeDateLabel.setFont(theme.getFont(ThemeFont.HEADER_LABELS));
        tradeDateLabel.setForeground(theme.getColor(ThemeColor.HEADER_LABELS));
        registerComponent(tradeDateLabel, ThemeRole.HEADER_LABEL);

        // Setting the font here also sizes the month combo, because ContractComboPanel.setFont
        // computes the width from font metrics.
        contractPanel.setFont(theme.getFont(ThemeFont.HEADER_LABELS));
        registerComponent(contractPanel, ThemeRole.HEADER_LABEL);

        CVS.ComponentsV2.ComponentPanel tradeDatePanel = new CVS.ComponentsV2.ComponentPanel();
        tradeDatePanel.setLayout(new BoxLayout(tradeDatePanel, BoxLayout.Y_AXIS));
        tradeDatePanel.add(tradeDateLabel);
        tradeDatePanel.add(Box.createVerticalStrut(5));
        tradeDatePanel.add(tradeDateField);
        tradeDatePanel.setOpaque(false);

        CVS.ComponentsV2.ComponentPanel controlsPanel = new CVS.ComponentsV2.ComponentPanel();
        controlsPanel.setLayout(new BoxLayout(controlsPanel, BoxLayout.X_AXIS));
        controlsPanel.add(productSelector);
        controlsPanel.add(Box.createHorizontalStrut(10));
        controlsPanel.add(monthLabel);
        controlsPanel.add(Box.createHorizontalStrut(10));
        controlsPanel.add(contractPanel);
        controlsPanel.add(Box.createHorizontalStrut(10));
        controlsPanel.add(volumeLabel);
        controlsPanel.add(Box.createHorizontalStrut(10));
        controlsPanel.add(volumeField);
        controlsPanel.add(Box.createHorizontalStrut(10));
        controlsPanel.add(tradeDatePanel);
        controlsPanel.add(Box.createHorizontalGlue());
        controlsPanel.setOpaque(false);

        CVS.ComponentsV2.ComponentPanel rowPanel = new CVS.ComponentsV2.ComponentPanel();
        rowPanel.setLayout(new BoxLayout(rowPanel, BoxLayout.X_AXIS));
        rowPanel.add(controlsPanel);
        rowPanel.add(Box.createHorizontalGlue());
        rowPanel.setOpaque(false);

        panel.setLayout(new BorderLayout(5, 5));
        panel.add(titleLabel, BorderLayout.NORTH);
        panel.add(rowPanel, BorderLayout.CENTER);

        panel.setBackground(theme.getColor(ThemeColor.HEADER_BG));
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        registerComponent(panel, ThemeRole.HEADER_PANEL);
    }

    /**
     * Stacks a separator, the filter row and the grid row vertically, with glue at the bottom and
     * on each row's right so the content stays top-left.
     */
    private void buildBody(CVS.ComponentsV2.ComponentPanel panel) {
        LookSettings theme = getTheme().getTheme();

        CVS.ComponentsV2.ComponentPanel filterRow = new CVS.ComponentsV2.ComponentPanel();
        filterRow.setLayout(new BoxLayout(filterRow, BoxLayout.X_AXIS));
        filterRow.add(filter);
        filterRow.add(Box.createHorizontalGlue());
        filterRow.setOpaque(false);

        CVS.ComponentsV2.ComponentPanel gridRow = new CVS.ComponentsV2.ComponentPanel();
        gridRow.setLayout(new BoxLayout(gridRow, BoxLayout.X_AXIS));
        gridRow.add(gridPanel);
        gridRow.add(Box.createHorizontalGlue());
        gridRow.setOpaque(false);

        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        panel.add(new CVS.ComponentsV2.ToolsBarSeparator(CVS.ComponentsV2.Orientation.HORIZONTAL));
        panel.add(Box.createVerticalStrut(10));

        panel.add(filterRow);
        panel.add(Box.createVerticalStrut(10));

        panel.add(gridRow);
        panel.add(Box.createVerticalGlue());

        panel.setBackground(theme.getColor(ThemeColor.VIEW_BG));
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        registerComponent(panel, ThemeRole.VIEW_PANEL);
    }

    /**
     * Runs on the VolumeRefreshTask thread. It gathers the linked contracts of every month from
     * the selector and subscribes the volume field to them without duplicates.
     */
    final void populateVolume() {
        CVS.collections.ObjectList result = new CVS.collections.ObjectList();
        // The set removes duplicates while the list keeps first-seen order. For example, month A
        // linking [x, y] and month B linking [y, z] gives [x, y, z].
        HashSet<CVS.contract.Contract> contractHashSet = new HashSet<CVS.contract.Contract>();

        CVS.collections.ObjectList contracts = contractPanel.getItems();
        for (int i = 0; i < contracts.size(); i++) {
            CVS.contract.Contract contract = (CVS.contract.Contract) contracts.get(i);
            CVS.collections.ObjectListView children = ServerAPI.getInstance().getContractsHandler().getLinkedContracts(contract);
            // Capacity grows by the full child count before duplicates are filtered, so it can
            // overshoot.
            result.ensureCapacity(result.size() + children.size());
            for (int j = 0; j < children.size(); j++) {
                CVS.contract.Contract contract2 = (CVS.contract.Contract) children.get(j);
                if (contractHashSet.contains(contract2)) {
                    continue;
                }
                contractHashSet.add(contract2);
                result.add(contract2);
            }
        }
        contractHashSet.clear();

        // The list is released right after the subscription call.
        volumeField.subscribe(result.getView());
        result.release();
    }

    /**
     * Only the first notification binds the trade date to the counterpart, starts the volume
     * worker and updates the product selector, passing null when there is no counterpart. Every
     * notification updates the filter and the grid.
     */
    @Override
    public void onPairChanged(CVS.contract.Contract contract, CVS.contract.Contract counterpart, CVS.contract.OptionRoot root) {
        if (!volumeLoaded) {
            volumeLoaded = true;
            tradeDateField.bindTo(counterpart);

            // The volume lookup runs on a named worker thread, so populateVolume does not run on
            // the caller's thread.
            VolumeRefreshTask ts = new VolumeRefreshTask(this, "DS-populate volume field");
            ts.start();

            productSelector.updateContract(counterpart == null ? null : counterpart.getInstrument());
        }
        filter.setContract(counterpart);
        gridPanel.updateContracts(contract, counterpart);

    }


    /**
     * While trading, the value of the "ls" field is used, falling back to "ps" when that is not a
     * number. Otherwise the "st" field is used. Only a numeric result highlights a price in the
     * grid.
     */
    @Override
    public void onRowUpdate(CVS.contract.Contract contract, CVS.quotes.QuoteModel quote) {
        if (quote == null) {
            return;
        }
        double v = Double.NaN;
        if (quote.isTrading()) {
            v = quote.getValueFor("ls");
            if (!quote.isNumber(v)) {
                v = quote.getValueFor("ps");
            }
        } else {
            v = quote.getValueFor("st");
        }
        if (quote.isNumber(v)) {
            gridPanel.highlightPrice(v);
        }
    }

    /**
     * The new colour role is passed on to the grid and the filter after the superclass handles it.
     */
    @Override
    public void setListener(ColorRole role) {
        super.setListener(role);
        gridPanel.setChainData(role);
        filter.setMode(role);
    }

    /**
     * Each child is refreshed and the header widgets reapply the current look settings.
     */
    @Override
    public void refresh() {
        super.refresh();
        gridPanel.refresh();
        filter.refresh();
        productSelector.applyFonts(getTheme().getTheme());
        volumeField.applyTheme(getTheme().getTheme());
        tradeDateField.applyStyle(getTheme().getTheme());
    }

}
