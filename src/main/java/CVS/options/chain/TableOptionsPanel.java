/*
 * Builds the Swing settings panel for the options chain table. It holds colour rows for odd and
 * even price rows, highlight, strikes and table grid, plus alignment groups, option-type and
 * tab-order choices, mirror and volume checkboxes, and the scroll-button layout. The constructor
 * prepares a few components and then calls initComponents, which nests the panels, preselects
 * buttons from the current settings and attaches the shared listener. saveOption(key) writes the
 * selection of the group named by key back to context, the general "Load All Option Types"
 * property or the options store. destroy detaches the listeners and disposes the components, so it
 * needs the fields that initComponents sets.
 */
package CVS.options.chain;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.font.FontEditor;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.GeneralSettings;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.ui.options.ExpiryOrder;
import CVS.ui.options.TradingSizeSettingsPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

class TableOptionsPanel extends ComponentPanel {
    /**
     * Taken from the general settings rather than the options settings. Its Boolean value is true
     * when all option types load, so the two option-type buttons show it inverted.
     */
    private final Property loadAllOption;
    /**
     * Most property lookups go through context, and saveOption writes there. config supplies the
     * tabs order shown at start and the strike colour properties that are disabled during setup.
     */
    private final OptionsSettings context;
    private final OptionsSettings config;
    /**
     * One listener is shared by the radio buttons; it is attached in initComponents and
     * createUnderlyingPanel and detached in destroy, so a button added later needs both steps.
     */
    private final StringActionListener settings;
    /**
     * Built from the context options store. It sits in the top-left cell of the bottom grid and is
     * destroyed with the panel.
     */
    private final TradingSizeSettingsPanel priceSection;
    /**
     * The first constructor argument is the key that reaches saveOption and the second is the
     * shown text; the Off button shows "OFF", while the On button shows empty text and has the
     * colour editor placed right after it.
     */
    private final RadioButton offUnderlyingBg;
    private final RadioButton onUnderlyingBg;
    /**
     * Font editor from FontUtils for the options view helper, stacked under the highlight group.
     */
    private FontEditor extraSection;
    /**
     * These buttons are created in initComponents or createLayoutPanel rather than the
     * constructor; destroy and saveOption expect them to be set.
     */
    private RadioButton strikesLeftButton;
    private RadioButton strikesCenterButton;
    private RadioButton strikesRightButton;
    private RadioButton pricesLeftButton;
    private RadioButton pricesCenterButton;
    private RadioButton pricesRightButton;
    private JCheckBox mirrorCheckBox;
    /**
     * Stays null when context has no volume property; getVolumeCheckBox then returns null.
     */
    private JCheckBox volumeCheckBox;
    private RadioButton loadAllButton;
    private RadioButton allButton;
    private RadioButton defaultTabsButton;
    private RadioButton byDteButton;
    private RadioButton lineLayoutButton;
    private RadioButton squareLayoutButton;

    /**
     * The final fields must be assigned before initComponents runs, because it reads context,
     * config, settings and the underlying-price buttons.
     */
    TableOptionsPanel(OptionsSettings context, OptionsSettings config, StringActionListener settings) {
        this.loadAllOption = GeneralSettings.getInstance().getProperties().getProperty("Load All Option Types");
        this.context = context;
        this.config = config;
        this.settings = settings;
        this.priceSection = new TradingSizeSettingsPanel(context.getOptionsStore());
        this.offUnderlyingBg = new RadioButton("off underlying price bg", "OFF");
        this.onUnderlyingBg = new RadioButton("on underlying price bg", "");
        this.extraSection = FontUtils.createEditor(context.getOptionsStore().getViewHelper(), true);
        this.initComponents();
    }

    @Override
    public void destroy() {
        // Returns without detaching anything when canClose() reports true. Otherwise listeners are
        // removed first, then the components are disposed, then the superclass runs.
        if (this.canClose()) {
            return;
        }
        this.byDteButton.removeActionListener(this.settings);
        this.defaultTabsButton.removeActionListener(this.settings);
        this.allButton.removeActionListener(this.settings);
        this.loadAllButton.removeActionListener(this.settings);
        this.pricesRightButton.removeActionListener(this.settings);
        this.pricesCenterButton.removeActionListener(this.settings);
        this.pricesLeftButton.removeActionListener(this.settings);
        this.strikesRightButton.removeActionListener(this.settings);
        this.strikesCenterButton.removeActionListener(this.settings);
        this.strikesLeftButton.removeActionListener(this.settings);
        this.lineLayoutButton.removeActionListener(this.settings);
        this.squareLayoutButton.removeActionListener(this.settings);
        this.offUnderlyingBg.removeActionListener(this.settings);
        this.onUnderlyingBg.removeActionListener(this.settings);
        this.priceSection.destroy();
        this.strikesCenterButton.dispose();
        this.strikesLeftButton.dispose();
        this.strikesRightButton.dispose();
        this.pricesLeftButton.dispose();
        this.pricesCenterButton.dispose();
        this.pricesRightButton.dispose();
        this.lineLayoutButton.dispose();
        this.squareLayoutButton.dispose();
        this.allButton.dispose();
        this.loadAllButton.dispose();
        this.byDteButton.dispose();
        this.offUnderlyingBg.dispose();
        this.onUnderlyingBg.dispose();
        this.extraSection.destroy();
        super.destroy();
    }

    /**
     * Lays out, top to bottom: odd and even colour groups side by side, then strikes and table
     * beside highlight and fonts, then alignment beside option type and tabs order. A two-by-two
     * grid of trading size, mirror, volume and scroll layout comes last. Selections are applied
     * and listeners attached only after every button exists.
     */
    private void initComponents() {
        Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics fm = FallbackFont.getMetrics(f);
        // Row height has a 20-pixel floor: a 12-pixel font height gives max(20, 18) = 20, and a
        // 16-pixel one gives 22.
        int height = Math.max(20, fm.getHeight() + 6);
        ComponentPanel oddP = new ComponentPanel();
        TitledBorder oddPBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Prices Odd Rows Colors"));
        oddPBorder.setTitleFont(f);
        oddP.setBorder(oddPBorder);
        oddP.setLayout(new BoxLayout(oddP, BoxLayout.Y_AXIS));
        // Each colour group alternates 3-pixel struts with option rows and ends with a 2-pixel
        // strut.
        oddP.add(Box.createVerticalStrut(3));
        oddP.add(this.createOptionRow("Background", "Odd_Background"));
        oddP.add(Box.createVerticalStrut(3));
        oddP.add(this.createOptionRow("Foreground", "Odd_Text"));
        oddP.add(Box.createVerticalStrut(3));
        oddP.add(this.createOptionRow("NC positive", "Odd_NC_Positive"));
        oddP.add(Box.createVerticalStrut(3));
        oddP.add(this.createOptionRow("NC negative", "Odd_NC_Negative"));
        oddP.add(Box.createVerticalStrut(2));
        ComponentPanel evenP = new ComponentPanel();
        TitledBorder evenPBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Prices Even Rows Colors"));
        evenPBorder.setTitleFont(f);
        evenP.setBorder(evenPBorder);
        evenP.setLayout(new BoxLayout(evenP, BoxLayout.Y_AXIS));
        evenP.add(Box.createVerticalStrut(3));
        evenP.add(this.createOptionRow("Background", "Even_Background"));
        evenP.add(Box.createVerticalStrut(3));
        evenP.add(this.createOptionRow("Foreground", "Even_Text"));
        evenP.add(Box.createVerticalStrut(3));
        evenP.add(this.createOptionRow("NC positive", "Even_NC_Positive"));
        evenP.add(Box.createVerticalStrut(3));
        evenP.add(this.createOptionRow("NC negative", "Even_NC_Negative"));
        evenP.add(Box.createVerticalStrut(2));
        ComponentPanel highlightP = new ComponentPanel();
        TitledBorder highlightPBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Highlight colors"));
        highlightPBorder.setTitleFont(f);
        highlightP.setBorder(highlightPBorder);
        highlightP.setLayout(new BoxLayout(highlightP, BoxLayout.Y_AXIS));
        highlightP.add(Box.createVerticalStrut(3));
        // These labels pass through Messages here; createOptionRow sets them verbatim on a
        // checkbox and looks them up again for any other component.
        highlightP.add(this.createOptionRow(Messages.getMessage("Properties", "Enabled"), "Enable_Highlight"));
        highlightP.add(Box.createVerticalStrut(3));
        highlightP.add(this.createOptionRow(Messages.getMessage("Properties", "Background"), "Highlight_Background"));
        highlightP.add(Box.createVerticalStrut(3));
        highlightP.add(this.createOptionRow(Messages.getMessage("Properties", "Foreground"), "Highlight_Text"));
        highlightP.add(Box.createVerticalStrut(2));
        ComponentPanel alignmentP = new ComponentPanel();
        TitledBorder alignmentPBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Alignment"));
        alignmentPBorder.setTitleFont(f);
        alignmentP.setBorder(alignmentPBorder);
        // Two rows of four cells: a caption followed by Left, Center and Right, first for strikes,
        // then for prices.
        alignmentP.setLayout(new GridLayout(2, 4));
        JLabel strikesAlignL = new JLabel(Messages.getMessage("Properties", "Strikes") + ":");
        strikesAlignL.setFont(f);
        ButtonGroup strikesAlignGroup = new ButtonGroup();
        // Strike and price buttons share the keys Left, Center and Right, so saveOption checks
        // both groups for any of these keys.
        this.strikesLeftButton = new RadioButton("Left", Messages.getMessage("Properties", "Left"));
        this.strikesLeftButton.setFont(f);
        strikesAlignGroup.add(this.strikesLeftButton);
        this.strikesCenterButton = new RadioButton("Center", Messages.getMessage("Properties", "Center"));
        this.strikesCenterButton.setFont(f);
        strikesAlignGroup.add(this.strikesCenterButton);
        this.strikesRightButton = new RadioButton("Right", Messages.getMessage("Properties", "Right"));
        this.strikesRightButton.setFont(f);
        strikesAlignGroup.add(this.strikesRightButton);
        alignmentP.add(strikesAlignL);
        alignmentP.add(this.strikesLeftButton);
        alignmentP.add(this.strikesCenterButton);
        alignmentP.add(this.strikesRightButton);
        JLabel pricesAlignL = new JLabel(Messages.getMessage("Properties", "Prices") + ":");
        pricesAlignL.setFont(f);
        ButtonGroup pricesAlignGroup = new ButtonGroup();
        this.pricesLeftButton = new RadioButton("Left", Messages.getMessage("Properties", "Left"));
        this.pricesLeftButton.setFont(f);
        pricesAlignGroup.add(this.pricesLeftButton);
        this.pricesCenterButton = new RadioButton("Center", Messages.getMessage("Properties", "Center"));
        this.pricesCenterButton.setFont(f);
        pricesAlignGroup.add(this.pricesCenterButton);
        this.pricesRightButton = new RadioButton("Right", Messages.getMessage("Properties", "Right"));
        this.pricesRightButton.setFont(f);
        pricesAlignGroup.add(this.pricesRightButton);
        alignmentP.add(pricesAlignL);
        alignmentP.add(this.pricesLeftButton);
        alignmentP.add(this.pricesCenterButton);
        alignmentP.add(this.pricesRightButton);
        // The mirror checkbox is the property's own component and gets no listener from this
        // panel; isMirrorEnabled reads its state directly. Its text is replaced with a localized
        // label.
        this.mirrorCheckBox = (JCheckBox)this.context.getProperty("Mirror Columns Calls and Puts").getOrCreateComponent();
        this.mirrorCheckBox.setFont(f);
        this.mirrorCheckBox.setText(Messages.getMessage("Properties", "Mirror columns for Calls and Puts"));
        Property showVolumeProp = this.context.getProperty("Show Volume and Open Interest Columns");
        if (showVolumeProp != null) {
            this.volumeCheckBox = (JCheckBox)showVolumeProp.getOrCreateComponent();
            this.volumeCheckBox.setFont(f);
            this.volumeCheckBox.setText(Messages.getMessage("Properties", "Show Volume and Open Interest Columns"));
            // Both checkboxes get the volume text width plus 30 pixels, so they share one fixed
            // size in the bottom grid. For example, text 220 pixels wide at height 20 gives 250 by
            // 20. Without the volume property, the mirror checkbox keeps its default size.
            Dimension d = new Dimension(fm.stringWidth(this.volumeCheckBox.getText()) + 30, height);
            this.volumeCheckBox.setMinimumSize(d);
            this.volumeCheckBox.setPreferredSize(d);
            this.volumeCheckBox.setMaximumSize(d);
            this.mirrorCheckBox.setMinimumSize(d);
            this.mirrorCheckBox.setPreferredSize(d);
            this.mirrorCheckBox.setMaximumSize(d);
        }
        JPanel additionalPanel = new JPanel();
        additionalPanel.setLayout(new BoxLayout(additionalPanel, BoxLayout.X_AXIS));
        JPanel generalPanel = new JPanel();
        JPanel typePanel = new JPanel();
        generalPanel.setLayout(new GridLayout(2, 1, 1, 1));
        typePanel.setLayout(new BoxLayout(typePanel, BoxLayout.X_AXIS));
        JLabel text = new JLabel(Messages.getMessage("General", "When None Specified Use"));
        text.setFont(f);
        TitledBorder generalPanelBorder = BorderFactory.createTitledBorder(Messages.getMessage("General", "Option Type"));
        generalPanelBorder.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        generalPanel.setBorder(generalPanelBorder);
        ButtonGroup group = new ButtonGroup();
        this.loadAllButton = new RadioButton("Load All Option Types", Messages.getMessage("General", "Default"));
        this.loadAllButton.setFont(f);
        // The Default button means not all types, so it is selected when the property is false and
        // All is selected when it is true.
        this.loadAllButton.setSelected(!((Boolean)this.loadAllOption.getValue()).booleanValue());
        this.allButton = new RadioButton("All", Messages.getMessage("General", "All"));
        this.allButton.setFont(f);
        this.allButton.setSelected(((Boolean)this.loadAllOption.getValue()).booleanValue());
        group.add(this.loadAllButton);
        group.add(this.allButton);
        typePanel.add(this.loadAllButton);
        typePanel.add(this.allButton);
        generalPanel.add(text);
        generalPanel.add(typePanel);
        ButtonGroup byDteGroup = new ButtonGroup();
        JPanel expirationListPanel = new JPanel();
        expirationListPanel.setLayout(new BoxLayout(expirationListPanel, BoxLayout.Y_AXIS));
        TitledBorder expirationListPanelBorder = BorderFactory.createTitledBorder(Messages.getMessage("General", "Tabs Order"));
        expirationListPanelBorder.setTitleFont(f);
        expirationListPanel.setBorder(expirationListPanelBorder);
        this.defaultTabsButton = new RadioButton("Advanced Options Tabs Order", Messages.getMessage("General", "Default"));
        this.defaultTabsButton.setFont(f);
        // The tabs order is read from config's store; a value that is neither DEFAULT nor BY_DTE
        // leaves both buttons unselected.
        this.defaultTabsButton.setSelected(this.config.getOptionsStore().getAdvancedTabsOrder() == ExpiryOrder.DEFAULT);
        this.byDteButton = new RadioButton("DTE", Messages.getMessage("General", "By DTE"));
        this.byDteButton.setFont(f);
        this.byDteButton.setText(Messages.getMessage("General", "By DTE"));
        this.byDteButton.setSelected(this.config.getOptionsStore().getAdvancedTabsOrder() == ExpiryOrder.BY_DTE);
        byDteGroup.add(this.defaultTabsButton);
        byDteGroup.add(this.byDteButton);
        expirationListPanel.add(this.defaultTabsButton);
        expirationListPanel.add(this.byDteButton);
        expirationListPanel.add(Box.createGlue());
        additionalPanel.add(generalPanel);
        additionalPanel.add(expirationListPanel);
        // Creating the strikes panel also builds the underlying-price row, which attaches the
        // listener to the two underlying buttons; that is why they are absent from the listener
        // block below.
        ComponentPanel strikesP = this.createStrikesPanel();
        TitledBorder tableBorder = new TitledBorder(Messages.getMessage("Properties", "Table"));
        tableBorder.setTitleFont(f);
        ComponentPanel tableP = new ComponentPanel();
        tableP.setBorder(tableBorder);
        tableP.setLayout(new BoxLayout(tableP, BoxLayout.Y_AXIS));
        tableP.add(this.createOptionRow(Messages.getMessage("Properties", "Grid"), "Table Grid Color"));
        tableP.add(Box.createVerticalStrut(3));
        tableP.add(this.createOptionRow(Messages.getMessage("Properties", "id_insets"), "Row Insets"));
        tableP.add(Box.createVerticalStrut(2));
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        JPanel quotePanelPanel = new JPanel();
        quotePanelPanel.setLayout(new GridLayout(1, 2));
        quotePanelPanel.add(oddP);
        quotePanelPanel.add(evenP);
        JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayout(2, 1));
        panel2.add(strikesP);
        panel2.add(tableP);
        JPanel panel3 = new JPanel();
        panel3.setLayout(new BoxLayout(panel3, BoxLayout.PAGE_AXIS));
        panel3.add(highlightP);
        panel3.add(this.extraSection);
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new GridLayout(1, 2));
        topPanel.add(panel2);
        topPanel.add(panel3);
        JPanel panel4 = new JPanel();
        panel4.setLayout(new GridLayout(1, 2));
        panel4.add(alignmentP);
        panel4.add(additionalPanel);
        JPanel panel5 = new JPanel();
        panel5.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.WEST;
        c.gridheight = 1;
        c.gridx = 0;
        c.gridy = 0;
        // Cells are placed by gridx and gridy on a reused constraints object, each anchored west
        // with equal horizontal weight.
        panel5.add(this.priceSection, c);
        c.gridx = 1;
        c.gridy = 0;
        panel5.add(this.mirrorCheckBox, c);
        c.gridx = 0;
        c.gridy = 1;
        // Without a volume checkbox, cell (0,1) stays empty.
        if (this.volumeCheckBox != null) {
            panel5.add(this.volumeCheckBox, c);
        }
        c.gridx = 1;
        c.gridy = 1;
        // The line and square buttons are created inside this call, so their selection further
        // down must come after it.
        panel5.add(this.createLayoutPanel(), c);
        panel.add(quotePanelPanel);
        panel.add(topPanel);
        panel.add(panel4);
        panel.add(panel5);
        // The empty border adds 5 pixels on the top, left and bottom and none on the right.
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 0));
        // Stored alignment indexes map 2 to Left, 0 to Center and 4 to Right; any other value
        // leaves that group with nothing selected.
        int oid = this.context.getIndex("Alignment_For_Strikes");
        this.strikesRightButton.setSelected(oid == 4);
        this.strikesCenterButton.setSelected(oid == 0);
        this.strikesLeftButton.setSelected(oid == 2);
        oid = this.context.getIndex("Alignment_For_Prices");
        this.pricesLeftButton.setSelected(oid == 2);
        this.pricesCenterButton.setSelected(oid == 0);
        this.pricesRightButton.setSelected(oid == 4);
        // The strike colour editors were built in createStrikesPanel above, so these properties
        // already have components. They start greyed out while strike colour coding is off in
        // context.
        this.config.getProperty("Strikes_Degardee_Background").setDisabled(!this.context.isEnabled("Enable_Strikes_Color_Coding"));
        this.config.getProperty("Strikes_Degardee_Text").setDisabled(!this.context.isEnabled("Enable_Strikes_Color_Coding"));

        // The layout is read from context's settings; a value other than the two layouts leaves
        // both buttons unselected.
        ScrollButtonsLayout layout = this.context.getSettings();
        this.lineLayoutButton.setSelected(layout == ScrollButtonsLayout.LINE_LAYOUT);
        this.squareLayoutButton.setSelected(layout == ScrollButtonsLayout.SQUARE_LAYOUT);

        this.byDteButton.addActionListener(this.settings);
        this.defaultTabsButton.addActionListener(this.settings);
        this.allButton.addActionListener(this.settings);
        this.loadAllButton.addActionListener(this.settings);
        this.pricesRightButton.addActionListener(this.settings);
        this.pricesCenterButton.addActionListener(this.settings);
        this.pricesLeftButton.addActionListener(this.settings);
        this.strikesRightButton.addActionListener(this.settings);
        this.strikesCenterButton.addActionListener(this.settings);
        this.strikesLeftButton.addActionListener(this.settings);
        this.lineLayoutButton.addActionListener(this.settings);
        this.squareLayoutButton.addActionListener(this.settings);
        // BorderLayout puts the single added panel in the centre, so it fills this panel.
        this.setLayout(new BorderLayout());
        this.add(panel);
    }

    /**
     * Titled group holding the strike background and text colour rows, with the underlying-price
     * row beneath them.
     */
    private ComponentPanel createStrikesPanel() {
        Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        ComponentPanel strikesP = new ComponentPanel();
        TitledBorder strikesBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Strikes"));
        strikesBorder.setTitleFont(f);
        strikesP.setBorder(strikesBorder);
        strikesP.setLayout(new BoxLayout(strikesP, BoxLayout.Y_AXIS));
        strikesP.add(Box.createVerticalStrut(3));
        strikesP.add(this.createOptionRow("Background", "Strikes_Degardee_Background"));
        strikesP.add(Box.createVerticalStrut(3));
        strikesP.add(this.createOptionRow("Foreground", "Strikes_Degardee_Text"));
        strikesP.add(Box.createVerticalStrut(2));
        strikesP.add(this.createUnderlyingPanel());
        return strikesP;
    }

    /**
     * Builds the underlying-price row: a caption, the Off and On buttons, then the colour editor
     * sized like the option rows. The editor starts disabled when colouring is off, and saveOption
     * repeats this whenever either button fires.
     */
    private JPanel createUnderlyingPanel() {
        boolean enabled = this.context.getOptionsStore().isUnderlyingPriceColorEnabled();
        Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        ButtonGroup g = new ButtonGroup();
        g.add(this.offUnderlyingBg);
        g.add(this.onUnderlyingBg);
        this.offUnderlyingBg.setSelected(!enabled);
        this.onUnderlyingBg.setSelected(enabled);
        this.offUnderlyingBg.addActionListener(this.settings);
        this.onUnderlyingBg.addActionListener(this.settings);
        JLabel text = new JLabel(Messages.getMessage("Options", "id_underlying_last"));
        text.setFont(f);
        FontMetrics fm = FallbackFont.getMetrics(f);
        // The editor is six W widths plus 40 wide: with W 11 pixels wide that gives 106, by the
        // font height plus 6.
        int width = fm.charWidth('W') * 6 + 40;
        int height = fm.getHeight() + 6;
        Property prop = this.context.getOptionsStore().getUnderlyingPriceColorProperty();
        JComponent comp = prop.getOrCreateComponent();
        Dimension d = new Dimension(width, height);
        comp.setPreferredSize(d);
        comp.setMinimumSize(d);
        comp.setMaximumSize(d);
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.WEST;
        panel.add(text, c);
        // The caption takes all spare width on the left; the buttons and the editor keep their own
        // size, centred in their cells.
        c.anchor = GridBagConstraints.CENTER;
        c.weightx = 0.0;
        panel.add(this.offUnderlyingBg, c);
        panel.add(this.onUnderlyingBg, c);
        panel.add(comp, c);
        prop.setDisabled(!enabled);
        return panel;
    }

    /**
     * Horizontal row with a localized caption and the line and square buttons. Each button is
     * keyed by its layout's key so saveOption can recognise it.
     */
    private JPanel createLayoutPanel() {
        JPanel pRow = new JPanel();
        pRow.setLayout(new BoxLayout(pRow, BoxLayout.X_AXIS));
        Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        ButtonGroup layoutGroup = new ButtonGroup();
        this.lineLayoutButton = new RadioButton(ScrollButtonsLayout.LINE_LAYOUT.getKey(), ScrollButtonsLayout.LINE_LAYOUT.getLabel());
        this.lineLayoutButton.setFont(f);
        layoutGroup.add(this.lineLayoutButton);

        this.squareLayoutButton = new RadioButton(ScrollButtonsLayout.SQUARE_LAYOUT.getKey(), ScrollButtonsLayout.SQUARE_LAYOUT.getLabel());
        this.squareLayoutButton.setFont(f);
        layoutGroup.add(this.squareLayoutButton);

        pRow.add(Box.createHorizontalStrut(4));
        pRow.add(new AutoSizeLabel(Messages.getMessage("Properties", ScrollButtonsLayout.PROPERTY_ID.getKey()) + ": ", f));
        pRow.add(Box.createHorizontalStrut(10));
        pRow.add(this.lineLayoutButton);
        pRow.add(Box.createHorizontalStrut(10));
        pRow.add(this.squareLayoutButton);
        return pRow;
    }

    /**
     * Builds one row for the context property id. A checkbox component gets label verbatim as its
     * text and is left-aligned. Any other component follows a caption looked up through Messages
     * and is pushed right by glue. The component is fixed at six W widths plus 40 by the font
     * height plus 6; for example, W 10 and height 15 give 100 by 21.
     */
    private JPanel createOptionRow(String label, String id) {
        Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics fm = FallbackFont.getMetrics(f);
        int height = fm.getHeight() + 6;
        int width = fm.charWidth('W') * 6 + 40;
        Property prop = this.context.getProperty(id);
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        JComponent comp = prop.getOrCreateComponent();
        comp.setFont(f);
        if (comp instanceof JCheckBox) {
            ((JCheckBox)comp).setText(label);
            panel.add(comp);
            panel.add(Box.createHorizontalGlue());
        } else {
            JLabel text = new JLabel(Messages.getMessage("Properties", label));
            text.setFont(f);
            panel.add(text);
            panel.add(Box.createHorizontalGlue());
            if (comp != null) {
                panel.add(comp);
            }
        }
        Dimension d = new Dimension(width, height);
        comp.setMinimumSize(d);
        comp.setPreferredSize(d);
        comp.setMaximumSize(d);
        return panel;
    }

    /**
     * Lists the button keys that saveOption reacts to; the match uses equals, so case and spelling
     * must be exact.
     */
    public boolean isKnownKey(String key) {
        return key.equals("Left") || key.equals("Center") || key.equals("Right") ||
               key.equals("Load All Option Types") || key.equals("Advanced Options Tabs Order") ||
               key.equals("on underlying price bg") || key.equals("off underlying price bg") ||
               key.equals(ScrollButtonsLayout.LINE_LAYOUT.getKey()) ||
               key.equals(ScrollButtonsLayout.SQUARE_LAYOUT.getKey());
    }

    /**
     * Each branch reads the current selection of its group rather than relying on which button
     * fired, so the stored value matches what is selected. A key matching no branch does nothing.
     */
    void saveOption(String key) {
        // Each alignment group stores a value only when its own button for that key is selected.
        // For example, clicking strikes Right while prices stays on Left writes
        // Alignment_For_Strikes as Right and leaves prices untouched.
        if (key == "Left") {
            if (this.strikesLeftButton.isSelected()) {
                this.context.setValue("Alignment_For_Strikes", "Left");
            }
            if (this.pricesLeftButton.isSelected()) {
                this.context.setValue("Alignment_For_Prices", "Left");
            }
        } else if (key == "Center") {
            if (this.strikesCenterButton.isSelected()) {
                this.context.setValue("Alignment_For_Strikes", "Center");
            }
            if (this.pricesCenterButton.isSelected()) {
                this.context.setValue("Alignment_For_Prices", "Center");
            }
        } else if (key == "Right") {
            if (this.strikesRightButton.isSelected()) {
                this.context.setValue("Alignment_For_Strikes", "Right");
            }
            if (this.pricesRightButton.isSelected()) {
                this.context.setValue("Alignment_For_Prices", "Right");
            }
        } else if (key.equals("Load All Option Types")) {
            // The mapping is inverted: Default selected stores false, and anything else stores
            // true.
            if (this.loadAllButton.isSelected()) {
                this.loadAllOption.setValue(false);
            } else {
                this.loadAllOption.setValue(true);
            }
        } else if (key.equals("Advanced Options Tabs Order")) {
            // Any state other than Default selected stores BY_DTE.
            if (this.defaultTabsButton.isSelected()) {
                this.context.getOptionsStore().setAdvancedTabsOrder(ExpiryOrder.DEFAULT);
            } else {
                this.context.getOptionsStore().setAdvancedTabsOrder(ExpiryOrder.BY_DTE);
            }
        } else if (key.equals("on underlying price bg") || key.equals("off underlying price bg")) {
            // Both underlying keys read the On button. The colour property is disabled whenever
            // colouring is off, matching the setup in createUnderlyingPanel.
            boolean enabled = this.onUnderlyingBg.isSelected();
            this.context.getOptionsStore().setUnderlyingPriceColorEnabled(enabled);
            this.context.getOptionsStore().getUnderlyingPriceColorProperty().setDisabled(!enabled);
        } else if (key.equals(ScrollButtonsLayout.LINE_LAYOUT.getKey()) ||
                key.equals(ScrollButtonsLayout.SQUARE_LAYOUT.getKey())) {
            // If neither layout button is selected, nothing is stored.
            if (this.lineLayoutButton.isSelected())
                this.context.setScrollButtonsLayout(ScrollButtonsLayout.LINE_LAYOUT);
            else if (this.squareLayoutButton.isSelected())
                this.context.setScrollButtonsLayout(ScrollButtonsLayout.SQUARE_LAYOUT);
        }

    }

    /**
     * Reads the checkbox state live.
     */
    public boolean isMirrorEnabled() {
        return this.mirrorCheckBox.isSelected();
    }

    /**
     * Returns null when context had no volume property at construction.
     */
    public JCheckBox getVolumeCheckBox() {
        return this.volumeCheckBox;
    }
}
