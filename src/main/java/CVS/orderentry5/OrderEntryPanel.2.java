package CVS.orderentry5;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.CollapsiblePanel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontScaleManager;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.buttons.ColoredButton;
import CVS.ComponentsV2.shapes.ColoredBorder;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.PriceEditor;
import CVS.i18n.Messages;
import CVS.accounts.combo.SpecialInstructionsField;
import CVS.r.order.MultiLegOrder;
import CVS.order.OrderFeature;
import CVS.order.TradeType;
import CVS.orderentry.AccountsComboBox;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderTicket;
import CVS.orderentry.OrderTypePane;
import CVS.orderentry.PathLabelPanel;
import CVS.clearing.firms.GiveUpManager;
import CVS.trading.orders.giveup.OrderItem;
import CVS.orderentry.grid.GridActionListener;
import CVS.orderentry.grid.GridDataModel;
import CVS.orderentry.grid.OrderGridPanel;
import CVS.orderentry.grid.OrdersGridUtil;
import CVS.orderentry.grid.SettingsVisitor;
import CVS.quickentry.QuickEntryField;
import CVS.quickentry.QuickEntrySource;
import CVS.order.session.GiveUpEditor;
import CVS.order.session.OrderSessionEditor;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

// Order entry panel: builds the account, quick entry, buy and sell, and button sections,
// and handles their layout and sizing.
public class OrderEntryPanel extends ComponentPanel implements QuickEntrySource, LegsSource, GridActionListener, SettingsVisitor, LegContainer, LegStateView {
    private PathLabelPanel originalPanel;
    private TitledBorder originalBorder;
    private boolean modified;
    private AccountsComboBox accountCombo;
    QuickEntryField quickEntryField;
    OrderTicket orderModel;
    private LegPanel firstBuyLeg;
    private LegPanel secondBuyLeg;
    private LegPanel firstSellLeg;
    private LegPanel secondSellLeg;
    private ComponentPanel orderSidesPanel;
    private ComponentPanel contractPanel;
    private ComponentPanel buyColumn;
    private ComponentPanel sellColumn;
    private OrderPreviewPanel previewPanel;
    private PreviewUpdater previewUpdater;
    ColoredButton submitButton;
    private ColoredButton resetButton;
    private ColoredButton cancelButton;
    private ColoredButton parkButton;
    private ColoredButton careButton;
    private ColoredButton addToGridButton;
    private ComponentPanel buttonPane;
    private JLabel limitLabel;
    PriceEditor limitField;
    OrderSessionEditor orderTypeModel;
    OrderTypePane orderTypeSelector;
    ObjectList legList;
    private TemplateManager templateManager;
    private OrderEntryAPI orderEntryApi;
    CollapsiblePanel templatesDrawer;
    private ComponentPanel buyFormTop;
    private ComponentPanel accountTopPanel;
    private ComponentPanel legsPanel;
    private JLabel[] bidLabels;
    private JLabel[] askLabels;
    private TransparentPanel[] legContainers;
    SpecialInstructionsField accountBinding;
    private JLabel quickEntryLabel;
    private AutoSizeLabel accountLabel;
    private JLabel durationLabel;
    private TitledBorder templatesBorder;
    private TemplatePanel templatePanel;
    private GiveUpEditor giveUpEditor;
    private FontScaleManager fontScaler;
    /**
     * Used for the opaque parts: the scroll viewports, the drawer and the bottom layer. The other
     * panels are transparent.
     */
    private Color background = Color.WHITE;
    private LayoutMode layoutMode = LayoutMode.SIDEBYSIDE;
    private TransparentPanel headerPanel;
    ContractHolder contractHolder;
    private boolean compactMode;
    AdditionalInfoPane infoPane;
    private JLayeredPane layeredPane;
    private OrderGridPanel orderGridPanel;
    private GridDataModel gridDataModel;
    private CloseAndMaxTabbedPane tabsControl;
    private AutoSizeLabel askHeader;
    private AutoSizeLabel bidHeader;
    BidAskChartManager chartManager;
    private ComponentPanel bottomLayer;
    private ComponentPanel centerPanel;
    private TransparentPanel topLayer;
    private TransparentPanel previewContainer;
    private ComponentPanel orderPanel;
    private OrderEntryContext context;
    private ExternalWindowResizer drawerListener;
    private boolean refreshPending;

    private void buildLayout() {
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        accountLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Account") + ":");
        accountLabel.setFont(font);
        
        accountCombo.setFont(font);
        // The row height is the font's line height plus 6 pixels of padding, so a 16-pixel line
        // gives 22-pixel rows.
        accountCombo.setRowHeight(FallbackFont.getMetrics(font).getHeight() + 6);
        
        fontScaler.addComponent(accountLabel);
        fontScaler.addComponent(accountCombo);
        
        initNameField();
        
        // Quick entry label and field
        quickEntryLabel = new JLabel(Messages.getMessage("OrderEntry", "Quick Entry") + ":");
        quickEntryLabel.setFont(font);
        fontScaler.addComponent(quickEntryLabel);
        fontScaler.addComponent(quickEntryField);
        
        buyFormTop = new TransparentPanel();
        buyFormTop.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        accountTopPanel = new TransparentPanel();
        accountTopPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        // ===== BUY SECTION =====
        JLabel buyLabel = new JLabel(Messages.getMessage("OrderEntry", "BUY"), SwingConstants.CENTER);
        buyLabel.setFont(FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD), 32F));
        buyLabel.setForeground(ThemeColors.STEEL_BLUE);
        fontScaler.addComponentWithOffset(buyLabel, 20, false);
        
        // Buy column content
        buyColumn = new TransparentPanel();
        buyColumn.setLayout(new BoxLayout(buyColumn, BoxLayout.Y_AXIS));
        buyColumn.add(Box.createVerticalStrut(10));
        buyColumn.add(firstBuyLeg);
        buyColumn.add(Box.createVerticalStrut(10));
        buyColumn.add(secondBuyLeg);
        buyColumn.add(Box.createVerticalStrut(30));
        
        // Buy section with border
        ComponentPanel buyLabelWrap = new TransparentPanel();
        buyLabelWrap.setLayout(new BorderLayout());
        buyLabelWrap.add(buyLabel, BorderLayout.CENTER);
        
        ComponentPanel buyBox = new TransparentPanel();
        buyBox.setBorder(new ColoredBorder(ThemeColors.STEEL_BLUE, 3, (byte) 15));
        buyBox.setLayout(new BoxLayout(buyBox, BoxLayout.Y_AXIS));
        buyBox.add(Box.createVerticalStrut(10));
        buyBox.add(buyLabelWrap);
        buyBox.add(Box.createVerticalStrut(10));
        
        // The leg columns never scroll vertically, so their full height is always laid out. A
        // horizontal bar appears only when a column is wider than its box.
        JScrollPane buyScroll = new JScrollPane(buyColumn, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        buyScroll.getViewport().setBackground(background);
        buyBox.add(buyScroll);
        buyBox.add(Box.createVerticalStrut(0));
        
        ComponentPanel buyRow = new TransparentPanel();
        buyRow.setLayout(new BoxLayout(buyRow, BoxLayout.X_AXIS));
        buyRow.add(buyBox);
        // The glue takes the row's spare width that the bordered box does not claim.
        buyRow.add(Box.createHorizontalGlue());
        
        // ===== SELL SECTION =====
        JLabel sellLabel = new JLabel(Messages.getMessage("OrderEntry", "SELL"), SwingConstants.CENTER);
        sellLabel.setFont(FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD), 32F));
        sellLabel.setForeground(ThemeColors.SOFT_RED);
        fontScaler.addComponentWithOffset(sellLabel, 20, false);
        
        // Sell column content
        sellColumn = new TransparentPanel();
        sellColumn.setLayout(new BoxLayout(sellColumn, BoxLayout.Y_AXIS));
        sellColumn.add(Box.createVerticalStrut(10));
        sellColumn.add(firstSellLeg);
        sellColumn.add(Box.createVerticalStrut(10));
        sellColumn.add(secondSellLeg);
        sellColumn.add(Box.createVerticalStrut(30));
        
        // Sell section with border
        ComponentPanel sellLabelWrap = new TransparentPanel();
        sellLabelWrap.setLayout(new BorderLayout());
        sellLabelWrap.add(sellLabel, BorderLayout.CENTER);
        
        ComponentPanel sellBox = new TransparentPanel();
        sellBox.setBorder(new ColoredBorder(ThemeColors.SOFT_RED, 3, (byte) 15));
        sellBox.setLayout(new BoxLayout(sellBox, BoxLayout.Y_AXIS));
        sellBox.add(Box.createVerticalStrut(10));
        sellBox.add(sellLabelWrap);
        sellBox.add(Box.createVerticalStrut(10));
        
        JScrollPane sellScroll = new JScrollPane(sellColumn, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        sellScroll.getViewport().setBackground(background);
        sellBox.add(sellScroll);
        sellBox.add(Box.createVerticalStrut(0));
        
        ComponentPanel sellRow = new TransparentPanel();
        sellRow.setLayout(new BoxLayout(sellRow, BoxLayout.X_AXIS));
        sellRow.add(sellBox);
        sellRow.add(Box.createHorizontalGlue());
        
        // Combine Buy and Sell side by side
        orderSidesPanel = new TransparentPanel();
        // A 1 x 2 grid gives the buy and sell sides equal widths with a 10-pixel gap.
        orderSidesPanel.setLayout(new GridLayout(1, 2, 10, 10));
        orderSidesPanel.add(buyRow);
        orderSidesPanel.add(sellRow);
        orderSidesPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        // Hidden contract panel
        contractPanel = new TransparentPanel();
        contractPanel.setVisible(false);
        
        orderPanel = buildOrderPanel(orderTypeModel, durationLabel, orderTypeSelector, limitLabel, limitField, font, fontScaler, contractHolder);
        
        originalPanel = new PathLabelPanel();
        originalPanel.setVisible(false);
        originalBorder = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry", "Original"));
        originalBorder.setTitleFont(font);
        resetButton.setCaption(Messages.getMessage("OrderEntry", "Reset"));
        resetButton.setFont(FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD), 22F));
        resetButton.setButtonSize(200, 60);
        resetButton.setColors(ThemeColors.ON_ACCENT_TEXT, ThemeColors.FOREGROUND_BLACK);
        fontScaler.addComponentWithOffset(resetButton, 10, true);
        parkButton.setCaption(Messages.getMessage("OrderEntry", "park_order"));
        parkButton.setFont(FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD), 22F));
        parkButton.setButtonSize(200, 60);
        parkButton.setColors(ThemeColors.ON_ACCENT_TEXT, ThemeColors.FOREGROUND_BLACK);
        fontScaler.addComponentWithOffset(parkButton, 10, true);
        careButton.setCaption(Messages.getMessage("OrderEntry", "id_care_order"));
        careButton.setFont(FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD), 22F));
        careButton.setButtonSize(200, 60);
        careButton.setColors(ThemeColors.ON_ACCENT_TEXT, ThemeColors.FOREGROUND_BLACK);
        fontScaler.addComponentWithOffset(careButton, 10, true);
        // Submit keeps the caption it already has. Only its font, size and colors are set here,
        // matching the other buttons.
        submitButton.setFont(FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD), 22F));
        submitButton.setButtonSize(200, 60);
        submitButton.setColors(ThemeColors.ON_ACCENT_TEXT, ThemeColors.FOREGROUND_BLACK);
        fontScaler.addComponentWithOffset(submitButton, 10, true);
        cancelButton.setCaption(Messages.getMessage("OrderEntry", "Cancel"));
        cancelButton.setFont(FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD), 22F));
        cancelButton.setButtonSize(200, 60);
        cancelButton.setColors(ThemeColors.ON_ACCENT_TEXT, ThemeColors.FOREGROUND_BLACK);
        fontScaler.addComponentWithOffset(cancelButton, 10, true);
        addToGridButton.setCaption(Messages.getMessage("OrderEntry", "Add To Grid"));
        addToGridButton.setFont(FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD), 22F));
        addToGridButton.setButtonSize(200, 60);
        addToGridButton.setColors(ThemeColors.ON_ACCENT_TEXT, ThemeColors.FOREGROUND_BLACK);
        fontScaler.addComponentWithOffset(addToGridButton, 10, true);
        
        accountBinding.setFont(font);
        fontScaler.addComponent(accountBinding);
        
        // Create the price grid
        legsPanel = createPriceGrid(bidLabels, askLabels, font, fontScaler);
        
        initDisclaimerPanel();
        // The summary is visible only for the ENLT session type.
        setSummaryVisible(orderTypeModel.getSessionType() == TradeType.ENLT);
        
        infoPane = new AdditionalInfoPane(context);
        previewPanel = new OrderPreviewPanel(this);
        previewContainer = new TransparentPanel();
        previewContainer.setLayout(new BorderLayout());
        previewContainer.add(previewPanel, BorderLayout.CENTER);
        previewUpdater = new PreviewUpdater(previewPanel, orderTypeSelector, limitField, legList.getView());
        giveUpEditor = new GiveUpEditor("Give-up Editor", false);
        Contract contract = orderModel.getSessionManager().getOrder().getCurrentLegSecurity();
        // The give-up editor is shown only when give-ups are enabled globally and the API allows
        // them for the current leg's contract and the active account.
        boolean showGiveUp = GiveUpManager.getInstance().isGiveUpEnabled() && orderEntryApi.isGiveUpAllowed(contract, getActiveAccount());
        if (showGiveUp) {
            // The account label gets the larger of its text width and giveUpWidth. For example, 60
            // px of text and a getGiveUpMode of 120 give a fixed width of 105.
            int giveUpWidth = giveUpEditor.getGiveUpMode() - 15;
            int labelWidth = FallbackFont.getMetrics(accountLabel.getFont())
                    .stringWidth(accountLabel.getText());
            accountLabel.setFixedWidth(Math.max(labelWidth, giveUpWidth));
            giveUpEditor.setVisible(true);
            // An automatic selection is made first. It is replaced only when the order already
            // carries the GIVE_UP feature and a matching item is found by external ref, staging id
            // and leg security. If no item matches, the automatic selection stays.
            giveUpEditor.autoSelectGiveUp();
            MultiLegOrder ticket = orderModel.getSessionManager().getOrder();
            if (ticket.hasFeature(OrderFeature.GIVE_UP)) {
                OrderItem giveUpItem = GiveUpManager.getInstance().findItem(ticket.getExternalRef(), ticket.getStagingId(), ticket.getCurrentLegSecurity());
                if (giveUpItem != null) {
                    giveUpEditor.selectGiveUp();
                    giveUpEditor.setCounterpart(giveUpItem);
                }
            }
        } else {
            giveUpEditor.setVisible(false);
        }
        infoPane = new AdditionalInfoPane(context);
        infoPane.setBorder(BorderFactory.createEmptyBorder(0, 5, 10, 5));
        
        centerPanel = new TransparentPanel();
        
        // This relies on centerPanel, legsPanel, previewContainer, giveUpEditor, infoPane and
        // headerPanel being built above, since it fills centerPanel from them.
        rebuildFormPanel(layoutMode != LayoutMode.SIDEBYSIDE);
        templatePanel = templateManager.getTemplatePanel();
        templatesBorder = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry", "Templates"));
        templatesBorder.setTitleFont(font);
        templatePanel.setBorder(templatesBorder);
        ComponentPanel tabsHolder = new ComponentPanel();
        tabsHolder.setLayout(new BoxLayout(tabsHolder, BoxLayout.Y_AXIS));
        tabsControl = new CloseAndMaxTabbedPane(true, 1);
        tabsControl.setScrollButtonsVisible(false);
        tabsControl.addPage("Template", templatePanel);
        // The grid tab and the add-to-grid button appear only when the order grid is available.
        // Otherwise orderGridPanel stays null, and the button's visibility is left as it was.
        if (OrdersGridUtil.isAvailable()) {
            addToGridButton.setVisible(true);
            orderGridPanel = new OrderGridPanel(fontScaler, gridDataModel);
            orderGridPanel.addGridListener(this);
            tabsControl.addPage("Order Grid", orderGridPanel);
        }
        tabsHolder.add(tabsControl);
        templatesDrawer = new CollapsiblePanel(tabsHolder, (byte) 0);
        templatesDrawer.setBackground(background);
        templatesDrawer.setBorder(BorderFactory.createBevelBorder(0));
        // The drawer starts collapsed, so assureWindowDimension leaves out its preferred height
        // from the start.
        templatesDrawer.setExpanded(false);
        drawerListener = new ExternalWindowResizer(this);
        templatesDrawer.addActionListener(drawerListener);
        templatesDrawer.setExpandedTooltip(Messages.getMessage("OrderEntry", "Hide Order Entry Templates"));
        templatesDrawer.setCollapsedTooltip(Messages.getMessage("OrderEntry", "Show Order Entry Templates"));
        ComponentPanel topBar = wrapCentered(buttonPane);
        topBar.setBorder(new EmptyBorder(10, 0, 0, 0));
        // Bottom layer: the button row above the collapsible templates
        bottomLayer = new ComponentPanel();
        bottomLayer.setLayout(new BorderLayout(5, 5));
        bottomLayer.setBackground(background);
        bottomLayer.add(topBar, BorderLayout.NORTH);
        bottomLayer.add(templatesDrawer, BorderLayout.SOUTH);
        
        topLayer = new TransparentPanel();
        topLayer.setLayout(new GridBagLayout());
        
        // Main content in the top layer
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.insets = new java.awt.Insets(0, 0, 0, 0);
        topLayer.add(centerPanel, c);
        
        // Stack the top and bottom layer
        layeredPane = new JLayeredPane();
        // JLayeredPane reads the layer property when a component is added, so setLayer must come
        // before add. bottomLayer sits in the higher layer and paints above topLayer where they
        // overlap.
        layeredPane.setLayer(topLayer, 0);
        layeredPane.setLayer(bottomLayer, 1);
        layeredPane.setLayout(new BorderLayout(5,5));
        layeredPane.add(topLayer,BorderLayout.NORTH);
        layeredPane.add(bottomLayer, BorderLayout.SOUTH);
        setLayout(new BorderLayout());
        add(layeredPane, BorderLayout.CENTER);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // This must run last, after both layers and the drawer exist, because it reads their
        // preferred sizes.
        assureWindowDimension();
    }
    
    /**
     * Rebuilds the form column for the given layout mode
     */
    private void rebuildFormPanel(boolean isSideBySide) {
        // The method can run many times, so the previous children are cleared before the column is
        // refilled in a fixed top-to-bottom order.
        centerPanel.removeAll();
        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
        centerPanel.add(Box.createVerticalStrut(0));
        centerPanel.add(buyFormTop);
        centerPanel.add(Box.createVerticalStrut(5));
        centerPanel.add(accountTopPanel);
        centerPanel.add(Box.createVerticalStrut(5));
        centerPanel.add(giveUpEditor);
        centerPanel.add(Box.createVerticalStrut(5));
        centerPanel.add(orderSidesPanel);
        centerPanel.add(contractPanel);
        centerPanel.add(Box.createVerticalStrut(10));
        centerPanel.add(orderPanel);
        centerPanel.add(Box.createVerticalStrut(10));
        centerPanel.add(headerPanel);
        centerPanel.add(Box.createVerticalStrut(10));
        centerPanel.add(infoPane);
        centerPanel.add(Box.createVerticalGlue());
        centerPanel.add(Box.createVerticalStrut(10));
        
        // In top-bottom mode the limit row and the preview stay in this column. In side-by-side
        // mode refreshLayout places the price grid and the preview in topLayer instead.
        if (!isSideBySide) {
            // Top-Bottom mode: everything vertical
            centerPanel.add(createLimitRow());
            centerPanel.add(Box.createVerticalStrut(30));
            centerPanel.add(previewContainer);
            centerPanel.add(Box.createVerticalStrut(10));
            centerPanel.add(Box.createVerticalGlue());
        } else {
            // SideBySide mode: only the account row stays in the form column
            TransparentPanel accountRow = new TransparentPanel();
            accountRow.setLayout(new BoxLayout(accountRow, BoxLayout.X_AXIS));
            accountRow.add(accountBinding);
            accountRow.setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 0));
            centerPanel.add(accountRow);
            centerPanel.add(Box.createVerticalGlue());
        }
        
        // Revalidate and repaint are both needed after the children change, or the old arrangement
        // stays on screen.
        centerPanel.revalidate();
        centerPanel.repaint();
    }
    
    /**
     * Refreshes the layout when switching modes
     */
    final void refreshLayout() {
        // Swing components may only be changed on the event thread, so a call from any other
        // thread hands the work to a RefreshLayoutTask and returns without touching the layout.
        if (!ThreadSupport.isOnEventThread()) {
            ThreadSupport.invokeNowOrLater(new RefreshLayoutTask(this));
            return;
        }
        // legsPanel, previewContainer and accountBinding move between centerPanel and topLayer
        // depending on the mode. Container.add detaches a component from its previous parent, so
        // each rebuild can reuse the same instances.
        topLayer.removeAll();
        // Side-by-side applies only when a chart manager exists and currently has a chart;
        // otherwise the form falls back to the top-bottom arrangement and the chart is not added.
        boolean isSideBySide = chartManager != null && chartManager.getChart() != null;
        rebuildFormPanel(isSideBySide);
        // GridBagLayout copies the constraints on each add, so this one object is changed between
        // adds. Any field not reset carries over to the next component.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        // Weights of 1.0 give the form column all spare space, while the chart column keeps its
        // preferred width with weights of 0.
        topLayer.add(centerPanel, gbc);
        
        if (isSideBySide) {
            // Chart to the right of the form
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.fill = GridBagConstraints.VERTICAL;
            gbc.weighty = 0.0;
            gbc.weightx = 0.0;
            gbc.insets.right = 40;
            gbc.insets.left = 5;
            topLayer.add(chartManager.getChart(), gbc);
            // Price grid below the chart
            gbc.gridx = 1;
            gbc.gridy = 1;
            // Reset the side insets set for the chart, so the price grid lines up flush under it.
            // The anchor and the zero weights carry over from the chart.
            gbc.insets.right = 0;
            gbc.insets.left = 0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            topLayer.add(legsPanel, gbc);
            // Order preview spans both columns at the bottom
            gbc.gridx = 0;
            gbc.gridy = 2;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            // gridwidth 2 makes the preview span the form column and the chart column.
            // insets.bottom only affects this last add.
            gbc.gridwidth = 2;
            gbc.insets.bottom = 30;
            topLayer.add(previewContainer, gbc);
        }
        topLayer.revalidate();
        topLayer.repaint();
    }
    
    /**
     * Creates the row with the account field and the price grid
     */
    private ComponentPanel createLimitRow() {
        ComponentPanel limitRow = new TransparentPanel();
        limitRow.setBorder(new EmptyBorder(0, 5, 0, 5));
        limitRow.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // Add accountBinding in first column
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        // Both columns carry a weight of 0.5, so the account field and the price grid split spare
        // width evenly.
        gbc.weightx = 0.5;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new java.awt.Insets(5, 0, 5, 5);
        limitRow.add(accountBinding, gbc);
        // Add the legs panel in the second column
        gbc.gridx = 1;
        // Only the left inset changes for the second column. Top, bottom and right stay at 5,
        // because GridBagLayout copied the earlier constraints on add.
        gbc.insets.left = 10;
        gbc.weightx = 0.5;
        gbc.anchor = GridBagConstraints.CENTER;
        limitRow.add(legsPanel, gbc);

        return limitRow;
    }
    
    // Sizes the layered pane to the wider layer and leaves out the collapsed templates drawer
    void assureWindowDimension() {
        try {
            // check to see if the main form is wider than the button row.
            Dimension topSize = topLayer.getPreferredSize();
            Dimension bottomSize = bottomLayer.getPreferredSize();
            int width = Math.max(topSize.width, bottomSize.width);
            // The height starts from this panel's own preferred height, which is the layered
            // pane's current preferred height plus 50. For example, 700 + 50 = 750, and a
            // collapsed drawer with a preferred height of 120 then gives 630.
            int height = getPreferredSize().height;
            if (false == templatesDrawer.isExpanded()) {
                Dimension drawerSize = templatesDrawer.getPreferredSize();
                height = getPreferredSize().height - drawerSize.height;
            }
            Dimension size = new Dimension(width, height);

            layeredPane.setPreferredSize(size);
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "ModernPreviewContent.assureWindowDimension()");
        }
    }

    @Override
    public Dimension getPreferredSize() {
        // Before buildLayout assigns layeredPane, a fixed 1180 x 650 is returned. After that, the
        // layered pane's width is used and 50 pixels are added to its height.
        if (layeredPane == null) {
            return new Dimension(1180, 650);
        }
        int width = layeredPane.getPreferredSize().width;
        int height = layeredPane.getPreferredSize().height + 50;
        return new Dimension(width, height);
    }

    /**
     * Creates a 3-column price grid layout with bid/ask headers
     */
    private ComponentPanel createPriceGrid(JLabel[] bidLabels, JLabel[] askLabels, Font font, FontScaleManager mgr) {
        ComponentPanel panel = new TransparentPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        
        // Headers first
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 0.5;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new java.awt.Insets(20, 0, 0, 0);
        panel.add(bidHeader, c);
        c.gridx = 2;
        c.weightx = 0.5;
        panel.add(askHeader, c);

        // Add the price GUI controls
        int gridY = c.gridy;
        // Row i takes bidLabels[i], askLabels[i] and legContainers[i], so askLabels and
        // legContainers must be at least as long as bidLabels. An empty bidLabels leaves only the
        // header row.
        for (int i = 0; i < bidLabels.length; i++) {
            gridY++;
            c.gridx = 0;
            c.gridy = gridY;
            c.weightx = 1.0;
            // The same constraints object is reused, so the header's 20-pixel top inset is
            // narrowed to 5 for every price row.
            c.insets.top = 5;
            c.insets.bottom = 5;
            panel.add(bidLabels[i], c);
            c.gridx = 1;
            panel.add(askLabels[i], c);
            c.gridx = 2;
            panel.add(legContainers[i], c);
        }

        return panel;
    }
}
