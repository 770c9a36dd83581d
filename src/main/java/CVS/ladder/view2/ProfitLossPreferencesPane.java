/*
 * Builds a tabbed Swing preferences panel for a price ladder. It takes editor components from
 * LadderPreferences, lays them out, and writes radio-button choices back into the preference
 * store. The constructor creates the radio buttons, font editors, ladder preview table, preview
 * chart and two property panes, then calls buildPanels. buildPanels sets the shared `metrics`
 * field first, because createDataPane, createLayoutPane and every sizing helper read it. It then
 * assembles the Look, advanced and Layout tabs, and the Order Entry tab when the account is pro.
 * Checkbox editors report to one shared OptionCheckListener. Radio buttons report to
 * actionPerformed, which maps each action string to a preference key. destroy tears everything
 * down once, guarded by the disposed flag.
 */
package CVS.ladder.view2;

import CVS.AppVersion;
import CVS.FeatureGate;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.Orientation;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.ComponentsV2.font.FontEditor;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.shapes.CheckBoxBorder;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.chainpanel.QccbEditor;
import CVS.chainpanel.QccbSettings;
import CVS.contingency.ContingencyController;
import CVS.i18n.Messages;
import CVS.ladder.view.SizeOverridePane;
import CVS.properties.BoolProperty;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.property.pane.PropertiesPane;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

/**
 * The panel is its own StringActionListener. Each RadioButton's first constructor argument is the
 * same string that actionPerformed tests for, and that string is how one button's event is told
 * apart from another's.
 */
class ProfitLossPreferencesPane extends ComponentPanel implements StringActionListener {
    /**
     * Paired in a RadioGroup with groupedFields; together they show the "Individual Access" flag
     * and write it back.
     */
    private RadioButton individualFields;
    private RadioButton groupedFields;
    /**
     * leftSide starts selected when "Mini Chart Left Sided" is false, and rightSide when it is
     * true. actionPerformed stores rightSide's state under that same key.
     */
    RadioButton leftSide;
    RadioButton rightSide;
    /**
     * Only the pro-account branch of createLayoutPane gives these a selection and a place on
     * screen. Their state is written to "Pause Movement Indicator".
     */
    RadioButton pauseOn;
    RadioButton pauseOff;

    /**
     * Keeps pauseOn and pauseOff mutually exclusive.
     */
    private RadioGroup pauseGroup;
    /**
     * These use "OPLM_ON"/"OPLM_OFF" as action strings although their labels match the pause
     * buttons. That lets actionPerformed tell the two ON/OFF pairs apart.
     */
    RadioButton orderMenuOn;
    RadioButton orderMenuOff;
    private RadioGroup orderMenuGroup;
    /**
     * Both labels have their enabled state taken from "Continuously Recenter Ladder" when
     * createLayoutPane runs.
     */
    AutoSizeLabel orderMenuLabel;
    AutoSizeLabel pauseIndicator;
    private AutoSizeLabel marketOffsetLabel;
    /**
     * Editor built on `model`. It is loaded from settings in the constructor and written back by
     * refreshPreview.
     */
    private QccbEditor previewChart;
    /**
     * Each createTitledPair or createTitledTriple call replaces this with its newest border, so
     * afterwards it holds the last one built.
     */
    private TitledBorder border;
    /**
     * Created in createLayoutPane rather than taken from preferences. It shows the inverse of
     * "Fill gaps in Bid/Ask". destroy detaches the listener from it, so destroy expects
     * buildPanels to have run.
     */
    private CVSCheckBox removeGaps;

    /**
     * Enabled exactly when "Fill gaps in Bid/Ask" is true at build time, which is when removeGaps
     * is unchecked.
     */
    JLabel gapsLabel;

    /**
     * Set at the start of buildPanels from the default plain font. Every helper that sizes a row
     * or an editor reads it, so none of them may run before buildPanels.
     */
    private FontMetrics metrics;

    /**
     * Paired by the local RadioGroup in buildPanels; they show and write the "Buy Bid / Sell Ask"
     * flag.
     */
    RadioButton buyBidSellAsk;
    RadioButton buyAskSellBid;

    /**
     * DAY is selected when "Override Lifetime Value" is true. Both buttons are enabled only while
     * "Override Lifetime" was true at build time.
     */
    RadioButton dayLifetime;
    RadioButton gtcLifetime;

    /**
     * One listener shared by every checkbox editor this panel wires up. destroy must detach it
     * from each of them.
     */
    private OptionCheckListener listener;

    /**
     * Quantity editor bound to the "Ovrd Qty Size In Cell" and "Overridden Qty" properties.
     */
    SizeOverridePane overrideQtyField;

    /**
     * Both are built in the constructor before buildPanels, because createDataPane places them in
     * its left column.
     */
    private ComponentPanel tradingRangePanel;
    private ComponentPanel highlightPricePanel;
    /**
     * fieldsEditorPanel wraps the fields holder (flag false) and appears only in the pro-only
     * fields look pane. tablePanel wraps the table holder (flag true) and goes into the advanced
     * tab.
     */
    private FontEditor fieldsEditorPanel;
    private FontEditor tablePanel;
    /**
     * Raw Vector of the three book-type radio buttons that createDataPane creates. actionPerformed
     * scans it to find the selected one.
     */
    private Vector bookTypeButtons;
    CVSCheckBox useSameAccount;

    /**
     * Preview table shown at the bottom of the Look tab inside a scroll pane.
     */
    private LadderTable ladderTable;
    /**
     * Makes destroy run its teardown at most once.
     */
    private boolean disposed;
    /**
     * Source of all editors and flags. destroy sets it to null, so nothing may use the panel after
     * destroy.
     */
    LadderPreferences preferences;
    private QccbSettings model;

    /**
     * Order matters here. Fields, the listener, the editors, the table and the two property panes
     * must exist before buildPanels, because buildPanels and its helpers add or wire them.
     */
    public ProfitLossPreferencesPane(LadderPreferences preferences, QccbSettings model){
        this.preferences = preferences;
        this.model = model;
        disposed = false;
        listener = new OptionCheckListener(this);
        // Shares two settings properties with the quantity editor. Its initial enabled state
        // copies the "Override Default Quantity" property.
        overrideQtyField = new SizeOverridePane(
                preferences.getSettings().getProperty("Ovrd Qty Size In Cell"),
                preferences.getSettings().getProperty("Overridden Qty"));
        overrideQtyField.setEnabled((Boolean)preferences.getSettings().getProperty("Override Default Quantity").getValue());
        // Both buttons read one key with opposite values, so exactly one starts selected. The
        // RadioGroup below keeps it that way.
        individualFields = new RadioButton("Individual Fields", Messages.getMessage("Properties", "Individual Fields"));
        individualFields.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        individualFields.setSelected(preferences.getBoolean("Individual Access"));
        groupedFields = new RadioButton("Grouped Fields", Messages.getMessage("Properties", "Grouped Fields"));
        groupedFields.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        groupedFields.setSelected(!preferences.getBoolean("Individual Access"));

        RadioGroup fieldsGroup = new RadioGroup();
        fieldsGroup.addRadio(individualFields);
        fieldsGroup.addRadio(groupedFields);

        // Either action string makes actionPerformed store individualFields.isSelected(), so the
        // order in which the two button events arrive does not matter.
        individualFields.addActionListener(this);
        groupedFields.addActionListener(this);

        // Same opposite-value pattern as the fields pair, keyed on "Mini Chart Left Sided". The
        // RadioGroup that links leftSide and rightSide is created later, in createLayoutPane.
        leftSide = new RadioButton("On The Left Side", Messages.getMessage("Properties", "On The Left Side"));
        leftSide.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        leftSide.setSelected(!preferences.getBoolean("Mini Chart Left Sided"));
        leftSide.addActionListener(this);
        rightSide = new RadioButton("On The Right Side", Messages.getMessage("Properties", "On The Right Side"));
        rightSide.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        rightSide.setSelected(preferences.getBoolean("Mini Chart Left Sided"));
        rightSide.addActionListener(this);

        // No font or selection is set here. createLayoutPane selects one of these from the stored
        // preference, but only for pro accounts.
        pauseOn = new RadioButton("ON", Messages.getMessage("Properties", "ON"));
        pauseOn.addActionListener(this);
        pauseOff = new RadioButton("OFF", Messages.getMessage("Properties", "OFF"));
        pauseOff.addActionListener(this);

        pauseGroup = new RadioGroup();
        pauseGroup.addRadio(pauseOn);
        pauseGroup.addRadio(pauseOff);

        // Labels come from the same "ON"/"OFF" messages as the pause pair; only the action strings
        // differ.
        orderMenuOn = new RadioButton("OPLM_ON", Messages.getMessage("Properties", "ON"));
        orderMenuOn.addActionListener(this);
        orderMenuOff = new RadioButton("OPLM_OFF", Messages.getMessage("Properties", "OFF"));
        orderMenuOff.addActionListener(this);

        orderMenuGroup = new RadioGroup();
        orderMenuGroup.addRadio(orderMenuOn);
        orderMenuGroup.addRadio(orderMenuOff);

        // Display text uses message ids. The action strings stay the literal keys that
        // actionPerformed matches.
        buyBidSellAsk = new RadioButton("Buy Bid / Sell Ask",
                Messages.getMessage("Properties","id_buy_bid_sell_ask"));
        buyBidSellAsk.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        buyBidSellAsk.setSelected(preferences.getBoolean("Buy Bid / Sell Ask"));
        buyBidSellAsk.addActionListener(this);
        buyAskSellBid = new RadioButton("Buy Ask / Sell Bid",
                Messages.getMessage("Properties", "id_buy_ask_sell_bid"));
        buyAskSellBid.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        buyAskSellBid.setSelected(!preferences.getBoolean("Buy Bid / Sell Ask"));
        buyAskSellBid.addActionListener(this);


        // Labels come from the "OrderEntry" message bundle. Selection follows "Override Lifetime
        // Value", with DAY meaning true.
        dayLifetime = new RadioButton("DAY", Messages.getMessage("OrderEntry", "Day"));
        dayLifetime.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        dayLifetime.setSelected(preferences.getBoolean("Override Lifetime Value"));
        dayLifetime.addActionListener(this);
        gtcLifetime = new RadioButton("GTC", Messages.getMessage("OrderEntry", "GTC"));
        gtcLifetime.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        gtcLifetime.setSelected(!preferences.getBoolean("Override Lifetime Value"));
        gtcLifetime.addActionListener(this);

        // Must exist before createDataPane adds the book-type buttons to it, and before destroy
        // clears it.
        bookTypeButtons = new Vector();
        // Font editors are created up front so buildPanels and createDataPane can place them, and
        // destroy can release them.
        fieldsEditorPanel = FontUtils.createEditor(preferences.getFieldsHolder(), false);
        tablePanel = FontUtils.createEditor(this.preferences.getTableHolder(), true);
        ladderTable = new LadderTable(preferences);
        // Both helpers catch their own errors and return an empty ComponentPanel if construction
        // fails, so these fields are non-null.
        tradingRangePanel = createTradingRangePane();
        highlightPricePanel = createHighlightPricePane();
        // loadFromSettings pulls the current settings into the preview before it is shown.
        previewChart = new QccbEditor(model);
        previewChart.loadFromSettings();
        buildPanels();
    }

    @Override
    public void destroy() {
        if (disposed){
            return;
        }

        disposed = true;

        previewChart.destroy();
        highlightPricePanel.destroy();
        tradingRangePanel.destroy();
        overrideQtyField.destroy();
        // Removes the panel as a listener before each button is disposed. The radio buttons not
        // listed here keep their listener.
        individualFields.removeActionListener(this);
        groupedFields.removeActionListener(this);
        pauseOn.removeActionListener(this);
        pauseOff.removeActionListener(this);
        orderMenuOn.removeActionListener(this);
        orderMenuOff.removeActionListener(this);
        individualFields.dispose();
        groupedFields.dispose();
        pauseOn.dispose();
        pauseOff.dispose();
        orderMenuOn.dispose();
        orderMenuOff.dispose();
        // Empties the list only; the book-type buttons themselves are not disposed here.
        bookTypeButtons.clear();
        fieldsEditorPanel.destroy();
        tablePanel.destroy();
        // removeGaps is detached separately because it was built here with `new`, not fetched
        // through preferences.getEditor.
        removeGaps.removeCheckListener(listener);
        // Must list every editor name that received addCheckListener(listener) while the panels
        // were built. Any new check listener added elsewhere needs its name here too. Each of
        // these editors must be a CVSCheckBox or the cast throws.
        String[] checkEditors = {"Override Default Quantity", "Override Lifetime", "Override Default Account",
                "id_use_same_account", "Use Icons", "Show Volume Column", "Show Trades Column",
                "Show Mini Chart", "Continuously Recenter Ladder", "Should limit displayed depth"};
        for (String name : checkEditors){
            ((CVSCheckBox)preferences.getEditor(name)).removeCheckListener(listener);
        }
        ladderTable.dispose();
        // Cleared only after the loop above, which still reads editors through preferences.
        preferences = null;
        model = null;
    }

    /**
     * Writes the preview editor's current state back through saveToSettings. It is the reverse of
     * the loadFromSettings call in the constructor.
     */
    public void refreshPreview(){
        previewChart.saveToSettings();
    }

    /**
     * Assembles the four tabs. The data and layout panes are created from here, after metrics is
     * set.
     */
    private void buildPanels(){
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        // Every later size calculation depends on this assignment.
        metrics = FallbackFont.getMetrics(font);
        // Standard row height is the font height plus 6 px, for example 16 px text gives 22 px
        // rows.
        int rowHeight = metrics.getHeight() + 6;
        ComponentPanel look = new ComponentPanel();

        // Each pair is a titled two-row grid holding a background editor and a foreground editor.
        // The title string is looked up as a "Properties" message key.
        ComponentPanel rowsPanel = createTitledPair("Even Rows",
                createNamedPropertyPane(Messages.getMessage("Properties", "Background"), "even row bg color"),
                createNamedPropertyPane(Messages.getMessage("Properties", "Foreground"), "even row fg color"));

        ComponentPanel oddRowsPanel = createTitledPair("Odd Rows",
                createNamedPropertyPane(Messages.getMessage("Properties", "Background"), "odd row bg color"),
                createNamedPropertyPane(Messages.getMessage("Properties", "Foreground"), "odd row fg color"));

        ComponentPanel lastTradePanel = createTitledPair("Last Trade between Bid/Ask",
                createNamedPropertyPane(Messages.getMessage("Properties", "Background"), "last price cell bg color"),
                createNamedPropertyPane(Messages.getMessage("Properties", "Foreground"), "last price cell fg color"));

        ComponentPanel lastTradeAskPanel = createTitledPair("Last Trade on Ask",
                createNamedPropertyPane(Messages.getMessage("Properties", "Background"), "last price cell bg color ask"),
                createNamedPropertyPane(Messages.getMessage("Properties", "Foreground"), "last price cell fg color ask"));

        ComponentPanel lastTradeBidPanel = createTitledPair("Last Trade on Bid",
                createNamedPropertyPane(Messages.getMessage("Properties", "Background"), "last price cell bg color bid"),
                createNamedPropertyPane(Messages.getMessage("Properties", "Foreground"), "last price cell fg color bid"));

        ComponentPanel hiPriceCell = createTitledPair("High Price Cell",
                createNamedPropertyPane(Messages.getMessage("Properties", "Background"), "high price cell bg color"),
                createNamedPropertyPane(Messages.getMessage("Properties", "Foreground"), "high price cell fg color"));

        ComponentPanel lowPriceCell = createTitledPair("Low Price Cell",
                createNamedPropertyPane(Messages.getMessage("Properties", "Background"), "low price cell bg color"),
                createNamedPropertyPane(Messages.getMessage("Properties", "Foreground"), "low price cell fg color"));

        // This local named tablePanel hides the FontEditor field of the same name. createDataPane
        // later uses the field, not this panel.
        ComponentPanel tablePanel = createTitledPair("Table",
                createNamedPropertyPane(Messages.getMessage("Properties", "Grid"), "table grid color"),
                createNamedPropertyPane(Messages.getMessage("Properties", "id_insets"), "Row Insets"));


        // Wrapped in a vertical box so the table pair takes its own grid cell in the same way as
        // the other panels.
        ComponentPanel wrapTablePanel = new ComponentPanel();
        wrapTablePanel.setLayout(new BoxLayout(wrapTablePanel, BoxLayout.Y_AXIS));
        wrapTablePanel.add(tablePanel);

        ComponentPanel askSizePanel = createTitledPair("Ask Size Cells",
                createNamedPropertyPane(Messages.getMessage("Properties", "Background"), "ask size bg color"),
                createNamedPropertyPane(Messages.getMessage("Properties", "Foreground"), "ask size fg color"));

        ComponentPanel bidSizePanel = createTitledPair("Bid Size Cells",
                createNamedPropertyPane(Messages.getMessage("Properties", "Background"), "bid size bg color"),
                createNamedPropertyPane(Messages.getMessage("Properties", "Foreground"), "bid size fg color"));

        ComponentPanel oddStepPanel = createTitledPair("Odd Ladder Steps",
                createNamedPropertyPane(Messages.getMessage("Properties", "Background"), "odd ladder step bg color"),
                createNamedPropertyPane(Messages.getMessage("Properties", "Foreground"), "odd ladder step fg color"));

        ComponentPanel evenStepPanel = createTitledPair("Even Ladder Steps",
                createNamedPropertyPane(Messages.getMessage("Properties", "Background"), "even ladder step bg color"),
                createNamedPropertyPane(Messages.getMessage("Properties", "Foreground"), "even ladder step fg color"));

        // GridLayout fills row by row, so add order decides each panel's cell. The twelve panels
        // below fill the 3 × 4 grid exactly.
        look.setLayout(new GridLayout(3, 4, 5, 5));
        look.add(oddRowsPanel); // 1, 1
        look.add(oddStepPanel); // 1, 2
        look.add(askSizePanel); // 1, 3
        look.add(hiPriceCell); // 1, 4
        look.add(rowsPanel); // 2, 1
        // Remaining row 2 cells are even steps (2,2), bid sizes (2,3) and low price (2,4). Row 3
        // starts with last trade between bid and ask at (3,1).
        look.add(evenStepPanel);
        look.add(bidSizePanel);
        look.add(lowPriceCell);
        look.add(lastTradePanel);
        look.add(lastTradeAskPanel); // 3, 2
        look.add(lastTradeBidPanel); // 3, 3
        look.add(wrapTablePanel);
        look.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // The preview table scrolls in both directions inside a fixed 140 px tall strip padded by
        // 10 px.
        ComponentPanel grid = new ComponentPanel();
        JScrollPane tablePane = new JScrollPane(ladderTable,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        grid.setLayout(new BorderLayout());
        grid.add(tablePane, BorderLayout.CENTER);
        grid.setHeight2(140);
        grid.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Colour grid in the center, table preview along the bottom.
        JPanel tablePreview = new JPanel();
        tablePreview.setLayout(new BorderLayout());
        tablePreview.add(look, BorderLayout.CENTER);
        tablePreview.add(grid, BorderLayout.SOUTH);

        ComponentPanel orders = new ComponentPanel();
        ComponentPanel ordersPnlPart = new ComponentPanel();

        // Three-row titled groups. Unlike createTitledPair, the triple helper leaves the
        // children's fonts unchanged.
        ComponentPanel orderPanelPart = createTitledTriple("Orders",
                createNamedPropertyPane(Messages.getMessage("Properties", "Buy Order"), "buy order color"),
                createNamedPropertyPane(Messages.getMessage("Properties", "Sell Order"), "sell order color"),
                createNamedPropertyPane(Messages.getMessage("Properties", "Agregate"), "agregate color")
        );

        ComponentPanel plColorsPart = createTitledTriple("P/L",
                createNamedPropertyPane(Messages.getMessage("Properties", "Gain"), "PL gain color"),
                createNamedPropertyPane(Messages.getMessage("Properties", "Loss"), "PL loss color"),
                createNamedPropertyPane(Messages.getMessage("Properties", "Breakeven"), "PL breakeven color")
        );

        ComponentPanel tooltipPart = createTitledPair("Tooltip",
                createNamedPropertyPane(Messages.getMessage("Properties", "Text"), "tooltip text color"),
                createNamedPropertyPane(Messages.getMessage("Properties", "Box"), "tooltip box color")
        );

        // Orders, P/L and tooltip colour groups sit side by side in equal-width columns.
        ordersPnlPart.setLayout(new GridLayout(1, 3, 5, 5));
        ordersPnlPart.add(orderPanelPart);
        ordersPnlPart.add(plColorsPart);
        ordersPnlPart.add(tooltipPart);

        ComponentPanel plPanel = new ComponentPanel();
        // These editors must be JCheckBox or CVSCheckBox instances, or the casts throw
        // ClassCastException. Their text is replaced with the localized message.
        JCheckBox showPL = (JCheckBox)preferences.getEditor("Show Profit/Loss");
        showPL.setText(Messages.getMessage("Properties", "Show Profit/Loss"));
        showPL.setFont(font);
        JCheckBox showOrders = (JCheckBox)preferences.getEditor("Show Orders");
        showOrders.setText(Messages.getMessage("Properties", "Show Orders"));
        showOrders.setFont(font);

        CVSCheckBox enableOrderTooltip = (CVSCheckBox)preferences.getEditor("enable order tooltip");
        enableOrderTooltip.setText(Messages.getMessage("Properties", "enable order tooltip"));
        enableOrderTooltip.setFont(font);

        CVSCheckBox enablePlaceOrderTooltip = (CVSCheckBox)preferences.getEditor("enable place order tooltip");
        enablePlaceOrderTooltip.setText(Messages.getMessage("Properties", "enable place order tooltip"));
        enablePlaceOrderTooltip.setFont(font);

        CVSCheckBox prevent = (CVSCheckBox)preferences.getEditor("Prevent Duplicate Orders");
        prevent.setText(Messages.getMessage("Properties", "id_prevent_duplicate_orders"));
        prevent.setFont(font);

        ComponentPanel checkPanel = new ComponentPanel();
        CVSCheckBox showCancelBtns = (CVSCheckBox)preferences.getEditor("Show Cancel Button in Orders Column");
        showCancelBtns.setText(Messages.getMessage("Properties", "Show Cancel Button in Orders Column"));
        showCancelBtns.setFont(font);

        CVSCheckBox showPriceSelector = (CVSCheckBox)preferences.getEditor("Show Price Selector");
        showPriceSelector.setText(Messages.getMessage("Properties", "id_show_prices_selector"));
        showPriceSelector.setFont(font);

        // An empty-title border draws only a frame, with 5 px padding inside it.
        checkPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(""),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        // Seven rows for the seven checkboxes added below, one each.
        checkPanel.setLayout(new GridLayout(7, 1, 5, 5));
        checkPanel.add(showPL);
        checkPanel.add(showOrders);
        checkPanel.add(enableOrderTooltip);
        checkPanel.add(enablePlaceOrderTooltip);
        checkPanel.add(showCancelBtns);
        checkPanel.add(showPriceSelector);
        checkPanel.add(prevent);

        ComponentPanel orderPlacePlm = new ComponentPanel();
        orderPlacePlm.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(""),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        // Eight rows, matching the eight components added: place order field, buy/sell radios,
        // quantity, pos, lifetime, account, click mode, display type.
        orderPlacePlm.setLayout(new GridLayout(8, 1, 10, 10));

        String whenOrderPlacedText = Messages.getMessage("OrderEntry", "When Placing an Order");
        // comboFld is true, so no glue is added and the editor sits right after its label.
        orderPlacePlm.add(createLabeledField(whenOrderPlacedText, "Place Order", true));
        // Keeps the two buy/sell radio buttons mutually exclusive.
        RadioGroup boBs = new RadioGroup();
        boBs.addRadio(buyBidSellAsk);
        boBs.addRadio(buyAskSellBid);

        // A strut as wide as the label text plus 5 px indents the radio row roughly under the
        // editor column. For example, 120 px of text gives a 125 px strut.
        int whenOrderPlacedWidth = FallbackFont.getMetrics(font).stringWidth(whenOrderPlacedText) + 5;
        ComponentPanel whenOrderPlaced = new ComponentPanel();
        whenOrderPlaced.setLayout(new BoxLayout(whenOrderPlaced, BoxLayout.X_AXIS));
        whenOrderPlaced.add(Box.createHorizontalStrut(whenOrderPlacedWidth));
        whenOrderPlaced.add(buyBidSellAsk);
        whenOrderPlaced.add(Box.createHorizontalStrut(10));
        whenOrderPlaced.add(buyAskSellBid);

        ComponentPanel qtyPanelPnl = new ComponentPanel();
        qtyPanelPnl.setLayout(new BoxLayout(qtyPanelPnl, BoxLayout.X_AXIS));
        // Registers the shared listener so changes to this checkbox can be acted on. Its preferred
        // width also sets the width of the lifetime and account checkboxes below.
        CVSCheckBox override = (CVSCheckBox)preferences.getEditor("Override Default Quantity");
        override.addCheckListener(listener);
        override.setFont(font);
        // Fixed to the standard row height so the checkbox lines up with the quantity editor next
        // to it.
        override.setFixedHeight(rowHeight);

        qtyPanelPnl.add(override);
        qtyPanelPnl.add(Box.createHorizontalStrut(10));
        qtyPanelPnl.add(overrideQtyField);

        ComponentPanel posPanelPnl = new ComponentPanel();
        posPanelPnl.setLayout(new BorderLayout());
        CVSCheckBox posQty = (CVSCheckBox)preferences.getEditor("Temporarily set quantity by clicking on Pos");
        posQty.setFont(font);
        posQty.setText(Messages.getMessage("Properties", "id_override_default_qty_with_pos"));
        posQty.setFixedHeight(rowHeight);
        // Sets the initial state only. This method does not update posQty when override changes.
        posQty.setEnabled(override.isSelected());

        posPanelPnl.add(posQty, BorderLayout.NORTH);

        ComponentPanel whenOrderPlacedPanelPnl = new ComponentPanel();
        whenOrderPlacedPanelPnl.setLayout(new BoxLayout(whenOrderPlacedPanelPnl, BoxLayout.X_AXIS));

        // Keeps the DAY and GTC lifetime buttons mutually exclusive.
        RadioGroup bo = new RadioGroup();
        bo.addRadio(dayLifetime);
        bo.addRadio(gtcLifetime);

        CVSCheckBox overrideLifetime = (CVSCheckBox)preferences.getEditor("Override Lifetime");
        overrideLifetime.setFont(font);
        overrideLifetime.setText(Messages.getMessage("Properties", "Override Lifetime"));
        overrideLifetime.setFixedHeight(rowHeight);
        // Matching override's preferred width lines the lifetime checkbox up with the quantity
        // row. The account checkbox below adds 5 px to the same width.
        overrideLifetime.setFixedWidth((int)override.getPreferredSize().getWidth());
        overrideLifetime.addCheckListener(listener);

        // Lifetime radio buttons start enabled only if "Override Lifetime" is set.
        boolean isRadioEnabled = preferences.getBoolean("Override Lifetime");
        dayLifetime.setEnabled(isRadioEnabled);
        gtcLifetime.setEnabled(isRadioEnabled);

        whenOrderPlacedPanelPnl.add(overrideLifetime);
        whenOrderPlacedPanelPnl.add(Box.createHorizontalStrut(10));
        whenOrderPlacedPanelPnl.add(dayLifetime);
        whenOrderPlacedPanelPnl.add(Box.createHorizontalStrut(10));
        whenOrderPlacedPanelPnl.add(gtcLifetime);
        whenOrderPlacedPanelPnl.add(Box.createHorizontalGlue());

        CVSCheckBox overrideDefaultAcc = (CVSCheckBox)preferences.getEditor("Override Default Account");
        overrideDefaultAcc.setFont(font);
        overrideDefaultAcc.setFixedHeight(rowHeight);
        overrideDefaultAcc.setFixedWidth((int)(override.getPreferredSize().getWidth()) + 5);
        overrideDefaultAcc.addCheckListener(listener);

        // Kept as a field. It starts enabled only when the default-account override is already
        // checked.
        useSameAccount = (CVSCheckBox)preferences.getEditor("id_use_same_account");
        useSameAccount.setFixedHeight(rowHeight);
        useSameAccount.addCheckListener(listener);
        useSameAccount.setEnabled(overrideDefaultAcc.isSelected());

        ComponentPanel defaultAccPnlPart = new ComponentPanel();
        defaultAccPnlPart.setLayout(new BoxLayout(defaultAccPnlPart, BoxLayout.X_AXIS));
        defaultAccPnlPart.add(overrideDefaultAcc);
        defaultAccPnlPart.add(Box.createHorizontalStrut(5));
        defaultAccPnlPart.add(useSameAccount);


        orderPlacePlm.add(whenOrderPlaced);
        orderPlacePlm.add(qtyPanelPnl);
        orderPlacePlm.add(posPanelPnl);
        orderPlacePlm.add(whenOrderPlacedPanelPnl);
        orderPlacePlm.add(defaultAccPnlPart);

        // Click-mode checkbox, placed as the seventh row of orderPlacePlm.
        CVSCheckBox useLeftClick = (CVSCheckBox)preferences.getEditor("Use left click limit order, right click stop order");
        useLeftClick.setText(
                Messages.getMessage("Properties", "id_pl_left_click_limit_right_click_stop"));
        useLeftClick.setFont(font);
        orderPlacePlm.add(useLeftClick);
        orderPlacePlm.add(createLabeledField(
                Messages.getMessage("Properties", "Orders display type"),
                "orders display type", true));

        // Checkbox column and order-placement column side by side, separated by 10 px.
        plPanel.setLayout(new BoxLayout(plPanel, BoxLayout.X_AXIS));
        plPanel.add(Box.createHorizontalStrut(2));
        plPanel.add(checkPanel);
        plPanel.add(Box.createHorizontalStrut(10));
        plPanel.add(orderPlacePlm);
        plPanel.add(Box.createHorizontalStrut(1));

        // The vertical glue at the end keeps the groups at the top when the scroll viewport is
        // taller than the content.
        orders.setLayout(new BoxLayout(orders, BoxLayout.Y_AXIS));
        orders.add(ordersPnlPart);
        orders.add(Box.createVerticalStrut(8));
        orders.add(plPanel);
        orders.add(Box.createVerticalGlue());

        orders.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // setScrollIncrements gives each tab a 20 px wheel/arrow step.
        JScrollPane lookPnl = new JScrollPane(tablePreview);
        setScrollIncrements(lookPnl);

        // Always built, but only attached as a tab for pro accounts below.
        JScrollPane orderPnl = new JScrollPane(orders);
        setScrollIncrements(orderPnl);

        // Tab order is Look, advanced, Layout, then Order Entry when present.
        CloseAndMaxTabbedPane tabbedPane = new CloseAndMaxTabbedPane(1);
        tabbedPane.setTabPlacement(JTabbedPane.TOP);
        tabbedPane.setScrollButtonsVisible(false);
        tabbedPane.setFont(font);
        tabbedPane.addPage(Messages.getMessage("Properties", "Look"), lookPnl);
        // createDataPane and createLayoutPane run here, after metrics is set, and attach listeners
        // to shared editors as they build.
        tabbedPane.addPage(Messages.getMessage("Properties", "id_advanced"), createDataPane());
        tabbedPane.addPage(Messages.getMessage("Properties", "Layout"), createLayoutPane());

        // Hides the order-entry settings entirely from accounts without pro access.
        if (FeatureGate.hasProAccount()){
            tabbedPane.addPage(Messages.getMessage("Properties", "Order Entry"), orderPnl);
        }


        this.setLayout(new BorderLayout());
        this.add(tabbedPane, BorderLayout.CENTER);

        // Sizes the tabbed pane to fit its preferred size after all pages are added.
        SwingUtils2.fitPreferredSize(tabbedPane);
    }

    /**
     * The pane's header is a checkbox bound to the "show trading rage" BoolProperty, with that key
     * spelled as stored, followed by three colour rows. Any Throwable is reported. If it happens
     * before construction completes an empty panel is returned; if it happens later, the partly
     * built pane is returned.
     */
    private ComponentPanel createTradingRangePane(){
        PropertiesPane tradingRangePane = null;
        try{
            PropertyContainer properties = preferences.getSettings();
            // The property must be a BoolProperty, or the cast throws and is caught below.
            tradingRangePane = new PropertiesPane(
                    Messages.getMessage("Properties","id_pl_show_trading_range"),
                    (BoolProperty)properties.getProperty("show trading rage")
            );

            tradingRangePane.addRow(Messages.getMessage("Properties", "id_pl_outside_range_bg"),
                    properties.getProperty("outside range bg color")
            );
            tradingRangePane.addRow(Messages.getMessage("Properties", "id_pl_inside_range_bg"),
                    properties.getProperty("inside range bg color")
            );
            tradingRangePane.addRow(Messages.getMessage("Properties", "Foreground"),
                    properties.getProperty("trading range fg color")
            );
            // Called after all rows are added so the pane lays them out.
            tradingRangePane.rebuild();
            tradingRangePane.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        } catch(Throwable t){
            ErrorReporter.report(t, this.getClass(), "PL - preferences - create trading range pane");
        }
        if (tradingRangePane == null){
            return new ComponentPanel();
        }
        return tradingRangePane;
    }

    /**
     * Same pattern as the trading range pane, with the header checkbox bound to
     * "pl_highlight_enabled" and two colour rows. An empty panel is returned if construction
     * fails.
     */
    private ComponentPanel createHighlightPricePane(){
        PropertiesPane highlightPricePane = null;
        try{
            PropertyContainer properties = preferences.getSettings();
            highlightPricePane = new PropertiesPane(
                    Messages.getMessage("Properties","id_pl_highlight_price_at_click"),
                    (BoolProperty)properties.getProperty("pl_highlight_enabled")
            );

            highlightPricePane.addRow(Messages.getMessage("Properties", "Background"),
                    properties.getProperty("pl_highlight_bg_color")
            );
            highlightPricePane.addRow(Messages.getMessage("Properties", "Foreground"),
                    properties.getProperty("pl_highlight_fg_color")
            );

            highlightPricePane.rebuild();
            highlightPricePane.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        } catch(Throwable t){
            ErrorReporter.report(t, this.getClass(), "PL - preferences - create highlight price pane");
        }

        if (highlightPricePane == null){
            return new ComponentPanel();
        }
        return highlightPricePane;
    }

    /**
     * Four scrolled-mode checkboxes stacked in a 4 × 1 grid with a titled frame. On error the
     * panel is returned with whatever was added before the failure. It reads metrics, so it must
     * run after buildPanels sets it.
     */
    private ComponentPanel createScrolledModePane(Font font){
        ComponentPanel scrolledModePnl = new ComponentPanel();
        try{
            CVSCheckBox showTooltipsInSM =
                    (CVSCheckBox)preferences.getEditor("Show Tooltip In Scrolled Mode");
            // Only this first checkbox gets the passed font and a fixed row height; the other
            // three keep their own.
            showTooltipsInSM.setText(Messages.getMessage("Properties", "id_pl_show_tooltip_in_scrolled_mode"));
            showTooltipsInSM.setFont(font);
            showTooltipsInSM.setFixedHeight(metrics.getHeight() + 6);
            JCheckBox markCombinedSize =
                    (JCheckBox)preferences.getEditor("Mark Combined Sizes");
            markCombinedSize.setText(Messages.getMessage("Properties", "id_mark_combined_sizes"));
            JCheckBox showSeparator =
                    (JCheckBox)preferences.getEditor("Show Separator");
            showSeparator.setText(Messages.getMessage("Properties", "id_pl_show_separator"));
            JCheckBox colorBidAndAsk =
                    (JCheckBox)preferences.getEditor("Color Bids Asks Column");
            colorBidAndAsk.setText(Messages.getMessage("Properties", "id_pl_color_bids_asks_column"));

            scrolledModePnl.setLayout(new GridLayout(4, 1));
            scrolledModePnl.add(showTooltipsInSM);
            scrolledModePnl.add(markCombinedSize);
            scrolledModePnl.add(showSeparator);
            scrolledModePnl.add(colorBidAndAsk);

            // Outer empty border for spacing, inner empty-title frame.
            scrolledModePnl.setBorder(
                    new CompoundBorder(BorderFactory.createEmptyBorder(5, 2, 0, 2),
                            BorderFactory.createTitledBorder("")
                    )
            );
        } catch(Throwable t){
            ErrorReporter.report(t, this.getClass(), "PL Prefs - create the scroll pane");
        }

        return scrolledModePnl;
    }

    /**
     * Only called for pro accounts. It builds an icons row, a gap row and the fields font editor
     * under a titled border. Errors are reported and the partly built panel is returned.
     */
    private ComponentPanel createFieldsLookPane(Font font){
        ComponentPanel fieldsPanel = new ComponentPanel();
        try{
            // Editor width is six 'W' widths plus 30 px, for example 11 px per 'W' gives 96 px.
            // Height is the font height plus 6 px.
            int rowHeight = metrics.getHeight() + 6;
            int maxStringWidth = metrics.charWidth('W');
            maxStringWidth = maxStringWidth * 6 + 30;
            Dimension buttonDimension = new Dimension(maxStringWidth, rowHeight);

            ComponentPanel iconsGapPnlPart = new ComponentPanel();
            iconsGapPnlPart.setLayout(new BoxLayout(iconsGapPnlPart, BoxLayout.X_AXIS));
            JLabel iconsGapLbl = new JLabel(Messages.getMessage("Properties","Icons Gap"));
            iconsGapLbl.setFont(font);

            JComponent iconsGap = preferences.getEditor("Icon Buttons Gap");
            iconsGap.setFont(font);

            iconsGapPnlPart.add(iconsGapLbl);
            iconsGapPnlPart.add(Box.createHorizontalGlue());
            iconsGapPnlPart.add(iconsGap);

            CVSCheckBox useIcons = (CVSCheckBox)preferences.getEditor("Use Icons");
            useIcons.addCheckListener(listener);
            useIcons.setFont(font);
            useIcons.setFixedHeight(metrics.getHeight() + 6);
            // Initial enabled state of the gap and icon editors follows the stored "Use Icons"
            // flag.
            boolean isChecked = preferences.getBoolean("Use Icons");
            preferences.getEditor("Icon Buttons Gap").setEnabled(isChecked);
            preferences.getEditor("Buttons' Icons").setEnabled(isChecked);
            preferences.getEditor("Buttons' Icons").setFont(font);

            ComponentPanel iconsPnlPart = new ComponentPanel();
            JComboBox iconList = (JComboBox)preferences.getEditor("Buttons' Icons");
            iconsPnlPart.setLayout(new BoxLayout(iconsPnlPart, BoxLayout.X_AXIS));
            iconsPnlPart.add(preferences.getEditor("Use Icons"));
            iconsPnlPart.add(Box.createHorizontalGlue());
            iconsPnlPart.add(iconList);

            // Setting minimum, preferred and maximum to one size stops BoxLayout from stretching
            // or shrinking the combo.
            iconList.setMinimumSize(buttonDimension);
            iconList.setPreferredSize(buttonDimension);
            iconList.setMaximumSize(buttonDimension);

            iconsGap.setMinimumSize(buttonDimension);
            iconsGap.setPreferredSize(buttonDimension);
            iconsGap.setMaximumSize(buttonDimension);

            ComponentPanel imgAndIconGap = new ComponentPanel();
            imgAndIconGap.setLayout(new GridLayout(2, 1, 5, 5));
            imgAndIconGap.add(iconsPnlPart);
            imgAndIconGap.add(iconsGapPnlPart);

            fieldsPanel.setLayout(new BoxLayout(fieldsPanel, BoxLayout.Y_AXIS));

            fieldsPanel.add(Box.createVerticalStrut(5));
            fieldsPanel.add(imgAndIconGap);
            fieldsPanel.add(Box.createVerticalStrut(5));
            // The fields font editor is shown only here, so non-pro accounts never display it,
            // though destroy still destroys it.
            fieldsPanel.add(fieldsEditorPanel);
            fieldsPanel.add(Box.createVerticalStrut(5));

            TitledBorder tb = BorderFactory.createTitledBorder(
                    Messages.getMessage("Properties","id_fields"));
            tb.setTitleFont(font);
            fieldsPanel.setBorder(tb);
        } catch(Throwable t){
            ErrorReporter.report(t, this.getClass(), "PL Prefs - create the fields look pane");
        }

        return fieldsPanel;
    }

    /**
     * Sets both scroll bars to a 20 px unit step; a null pane is ignored.
     */
    private void setScrollIncrements(JScrollPane scrollPane){
        if (scrollPane != null){
            scrollPane.getVerticalScrollBar().setUnitIncrement(20);
            scrollPane.getHorizontalScrollBar().setUnitIncrement(20);
        }
    }

    /**
     * Builds the Layout tab. The left column holds field toggles, volume/trades groups and the
     * mini chart row; the right column holds button toggles, the preview chart and the ladder
     * options. It returns everything in a scroll pane.
     */
    private JScrollPane createLayoutPane() {
        ComponentPanel contentPanel;

        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        int rowHeight = metrics.getHeight() + 6;
        // Unlike other helpers, this pane enforces a 20 px minimum. For example, 12 px text gives
        // 18, which is raised to 20.
        rowHeight = Math.max(rowHeight, 20);
        int maxStringWidth = metrics.charWidth('W');
        maxStringWidth = maxStringWidth * 6 + 30;
        Dimension buttonDimension = new Dimension(maxStringWidth, rowHeight);

        // Decides whether the field group shows eight field toggles in two columns or four in a 2
        // × 2 grid.
        boolean toPrepareForProVersion = FeatureGate.hasProAccount();

        ComponentPanel fieldsPanel = new ComponentPanel();
        // With a non-zero row count, GridLayout ignores the column count and derives it from the
        // component count. The four components here therefore end up as 1 row × 4 columns.
        fieldsPanel.setLayout(new GridLayout(1, 2, 10, 10));
        fieldsPanel.add(individualFields);
        fieldsPanel.add(Box.createHorizontalStrut(90));
        fieldsPanel.add(groupedFields);
        fieldsPanel.add(Box.createHorizontalGlue());

        ComponentPanel groupPanel = new ComponentPanel();
        ComponentPanel groupLeftPanel = new ComponentPanel();
        groupPanel.setLayout(new GridLayout(1, 2, 10, 10));
        // The pro layout uses two 4 × 1 columns: market fields on the left, position and P/L
        // fields on the right.
        if (toPrepareForProVersion){
            groupLeftPanel.setLayout(new GridLayout(4, 1, 10, 10));
            groupLeftPanel.add(preferences.getEditor("Show Hi Field"));
            groupLeftPanel.add(preferences.getEditor("Show Lo Field"));

            groupLeftPanel.add(preferences.getEditor("Show Chg Field"));
            groupLeftPanel.add(preferences.getEditor("Show Vol Field"));
            groupPanel.add(groupLeftPanel);

            ComponentPanel posAvgPnl = new ComponentPanel();
            posAvgPnl.setLayout(new GridLayout(4, 1, 10, 10));
            CVSCheckBox showPos = (CVSCheckBox)preferences.getEditor("Show Pos Field");
            showPos.setFixedHeight(rowHeight);
            posAvgPnl.add(preferences.getEditor("Show Pos Field"));
            posAvgPnl.add(preferences.getEditor("Show Avg Field"));

            posAvgPnl.add(preferences.getEditor("Show OPL Field"));
            posAvgPnl.add(preferences.getEditor("Show TPL Field"));
            groupPanel.add(posAvgPnl);
        } else {
            // The 2 × 2 grid fills row by row, so Hi and Chg share the top row and Lo and Vol the
            // bottom row, which puts Hi above Lo.
            groupLeftPanel.setLayout(new GridLayout(2, 2, 10, 10));
            groupLeftPanel.add(preferences.getEditor("Show Hi Field"));
            groupLeftPanel.add(preferences.getEditor("Show Chg Field"));

            groupLeftPanel.add(preferences.getEditor("Show Lo Field"));
            groupLeftPanel.add(preferences.getEditor("Show Vol Field"));
            groupPanel.add(groupLeftPanel);
        }

        ComponentPanel fieldsPnl = new ComponentPanel();
        // Three checkboxes in a 2 × 2 grid leave the last cell empty.
        fieldsPnl.setLayout(new GridLayout(2, 2, 10, 10));

        CVSCheckBox showContractFld = (CVSCheckBox)preferences.getEditor("Show Contract");
        showContractFld.setText(Messages.getMessage("Properties", "id_show_contract_field"));
        showContractFld.setFixedHeight(rowHeight);
        fieldsPnl.add(showContractFld);

        CVSCheckBox showImpl = (CVSCheckBox)preferences.getEditor("Show Implied Field");
        showImpl.setText(Messages.getMessage("Properties", "id_pl_show_implied"));
        showImpl.setFixedHeight(rowHeight);
        fieldsPnl.add(showImpl);

        CVSCheckBox showQuotedInstr = (CVSCheckBox)preferences.getEditor("Show Quoted Instrument");
        showQuotedInstr.setText(Messages.getMessage("Properties","id_show_quoted_instrument"));
        showQuotedInstr.setFixedHeight(rowHeight);
        fieldsPnl.add(showQuotedInstr);

        ComponentPanel fpr = new ComponentPanel();
        fpr.setLayout(new BoxLayout(fpr, BoxLayout.X_AXIS));
        fpr.add(fieldsPnl);
        fpr.add(Box.createVerticalGlue());

        ComponentPanel center = new ComponentPanel();
        center.setLayout(new BoxLayout(center, BoxLayout.X_AXIS));
        center.add(groupPanel);

        center.add(Box.createVerticalGlue());


        JScrollPane scrollPnl;

        // Volume and trades groups side by side in equal columns.
        ComponentPanel volVolPnlParts = new ComponentPanel();
        volVolPnlParts.setLayout(new GridLayout(1, 2, 10, 5));

        ComponentPanel volumePanel = new ComponentPanel();
        volumePanel.setBorder(new CompoundBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0),
                BorderFactory.createTitledBorder("")));
        volumePanel.setLayout(new BoxLayout(volumePanel, BoxLayout.Y_AXIS));
        ((CVSCheckBox)preferences.getEditor("Show Volume Column")).addCheckListener(listener);

        volumePanel.add(Box.createVerticalStrut(5));
        // With a null label, createLabeledFieldPane sizes a checkbox to its own text width.
        volumePanel.add(createLabeledFieldPane(null, "Show Volume Column"));
        volumePanel.add(Box.createVerticalStrut(10));
        volumePanel.add(createLabeledFieldPane(null, "Show Volume Number"));
        volumePanel.add(Box.createVerticalStrut(10));
        volumePanel.add(createLabeledFieldPane(Messages.getMessage("Properties", "Level Color"),
                "Volume Level Color"));
        volumePanel.add(Box.createVerticalStrut(10));

        ComponentPanel tradesPanel = new ComponentPanel();
        boolean isVolumeChecked;

        // Dependent editors start enabled only when their column is shown. The same variable is
        // reused for the trades column further down.
        isVolumeChecked = preferences.getBoolean("Show Volume Column");
        preferences.getEditor("Show Volume Number").setEnabled(isVolumeChecked);
        preferences.getEditor("Volume Level Color").setEnabled(isVolumeChecked);

        tradesPanel.setBorder(new CompoundBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0),
                BorderFactory.createTitledBorder("")));
        tradesPanel.setLayout(new BoxLayout(tradesPanel, BoxLayout.Y_AXIS));
        ((CVSCheckBox)preferences.getEditor("Show Trades Column")).addCheckListener(listener);

        tradesPanel.add(Box.createVerticalStrut(5));
        tradesPanel.add(createLabeledFieldPane(null, "Show Trades Column"));
        tradesPanel.add(Box.createVerticalStrut(10));
        tradesPanel.add(createLabeledFieldPane(null, "Show Trades Number"));
        tradesPanel.add(Box.createVerticalStrut(10));
        tradesPanel.add(createLabeledFieldPane(Messages.getMessage("Properties", "Level Color"),
                "Ticks Level Color"));
        tradesPanel.add(Box.createVerticalStrut(10));

        isVolumeChecked = preferences.getBoolean("Show Trades Column");
        preferences.getEditor("Show Trades Number").setEnabled(isVolumeChecked);
        preferences.getEditor("Ticks Level Color").setEnabled(isVolumeChecked);

        volVolPnlParts.add(volumePanel);
        volVolPnlParts.add(tradesPanel);

        ComponentPanel miniChartpanel = new ComponentPanel();
        miniChartpanel.setLayout(new BoxLayout(miniChartpanel, BoxLayout.Y_AXIS));

        // Keeps the left and right placement buttons mutually exclusive.
        RadioGroup miniChartPlacement = new RadioGroup();
        ComponentPanel radioPanel = new ComponentPanel();

        miniChartPlacement.addRadio(leftSide);
        miniChartPlacement.addRadio(rightSide);

        miniChartpanel.setBorder(new CompoundBorder(BorderFactory.createEmptyBorder(4, 0, 0, 0),
                BorderFactory.createTitledBorder("")));

        CVSCheckBox miniChart = (CVSCheckBox)preferences.getEditor("Show Mini Chart");
        miniChart.setFixedHeight(rowHeight);
        miniChart.setFont(font);
        miniChart.addCheckListener(listener);
        // Placement buttons start enabled only if the mini chart is shown.
        boolean isChecked = preferences.getBoolean("Show Mini Chart");
        leftSide.setEnabled(isChecked);
        rightSide.setEnabled(isChecked);

        radioPanel.setLayout(new BoxLayout(radioPanel, BoxLayout.LINE_AXIS));

        radioPanel.add(miniChart);
        radioPanel.add(Box.createHorizontalStrut(25));
        radioPanel.add(leftSide);
        radioPanel.add(Box.createHorizontalStrut(15));
        radioPanel.add(rightSide);
        radioPanel.add(Box.createHorizontalGlue());

        miniChartpanel.add(radioPanel);

        ComponentPanel leftPnl = new ComponentPanel();
        leftPnl.setBorder(BorderFactory.createEmptyBorder(10, 10, 12, 5));

        ComponentPanel centerPnl = new ComponentPanel();
        centerPnl.setBorder(new CompoundBorder(BorderFactory.createEmptyBorder(7, 0, 5, 0),
                BorderFactory.createTitledBorder("")));
        leftPnl.setLayout(new BoxLayout(leftPnl, BoxLayout.Y_AXIS));
        centerPnl.setLayout(new BoxLayout(centerPnl, BoxLayout.Y_AXIS));

        ToolsBarSeparator sep = new ToolsBarSeparator(Orientation.HORIZONTAL, 5);
        ToolsBarSeparator sep2 = new ToolsBarSeparator(Orientation.HORIZONTAL, 5);
        centerPnl.add(fieldsPanel);
        centerPnl.add(sep);
        centerPnl.add(Box.createVerticalGlue());
        centerPnl.add(center);
        centerPnl.add(Box.createVerticalGlue());
        centerPnl.add(sep2);
        centerPnl.add(Box.createVerticalGlue());

        centerPnl.add(fpr);

        leftPnl.add(centerPnl);
        leftPnl.add(volVolPnlParts);
        leftPnl.add(Box.createVerticalStrut(6));
        leftPnl.add(miniChartpanel);

        ComponentPanel rightPanel = new ComponentPanel();
        // Six rows is the most that can be filled. Pro adds three or four rows (contingencies only
        // when enabled), and everyone gets cumulative columns and ladder-on-top. Non-pro accounts
        // fill two rows.
        rightPanel.setLayout(new GridLayout(6, 1));
        rightPanel.setBorder(new CompoundBorder(BorderFactory.createEmptyBorder(7, 0, 3, 0),
                BorderFactory.createTitledBorder("")));

        if (FeatureGate.hasProAccount()){
            CVSCheckBox showBSButtons =
                    (CVSCheckBox)preferences.getEditor("Show Buy / Sell Buttons");
            showBSButtons.setFixedHeight(rowHeight);
            rightPanel.add(preferences.getEditor("Show Buy / Sell Buttons"));

            CVSCheckBox cancelButtons = (CVSCheckBox)preferences.getEditor("Show Cancel Buttons");
            cancelButtons.setFixedHeight(rowHeight);
            rightPanel.add(cancelButtons);

            if (ContingencyController.isContingencyEnabled()){
                CVSCheckBox showContingencies =
                        (CVSCheckBox)preferences.getEditor("Show Contingencies");
                showContingencies.setFixedHeight(rowHeight);
                rightPanel.add(showContingencies);
            }

            CVSCheckBox flatteReverse =
                    (CVSCheckBox)preferences.getEditor("Show Flatten / Reverse Buttons");
            flatteReverse.setFixedHeight(rowHeight);
            rightPanel.add(flatteReverse);
        }

        CVSCheckBox showHiddenTotalOrders =
                (CVSCheckBox)preferences.getEditor("Show Cumulative Columns");
        showHiddenTotalOrders.setFixedHeight(rowHeight);
        rightPanel.add(showHiddenTotalOrders);
        CVSCheckBox displayTheLadderOnTop =
                (CVSCheckBox)preferences.getEditor("Display Price Ladder On Top");
        displayTheLadderOnTop.setFixedHeight(rowHeight);
        rightPanel.add(displayTheLadderOnTop);

        CVSCheckBox recenterLadder =
                (CVSCheckBox)preferences.getEditor("Continuously Recenter Ladder");
        recenterLadder.addCheckListener(listener);

        ComponentPanel ladderPnl = new ComponentPanel();
        // Up to seven rows: recenter, market offset, pause indicator (pro), order menu (when
        // available), depth limit, remove gaps and the gaps value.
        ladderPnl.setLayout(new GridLayout(7, 1));
        ladderPnl.setBorder(
                new CompoundBorder(BorderFactory.createEmptyBorder(7, 0, 1, 0),
                        BorderFactory.createTitledBorder(""))
        );

        ladderPnl.add(preferences.getEditor("Continuously Recenter Ladder"));

        ComponentPanel mrktOffsetPnl = new ComponentPanel();
        mrktOffsetPnl.setLayout(new BoxLayout(mrktOffsetPnl, BoxLayout.X_AXIS));
        marketOffsetLabel = new AutoSizeLabel(
                Messages.getMessage("Properties","id_market_offset_edge")
        );

        // A 22 px strut indents dependent rows under the checkbox they belong to.
        mrktOffsetPnl.add(Box.createHorizontalStrut(22));
        mrktOffsetPnl.add(marketOffsetLabel);
        mrktOffsetPnl.add(Box.createHorizontalGlue());

        JComponent mrktOffset = preferences.getEditor("Market Offset To Edge");
        mrktOffset.setFont(font);
        mrktOffset.setMinimumSize(buttonDimension);
        mrktOffset.setPreferredSize(buttonDimension);
        mrktOffset.setMaximumSize(buttonDimension);

        mrktOffsetPnl.add(mrktOffset);
        // The recenter flag decides the initial enabled state of the pause and order-menu rows
        // below. The market offset editor itself is not disabled here.
        isChecked = preferences.getBoolean("Continuously Recenter Ladder");

        mrktOffsetPnl.add(Box.createHorizontalStrut(5));
        ladderPnl.add(mrktOffsetPnl);

        if (FeatureGate.hasProAccount()){
            ComponentPanel pml = new ComponentPanel();
            pml.setLayout(new BoxLayout(pml, BoxLayout.X_AXIS));
            pauseIndicator = new AutoSizeLabel(Messages.getMessage("Properties","Pause Movement Indicator"));
            pml.add(Box.createHorizontalStrut(22));
            pml.add(pauseIndicator);
            pml.add(Box.createHorizontalGlue());
            pml.add(pauseOn);
            pml.add(Box.createHorizontalGlue());
            pml.add(pauseOff);
            pml.add(Box.createHorizontalGlue());

            ladderPnl.add(pml);

            // Exactly one of the pause buttons is selected from the stored flag before they are
            // enabled or disabled.
            if (preferences.getBoolean("Pause Movement Indicator")){
                pauseOn.setSelected(true);
            } else{
                pauseOff.setSelected(true);
            }

            pauseIndicator.setEnabled(isChecked);
            pauseOn.setEnabled(isChecked);
            pauseOff.setEnabled(isChecked);
        }

        // The order menu row gets a fixed label width equal to the pause label's width so both
        // rows line up. That width comes from the pauseIndicator built in the pro-account block
        // above.
        if (preferences.isPauseIndicatorAvailable()){
            orderMenuLabel = new AutoSizeLabel(Messages.getMessage("Properties","Order Placement Menu"));
            orderMenuLabel.setFixedWidth(pauseIndicator.getPreferredWidth());

            ComponentPanel orderMenuPnl = new ComponentPanel();
            orderMenuPnl.setLayout(new BoxLayout(orderMenuPnl, BoxLayout.X_AXIS));

            orderMenuPnl.add(Box.createHorizontalStrut(22));
            orderMenuPnl.add(orderMenuLabel);
            orderMenuPnl.add(Box.createHorizontalGlue());
            orderMenuPnl.add(orderMenuOn);
            orderMenuPnl.add(Box.createHorizontalGlue());
            orderMenuPnl.add(orderMenuOff);
            orderMenuPnl.add(Box.createHorizontalGlue());

            ladderPnl.add(orderMenuPnl);

            // Mirrors the pause row: one button is selected from "Order Placement Menu", and
            // enabled state follows the recenter flag.
            if (preferences.getBoolean("Order Placement Menu")){
                orderMenuOn.setSelected(true);
            } else {
                orderMenuOff.setSelected(true);
            }

            orderMenuLabel.setEnabled(isChecked);
            orderMenuOn.setEnabled(isChecked);
            orderMenuOff.setEnabled(isChecked);
        }

        //limit the displayed depth

        ComponentPanel limitDepthPnl = new ComponentPanel();

        limitDepthPnl.setLayout(new BoxLayout(limitDepthPnl, BoxLayout.X_AXIS));

        // This editor must be a CVSCheckBox, because it is cast several times below.
        JComponent limitDepth = preferences.getEditor("Should limit displayed depth");
        ((CVSCheckBox)limitDepth).addCheckListener(listener);
        ((CVSCheckBox)limitDepth).setFont(font);
        ((CVSCheckBox)limitDepth).setText(Messages.getMessage("Properties", "Limit Displayed Depth To"));
        ((CVSCheckBox)limitDepth).setFixedHeight(rowHeight);

        limitDepthPnl.add(limitDepth);
        // Pushes the stored depth-limit flag into preferences at build time, in addition to
        // showing the editor.
        isChecked = preferences.getBoolean("Should limit displayed depth");
        preferences.setDepthLimitEnabled(isChecked);
        limitDepthPnl.add(Box.createHorizontalGlue());

        JComponent limitDepthValue = preferences.getEditor("Limit displayed depth value");
        limitDepthValue.setFont(font);
        limitDepthValue.setMinimumSize(buttonDimension);
        limitDepthValue.setPreferredSize(buttonDimension);
        limitDepthValue.setMaximumSize(buttonDimension);
        limitDepthPnl.add(limitDepthValue);

        limitDepthPnl.add(Box.createHorizontalStrut(5));
        ladderPnl.add(limitDepthPnl);

        // remove gaps in bid/ask
        ComponentPanel removeGapsPnl = new ComponentPanel();
        removeGapsPnl.setLayout(new BoxLayout(removeGapsPnl, BoxLayout.X_AXIS));

        // The action string is the literal name; the displayed text comes from messages. Checked
        // means gaps are removed, the opposite of the stored fill flag.
        removeGaps = new CVSCheckBox("Remove gaps in Bid/Ask", Messages.getMessage("Properties","id_pl_remove_gaps"));
        removeGaps.setSelected(!preferences.getBoolean("Fill gaps in Bid/Ask"));
        removeGaps.addCheckListener(listener);

        removeGapsPnl.add(removeGaps);
        removeGapsPnl.add(Box.createHorizontalGlue());

        ladderPnl.add(removeGapsPnl);

        ComponentPanel gapsPnl = new ComponentPanel();

        gapsPnl.setLayout(new BoxLayout(gapsPnl, BoxLayout.X_AXIS));

        // The label and value editor start enabled only while filling gaps, which is when
        // removeGaps is unchecked.
        isChecked = preferences.getBoolean("Fill gaps in Bid/Ask");
        gapsLabel = new JLabel(Messages.getMessage("Properties", "Limit gaps in Bid/Ask"));
        gapsLabel.setFont(font);

        gapsLabel.setEnabled(isChecked);

        gapsPnl.add(Box.createHorizontalStrut(22));
        gapsPnl.add(gapsLabel);
        gapsPnl.add(Box.createHorizontalGlue());

        JComponent gapsVal = preferences.getEditor("Limit gaps in Bid/Ask");
        gapsVal.setFont(font);
        gapsVal.setMinimumSize(buttonDimension);
        gapsVal.setPreferredSize(buttonDimension);
        gapsVal.setMaximumSize(buttonDimension);

        gapsPnl.add(gapsVal);
        gapsPnl.add(Box.createHorizontalStrut(5));

        preferences.getEditor("Limit gaps in Bid/Ask").setEnabled(isChecked);

        ladderPnl.add(gapsPnl);

        ComponentPanel previewPnl = new ComponentPanel();
        previewPnl.setLayout(new BorderLayout());
        previewPnl.add(previewChart, BorderLayout.CENTER);
        previewPnl.setBorder(new CompoundBorder(BorderFactory.createEmptyBorder(7, 0, 3, 0),
                BorderFactory.createTitledBorder("")));
        // Height is the chart's preferred height plus the border's top and bottom insets. For
        // example, 150 px plus insets of 9 and 5 gives 164 px, so the frame fits without clipping.
        Insets insets = previewPnl.getInsets();
        previewPnl.setHeight2(previewChart.getPreferredSize().height + insets.top + insets.bottom);

        // Right-hand column stacks the button toggles, the preview chart and the ladder options.
        ComponentPanel wideColumn = new ComponentPanel();
        wideColumn.setLayout(new BoxLayout(wideColumn, BoxLayout.Y_AXIS));
        wideColumn.add(rightPanel);
        wideColumn.add(previewPnl);
        wideColumn.add(ladderPnl);

        ComponentPanel wideRow = new ComponentPanel();
        wideRow.setLayout(new BoxLayout(wideRow, BoxLayout.X_AXIS));
        wideRow.add(wideColumn);
        ComponentPanel coursePnl = new ComponentPanel();
        coursePnl.setLayout(new BoxLayout(coursePnl, BoxLayout.Y_AXIS));
        coursePnl.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 10));
        coursePnl.add(wideRow);

        // Left and right halves side by side; the glue below pins them to the top of the scroll
        // area.
        contentPanel = new ComponentPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.X_AXIS));
        contentPanel.add(leftPnl);
        contentPanel.add(coursePnl);

        ComponentPanel allPanel = new ComponentPanel();
        allPanel.setLayout(new BoxLayout(allPanel, BoxLayout.Y_AXIS));
        allPanel.add(contentPanel);
        allPanel.add(Box.createVerticalGlue());

        scrollPnl = new JScrollPane(allPanel);
        setScrollIncrements(scrollPnl);

        return scrollPnl;
    }

    /**
     * Builds the advanced tab. The left column holds best ask/bid colour groups, the highlight and
     * trading range panes, and debug toggles in devel or test builds. The right column holds the
     * book-type selector, the fields and table font editors, and the scrolled-mode options.
     */
    private JScrollPane createDataPane(){
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        // The two colour editors start enabled to match this checkbox's current selection.
        CVSCheckBox bestAsk = (CVSCheckBox)preferences.getEditor("use best ask colors");
        bestAsk.setText(Messages.getMessage("Properties", "id_best_ask_sell"));
        // createCheckBoxGroup draws the checkbox as the group's border title.
        ComponentPanel berstAskPnl = createCheckBoxGroup(
                bestAsk,
                createNamedPropertyPaneEnabled(Messages.getMessage("Properties", "Background"),
                        "best ask bg color", bestAsk.isSelected()
                ),
                createNamedPropertyPaneEnabled(Messages.getMessage("Properties", "Foreground"),
                        "best ask fg color", bestAsk.isSelected()
                )
        );

        CVSCheckBox bestBid = (CVSCheckBox)preferences.getEditor("use best bid colors");
        bestBid.setText(Messages.getMessage("Properties", "id_best_bid_buy"));
        ComponentPanel bestBidPnl = createCheckBoxGroup(
                bestBid,
                createNamedPropertyPaneEnabled(Messages.getMessage("Properties", "Background"),
                        "best bid bg color", bestBid.isSelected()),
                createNamedPropertyPaneEnabled(Messages.getMessage("Properties", "Foreground"),
                        "best bid fg color", bestBid.isSelected())
        );

        ComponentPanel leftColumn = new ComponentPanel();
        // Four equal rows: best ask, best bid, highlight price, trading range.
        leftColumn.setLayout(new GridLayout(4, 1, 5, 5));

        leftColumn.add(berstAskPnl);
        leftColumn.add(bestBidPnl);
        leftColumn.add(highlightPricePanel);
        leftColumn.add(tradingRangePanel);

        ComponentPanel bestPnls = new ComponentPanel();
        bestPnls.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 5));
        bestPnls.setLayout(new BoxLayout(bestPnls, BoxLayout.Y_AXIS));
        bestPnls.add(leftColumn);

        ComponentPanel bookTypePnl = new ComponentPanel();
        bookTypePnl.setLayout(new GridLayout(3, 1, 5, 5));
        TitledBorder tb = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Data type"));
        tb.setTitleFont(font);
        bookTypePnl.setBorder(tb);

        // The stored book type must be a String, and must be non-null for the equals calls below.
        String currentBook = (String)preferences.getSettings().getProperty("Displayed book type").getValue();
        // A plain Swing ButtonGroup keeps at most one book type selected, so actionPerformed finds
        // a single selected button.
        ButtonGroup bts = new ButtonGroup();
        RadioButton rb = new RadioButton("Implied", Messages.getMessage("General", "id_implied"));
        bts.add(rb);
        rb.setFont(font);
        rb.addActionListener(this);
        RadioButton rb2 = new RadioButton("Outright", Messages.getMessage("General", "id_outright"));
        bts.add(rb2);
        rb2.setFont(font);
        rb2.addActionListener(this);
        RadioButton rb3 = new RadioButton("Combined", Messages.getMessage("General", "id_combined"));
        bts.add(rb3);
        rb3.setFont(font);
        rb3.addActionListener(this);

        // Registered so actionPerformed can locate the selected button and destroy can clear the
        // list.
        bookTypeButtons.add(rb);
        bookTypeButtons.add(rb2);
        bookTypeButtons.add(rb3);

        // The stored value is compared with each button's getText(). If none matches, no button is
        // selected. actionPerformed stores getText() back, keeping the round trip consistent.
        if (currentBook.equals(rb.getText())){
            rb.setSelected(true);
        } else if (currentBook.equals(rb2.getText())){
            rb2.setSelected(true);
        } else if (currentBook.equals(rb3.getText())){
            rb3.setSelected(true);
        }

        bookTypePnl.add(rb);
        bookTypePnl.add(rb2);
        bookTypePnl.add(rb3);

        boolean toBuildDevelOrTest = AppVersion.isDevelOrTestBuild();

        ComponentPanel rightPnl = new ComponentPanel();
        rightPnl.setLayout(new BoxLayout(rightPnl, BoxLayout.Y_AXIS));
        rightPnl.add(Box.createVerticalStrut(5));
        rightPnl.add(bookTypePnl);

        // The fields look pane, and with it the fields font editor, appears only for pro accounts.
        if (FeatureGate.hasProAccount()){
            ComponentPanel fieldsPnl = createFieldsLookPane(font);
            rightPnl.add(Box.createVerticalStrut(5));
            rightPnl.add(fieldsPnl);
        }

        // Puts a titled border on the tablePanel field, the table FontEditor, not on the local
        // grid panel of the same name in buildPanels.
        tb = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Table"));
        tb.setTitleFont(font);
        tablePanel.setBorder(tb);
        rightPnl.add(Box.createVerticalStrut(5));
        rightPnl.add(tablePanel);
        ComponentPanel modePnl = createScrolledModePane(font);
        rightPnl.add(Box.createVerticalStrut(5));
        rightPnl.add(modePnl);

        // Devel and test builds get three extra toggles under a debug title, added below the left
        // column.
        if (toBuildDevelOrTest){
            ComponentPanel pnl = new ComponentPanel();
            pnl.setLayout(new GridLayout(3, 1));
            pnl.add(preferences.getEditor("Show Events Pane"));
            pnl.add(preferences.getEditor("Show Inside Market"));
            pnl.add(preferences.getEditor("Show Offset To Margin"));

            tb = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "id_debug"));
            tb.setTitleFont(font);
            pnl.setBorder(tb);

            bestPnls.add(pnl);
        }

        ComponentPanel mainPanel = new ComponentPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 10));
        mainPanel.add(rightPnl);

        ComponentPanel contentPanel = new ComponentPanel();
        // GridLayout(1, 2) splits the tab into two equal-width halves.
        contentPanel.setLayout(new GridLayout(1, 2));
        contentPanel.add(bestPnls);
        contentPanel.add(mainPanel);

        ComponentPanel contentPnl = new ComponentPanel();
        contentPnl.setLayout(new BoxLayout(contentPnl, BoxLayout.Y_AXIS));
        contentPnl.add(contentPanel);

        JScrollPane scrollPnl = new JScrollPane(contentPnl);
        setScrollIncrements(scrollPnl);

        return scrollPnl;
    }

    /**
     * Two-row titled grid with the plain font applied to both children. Null children are skipped.
     * The name is a "Properties" message key, and the border field is replaced with this group's
     * border.
     */
    private ComponentPanel createTitledPair(String name, ComponentPanel p1, ComponentPanel p2){
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        ComponentPanel result = new ComponentPanel();
        result.setLayout(new GridLayout(2, 1, 3, 3));

        if (p1 != null){
            p1.setFont(font);
            result.add(p1);
        }
        if (p2 != null){
            p2.setFont(font);
            result.add(p2);
        }
        border = BorderFactory.createTitledBorder(Messages.getMessage("Properties", name));

        border.setTitleFont(font);
        result.setBorder(border);

        return result;
    }

    /**
     * Three-row version of createTitledPair. Null children are skipped, and the children's fonts
     * are not changed.
     */
    private ComponentPanel createTitledTriple(String name, ComponentPanel p1, ComponentPanel p2, ComponentPanel p3){
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        ComponentPanel result = new ComponentPanel();
        result.setLayout(new GridLayout(3, 1, 3, 3));

        if (p1 != null){
            result.add(p1);
        }
        if (p2 != null){
            result.add(p2);
        }
        if (p3 != null){
            result.add(p3);
        }
        border = BorderFactory.createTitledBorder(Messages.getMessage("Properties", name));

        border.setTitleFont(font);
        result.setBorder(border);

        return result;
    }

    /**
     * Two-row group whose border is drawn with the checkbox as its title. A mouse listener on the
     * panel is tied to the checkbox. The checkbox is fixed to its text width plus 40 px and the
     * font height plus 3 px, with a 20 px minimum. For example, 90 px of text gives 130 px. Border
     * or listener errors are reported and the panel is still returned.
     */
    private ComponentPanel createCheckBoxGroup(CVSCheckBox groupBox, ComponentPanel p1, ComponentPanel p2){
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        int height = metrics.getHeight() + 3;
        height = Math.max(height, 20);

        int titleWidth = metrics.stringWidth(groupBox.getText()) + 40;

        ComponentPanel result = new ComponentPanel();
        result.setLayout(new GridLayout(2, 1, 3, 3));

        if (p1 != null){
            result.add(p1);
        }
        if (p2 != null){
            result.add(p2);
        }
        try{
            groupBox.setFont(font);
            groupBox.setFixedSize(titleWidth, height);
            result.setBorder(new CheckBoxBorder(groupBox));
            result.addMouseListener(new CheckBoxMouseListener(this, groupBox));
        } catch(Throwable t){
            ErrorReporter.report(t, this.getClass(), "Failed to create the check box border");
        }

        return result;
    }

    /**
     * With a label, the editor gets the standard fixed size after the label. With a null label, a
     * CVSCheckBox is fixed to its text width plus 25 px, for example 100 px of text gives 125 px.
     * Any other editor without a label keeps its own size.
     */
    private ComponentPanel createLabeledFieldPane(String labelText, String controlName){
        int maxStringWidth = metrics.charWidth('W');
        maxStringWidth = maxStringWidth * 6 + 30;

        int rowHeight = metrics.getHeight() + 6;
        Dimension buttonDimension = new Dimension(maxStringWidth, rowHeight);

        ComponentPanel result = new ComponentPanel();
        result.setLayout(new BoxLayout(result, BoxLayout.X_AXIS));

        if (labelText != null){
            JLabel label = new JLabel(labelText);
            label.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

            result.add(Box.createHorizontalStrut(5));
            result.add(label);
            result.add(Box.createHorizontalStrut(10));
        }

        JComponent comp = preferences.getEditor(controlName);

        if (labelText != null){
            comp.setMinimumSize(buttonDimension);
            comp.setPreferredSize(buttonDimension);
            comp.setMaximumSize(buttonDimension);
        } else if (comp instanceof CVSCheckBox){
            int width = metrics.stringWidth(((CVSCheckBox)comp).getText());
            width += 25;
            Dimension cbDimension = new Dimension(width, rowHeight);
            comp.setPreferredSize(cbDimension);
            comp.setMinimumSize(cbDimension);
            comp.setMaximumSize(cbDimension);
            ((CVSCheckBox)comp).setFixedSize(cbDimension);
        }
        result.add(comp);
        result.add(Box.createHorizontalGlue());

        return result;
    }

    /**
     * Uses comboFld false, so glue pushes the editor to the right edge of the row.
     */
    private ComponentPanel createNamedPropertyPane(String name, String prop){
        return createLabeledField(name, prop, false);
    }

    /**
     * Label, 10 px gap, optional glue, then the editor. Combo boxes are sized by
     * computeComboWidth; every other editor gets the standard button size. The editor for `prop`
     * is expected to exist, because it is sized before the null check below.
     */
    private ComponentPanel createLabeledField(String name, String prop, boolean comboFld){
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        int maxStringWidth = metrics.charWidth('W');
        maxStringWidth = maxStringWidth * 6 + 30;

        int rowHeight = metrics.getHeight() + 6;
        Dimension buttonDimension = new Dimension(maxStringWidth, rowHeight);
        ComponentPanel result = new ComponentPanel();
        result.setLayout(new BoxLayout(result, BoxLayout.X_AXIS));

        JLabel label = new JLabel(name);
        label.setFont(font);

        // Only this label gets a tooltip, which shows its full text on hover.
        if (name.equals(Messages.getMessage("Properties", "Limit gaps in Bid/Ask"))){
            label.setToolTipText(name);
        }

        result.add(label);
        result.add(Box.createHorizontalStrut(10));

        // Without glue, a combo sits right after its label; with glue, the editor is pushed to the
        // right.
        if (!comboFld){
            result.add(Box.createHorizontalGlue());
        }

        JComponent comp = preferences.getEditor(prop);

        // Combo width follows its longest item, and height is the standard row height.
        if (comp instanceof JComboBox){
            comp.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
            int width = this.computeComboWidth((JComboBox)comp);
            Dimension d = new Dimension(width, rowHeight);
            comp.setMinimumSize(d);
            comp.setMaximumSize(d);
            comp.setPreferredSize(d);
            comp.setFont(font);
        } else{
            comp.setMinimumSize(buttonDimension);
            comp.setPreferredSize(buttonDimension);
            comp.setMaximumSize(buttonDimension);
            comp.setFont(font);
        }

        if (comp != null){
            result.add(comp);
        }

        return result;
    }

    /**
     * Label, gap, glue and editor, with the editor's enabled state set from `enabled`. A missing
     * editor is skipped. Errors are reported and the partly built row is returned.
     */
    private ComponentPanel createNamedPropertyPaneEnabled(String name, String prop, boolean enabled){
        int maxStringWidth = metrics.charWidth('W');
        maxStringWidth = maxStringWidth * 6 + 30;

        int rowHeight = metrics.getHeight() + 6;
        Dimension buttonDimension = new Dimension(maxStringWidth, rowHeight);

        ComponentPanel result = new ComponentPanel();
        result.setLayout(new BoxLayout(result, BoxLayout.X_AXIS));
        try{
            JLabel label = new JLabel(name);
            label.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
            result.add(label);
            result.add(Box.createHorizontalStrut(10));
            result.add(Box.createHorizontalGlue());

            JComponent comp = preferences.getEditor(prop);
            if (comp != null){
                comp.setEnabled(enabled);
                comp.setMinimumSize(buttonDimension);
                comp.setPreferredSize(buttonDimension);
                comp.setMaximumSize(buttonDimension);
                result.add(comp);
            }
        } catch(Throwable t){
            ErrorReporter.report(t, this.getClass(), "Failed to create named property pane");
        }

        return result;
    }

    /**
     * Starts at 100 px and raises the result to each item's text width plus 30, then adds 30. For
     * example, items 50 px and 120 px wide give max(100, 80, 150) = 150, and 180 is returned. An
     * empty combo gives 130. On any error it returns 100 without the final 30.
     */
    private int computeComboWidth(JComboBox combo){
        int result = 100;
        try{
            FontMetrics fm = combo.getFontMetrics(
                    FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
            int count = combo.getItemCount();
            for (int i = 0; i< count; ++i){
                int size = fm.stringWidth(String.valueOf(combo.getItemAt(i)));
                result = Math.max(result, size + 30);
            }
        } catch(Throwable t){
            ErrorReporter.report(t, this.getClass());
            return 100;
        }

        return result + 30;
    }

    /**
     * Each branch matches the action strings of one radio pair (or the three book-type buttons)
     * and stores the relevant selection under its preference key.
     */
    @Override
    public void actionPerformed(String actionString) {
        if (actionString.equals("Individual Fields") || actionString.equals("Grouped Fields")){
            // Either button of the pair ends here; storing individualFields' selection captures
            // the whole pair.
            preferences.setBoolean("Individual Access", individualFields.isSelected());
        } else if(actionString == "On The Left Side" || actionString == "On The Right Side"){
            // Stores true when the right-side button is selected.
            preferences.setBoolean("Mini Chart Left Sided", rightSide.isSelected());
        } else if (actionString == "Implied" || actionString == "Outright" || actionString == "Combined"){
            Property property = preferences.getSettings().getProperty("Displayed book type");
            // Writes the text of the selected book-type button into "Displayed book type" and logs
            // it. The ButtonGroup allows at most one selection.
            for (int i = 0; i < bookTypeButtons.size(); ++i){
                RadioButton b = (RadioButton)bookTypeButtons.elementAt(i);
                if (b.isSelected()){
                    property.setValue(b.getText());
                    ConsoleLogger.println(b.getText());
                }
            }
        } else if (actionString == "ON" || actionString == "OFF") {
            // Stores true when ON is selected, false when OFF is.
            preferences.getSettings().getProperty("Pause Movement Indicator").setValue(pauseOn.isSelected());
        } else if (actionString == "OPLM_ON" || actionString == "OPLM_OFF") {
            // Same as the pause row but for the order placement menu pair.
            preferences.getSettings().getProperty("Order Placement Menu").setValue(orderMenuOn.isSelected());
        } else if (actionString == "Buy Bid / Sell Ask" || actionString == "Buy Ask / Sell Bid") {
            preferences.setBoolean("Buy Bid / Sell Ask", buyBidSellAsk.isSelected());
        } else if (actionString == "DAY" || actionString == "GTC"){
             // Stores true when DAY is chosen and false for GTC.
             preferences.setBoolean("Override Lifetime Value", dayLifetime.isSelected());
        }
    }
}
