/*
 * Builds an advanced table options page. It holds colour rows for odd and even price rows, five
 * checkbox-headed highlight sections, strike colour coding with an underlying-price colour, strike
 * and price alignment, layout, tab order, status bar font, a chart settings editor and a strikes
 * preview table. Most controls are the components of properties in the owner's property store, so
 * editing them changes those properties directly. The radio buttons send their actions to the
 * uiSettings listener, and handleAction branches on names matching the radios' first constructor
 * arguments and writes the choice to the owner or settings. onPropertyChanged and handleAction
 * keep dependent colour controls disabled while their toggle is off. The constructor must create
 * the preview table, underlying-price radios, font editor and highlight helpers before
 * buildLayout, because building reads all of them.
 */
package CVS.ui.options;

import CVS.ComponentsV2.shapes.CheckBoxBorder;
import CVS.ComponentsV2.font.FontEditor;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.IconLoader;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.chart2.ChartSettingsEditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.SpringLayout.Constraints;
import javax.swing.border.TitledBorder;

class AdvancedOptionsPanel extends ComponentPanel {
   /**
    * Supplies the property store behind most controls, the alignment and underlying-price state,
    * and the model shown by the preview table.
    */
   private final TableProperties owner;
   /**
    * Receives the actions of the radio buttons built here; dispose detaches it from the alignment
    * and status bar font radios.
    */
   private final StringActionListener uiSettings;
   /**
    * Read once in buildLayout to preselect the tab order, status bar font and layout radios.
    */
   private final OptionsSettings generalOptions;
   /**
    * Supplies the chart settings edited by the price preview and receives the tab order chosen in
    * handleAction.
    */
   private final OptionsSettings appOptions;
   private final StrikesPreviewTable strikesTable;
   private final ChartSettingsEditor pricePreview;
   /**
    * Created in the constructor rather than in buildLayout, because createUnderlyingPricePanel
    * groups and sizes both radios and createStrikesPanel sets their enabled state; the on radio is
    * built with empty text.
    */
   private final RadioButton offUnderlyingPriceRadio;
   private final RadioButton onUnderlyingPriceRadio;
   /**
    * The alignment, font, layout and tab order radios below are assigned only in buildLayout, and
    * dispose dereferences the alignment and font ones.
    */
   private RadioButton strikesLeftRadio;
   private RadioButton strikesCenterRadio;
   private RadioButton strikesRightRadio;
   private RadioButton pricesLeftRadio;
   private RadioButton pricesCenterRadio;
   private RadioButton pricesRightRadio;
   private RadioButton useFrameFontRadio;
   private RadioButton useAppFontRadio;
   private RadioButton showSideBySideRadio;
   private RadioButton showAboveBelowRadio;
   private RadioButton defaultTabsOrderRadio;
   private RadioButton byDteTabsOrderRadio;
   /**
    * The checkbox component of the Enable_Strikes_Color_Coding property, kept so handleAction can
    * read whether strike colour coding is on.
    */
   private JCheckBox enableStrikesColorCoding;
   private FontEditor underlyingPriceEditor;
   private JScrollPane tableScroll;
   /**
    * Each highlight section panel is registered here with its checkbox in createHighlightPanel,
    * and the dispatcher is disposed in dispose.
    */
   private ClickDispatcher highlightPanels;
   /**
    * Each highlight enable property is bound here as its section is built, and the binder is
    * released in dispose.
    */
   private HighlightBinder highlightBinder;

   // Enables the colour rows of a highlight section only while its toggle is on.
   void onPropertyChanged(Property p) {
      // A null property or a missing owner ends the call without repainting.
      if (p == null) {
         return;
      } else {
         TableProperties table = owner;
         if (table == null) {
            return;
         } else {
            // The enable flag and the colour properties it controls all live in the owner's
            // property store.
            PropertyContainer container = table.getPropertyStore();
            String name = p.getName();
            // The value is unboxed outside the try, so the property's value must be a non-null
            // Boolean; anything else throws from here instead of being reported.
            boolean on = (Boolean)p.getValue();

            // Each branch disables or enables the background and text colour of one section; for
            // example Enable_Highlight set to false disables Highlight_Background and
            // Highlight_Text, and a name matching no branch changes nothing.
            try {
               if ("Enable Override Bid Colors".equals(name)) {
                  container.getProperty("Override Bid Background Color").setDisabled(!on);
                  container.getProperty("Override Bid Text Color").setDisabled(!on);
               } else if ("Enable Override Ask Colors".equals(name)) {
                  container.getProperty("Override Ask Background Color").setDisabled(!on);
                  container.getProperty("Override Ask Text Color").setDisabled(!on);
               } else if ("Enable Highlight Ask Bid".equals(name)) {
                  container.getProperty("Highlight Ask Bid Background").setDisabled(!on);
                  container.getProperty("Highlight Ask Bid Text").setDisabled(!on);
               } else if ("Enable_Highlight_Last".equals(name)) {
                  container.getProperty("Highlight_Last_Background").setDisabled(!on);
                  container.getProperty("Highlight_Last_Text").setDisabled(!on);
               } else if ("Enable_Highlight".equals(name)) {
                  container.getProperty("Highlight_Background").setDisabled(!on);
                  container.getProperty("Highlight_Text").setDisabled(!on);
               }
            } catch (Throwable thr) {
               // A failure while looking up or disabling a colour property is reported with the
               // property name, and the repaint below still runs.
               ErrorReporter.report(thr, getClass(), "Advanced Options properties dialog - Handle event property changed for " + name);
            }

            // Repaint so the new enabled state of the colour rows is drawn.
            this.repaint();
         }
      }
   }

   public AdvancedOptionsPanel(TableProperties owner, OptionsSettings optionsSettings, OptionsSettings prefs, StringActionListener uiSettings) {
      this.owner = owner;
      this.generalOptions = optionsSettings;
      this.appOptions = prefs;
      this.uiSettings = uiSettings;
      // The preview table allows no row or column selection, so clicks do not highlight preview
      // cells.
      this.strikesTable = new StrikesPreviewTable();
      this.strikesTable.setRowSelectionAllowed(false);
      this.strikesTable.setColumnSelectionAllowed(false);

      // Sets the resizable flag on the columns the table has at this point, before setModel below.
      for(int column = 0; column < this.strikesTable.getColumnCount(); ++column) {
         this.strikesTable.getColumnModel().getColumn(column).setResizable(false);
      }

      // The chart editor works on the chart settings taken from prefs, and its edits are saved
      // through handleAction.
      this.pricePreview = new ChartSettingsEditor(prefs.getChartSettings());
      // The owner itself is the table model, so the preview reflects the owner's current settings.
      this.strikesTable.setModel(owner);
      this.offUnderlyingPriceRadio = new RadioButton("off underlying price bg", Messages.getMessage("Options", "id_off"));
      this.onUnderlyingPriceRadio = new RadioButton("on underlying price bg", "");
      // The underlying price font editor is built from the owner's view helper and placed in the
      // third layout column.
      this.underlyingPriceEditor = FontUtils.createEditor(owner.getViewHelper(), true);
      // Both helpers are created before buildLayout because createHighlightPanel binds and
      // registers each section through them.
      this.highlightPanels = new ClickDispatcher(this);
      this.highlightBinder = new HighlightBinder(this);
      // Runs last, since it reads every field assigned above.
      this.buildLayout();
   }

   @Override
   public void dispose() {
      // When canClose returns true nothing is released; otherwise the helpers are released,
      // uiSettings is detached and the preview table, chart editor and font editor are disposed
      // before the superclass.
      if (this.canClose()) {
         ;
      } else {
         this.highlightPanels.dispose();
         this.highlightBinder.release();
         // Detaches uiSettings from the six alignment radios and the two status bar font radios.
         this.strikesLeftRadio.removeActionListener(this.uiSettings);
         this.strikesCenterRadio.removeActionListener(this.uiSettings);
         this.strikesRightRadio.removeActionListener(this.uiSettings);
         this.pricesLeftRadio.removeActionListener(this.uiSettings);
         this.pricesCenterRadio.removeActionListener(this.uiSettings);
         this.pricesRightRadio.removeActionListener(this.uiSettings);
         this.useFrameFontRadio.removeActionListener(this.uiSettings);
         this.useAppFontRadio.removeActionListener(this.uiSettings);
         this.strikesTable.dispose();
         this.pricePreview.dispose();
         this.underlyingPriceEditor.dispose();
         super.dispose();
      }
   }

   private void buildLayout() {
      // One plain default font is shared by the labels and radios built in this method.
      Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      PropertyContainer pc = this.owner.getPropertyStore();
      ComponentPanel oddNC = new ComponentPanel();
      TitledBorder oddNCTitle = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Prices Odd Rows Colors"));
      oddNCTitle.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      oddNC.setBorder(oddNCTitle);
      // A vertical box with 3-pixel struts above each of the four colour rows and 2 pixels below
      // the last.
      oddNC.setLayout(new BoxLayout(oddNC, BoxLayout.Y_AXIS));
      oddNC.add(Box.createVerticalStrut(3));
      // Each row pairs a localized label with the component of the named property; see
      // createPropertyRow for the fixed control size.
      oddNC.add(this.createPropertyRow(Messages.getMessage("Properties", "Background"), "Odd_Background"));
      oddNC.add(Box.createVerticalStrut(3));
      oddNC.add(this.createPropertyRow(Messages.getMessage("Properties", "Foreground"), "Odd_Text"));
      oddNC.add(Box.createVerticalStrut(3));
      oddNC.add(this.createPropertyRow(Messages.getMessage("Properties", "NC negative"), "Odd_NC_Negative"));
      oddNC.add(Box.createVerticalStrut(3));
      oddNC.add(this.createPropertyRow(Messages.getMessage("Properties", "NC positive"), "Odd_NC_Positive"));
      oddNC.add(Box.createVerticalStrut(2));
      // The even rows panel mirrors the odd one with the Even_ property names.
      ComponentPanel evenNC = new ComponentPanel();
      TitledBorder evenNCTitle = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Prices Even Rows Colors"));
      evenNCTitle.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      evenNC.setBorder(evenNCTitle);
      evenNC.setLayout(new BoxLayout(evenNC, BoxLayout.Y_AXIS));
      evenNC.add(Box.createVerticalStrut(3));
      evenNC.add(this.createPropertyRow(Messages.getMessage("Properties", "Background"), "Even_Background"));
      evenNC.add(Box.createVerticalStrut(3));
      evenNC.add(this.createPropertyRow(Messages.getMessage("Properties", "Foreground"), "Even_Text"));
      evenNC.add(Box.createVerticalStrut(3));
      evenNC.add(this.createPropertyRow(Messages.getMessage("Properties", "NC negative"), "Even_NC_Negative"));
      evenNC.add(Box.createVerticalStrut(3));
      evenNC.add(this.createPropertyRow(Messages.getMessage("Properties", "NC positive"), "Even_NC_Positive"));
      evenNC.add(Box.createVerticalStrut(2));
      // Each section takes its enable property, title, text colour property and background colour
      // property, in that order; createHighlightPanel shows the background row first.
      ComponentPanel overrideBid = this.createHighlightPanel("Enable Override Bid Colors", Messages.getMessage("Properties", "id_override_bid_colors"), "Override Bid Text Color", Messages.getMessage("Properties", "Foreground"), "Override Bid Background Color", Messages.getMessage("Properties", "Background"));
      ComponentPanel overrideAsk = this.createHighlightPanel("Enable Override Ask Colors", Messages.getMessage("Properties", "id_override_ask_colors"), "Override Ask Text Color", Messages.getMessage("Properties", "Foreground"), "Override Ask Background Color", Messages.getMessage("Properties", "Background"));
      ComponentPanel hAskBid = this.createHighlightPanel("Enable Highlight Ask Bid", Messages.getMessage("Properties", "id_bid_ask_highlight_colors"), "Highlight Ask Bid Text", Messages.getMessage("Properties", "Foreground"), "Highlight Ask Bid Background", Messages.getMessage("Properties", "Background"));
      ComponentPanel highlight = this.createHighlightPanel("Enable_Highlight", Messages.getMessage("Properties", "Highlight colors"), "Highlight_Text", Messages.getMessage("Properties", "Foreground"), "Highlight_Background", Messages.getMessage("Properties", "Background"));
      ComponentPanel hLast = this.createHighlightPanel("Enable_Highlight_Last", Messages.getMessage("Properties", "Low and High highlight colors"), "Highlight_Last_Text", Messages.getMessage("Properties", "Foreground"), "Highlight_Last_Background", Messages.getMessage("Properties", "Background"));
      ComponentPanel alignment = new ComponentPanel();
      alignment.setLayout(new BoxLayout(alignment, BoxLayout.Y_AXIS));
      JLabel strikesLabel = new JLabel(Messages.getMessage("Properties", "Strikes"));
      strikesLabel.setFont(f);
      // All three strike radios share one group, so selecting one clears the other two.
      ButtonGroup alignGroup = new ButtonGroup();
      ComponentPanel strikesAlignPanel = new ComponentPanel();
      strikesAlignPanel.setLayout(new BoxLayout(strikesAlignPanel, BoxLayout.X_AXIS));
      this.strikesLeftRadio = new RadioButton("Left", "");
      this.strikesLeftRadio.setFont(f);
      this.strikesLeftRadio.setToolTipText("Align Strikes Left");
      alignGroup.add(this.strikesLeftRadio);
      strikesAlignPanel.add(strikesLabel);
      // Glue between the label and the radios pushes the radios and their icons to the right edge.
      strikesAlignPanel.add(Box.createHorizontalGlue());
      strikesAlignPanel.add(this.strikesLeftRadio);
      strikesAlignPanel.add(new JLabel(IconLoader.loadIcon("Allign left small")));
      this.strikesCenterRadio = new RadioButton("Center", "");
      this.strikesCenterRadio.setFont(f);
      this.strikesCenterRadio.setToolTipText("Align Strikes Center");
      alignGroup.add(this.strikesCenterRadio);
      strikesAlignPanel.add(this.strikesCenterRadio);
      strikesAlignPanel.add(new JLabel(IconLoader.loadIcon("Allign center small")));
      this.strikesRightRadio = new RadioButton("Right", "");
      this.strikesRightRadio.setFont(f);
      this.strikesRightRadio.setToolTipText("Align Strikes Right");
      alignGroup.add(this.strikesRightRadio);
      strikesAlignPanel.add(this.strikesRightRadio);
      strikesAlignPanel.add(new JLabel(IconLoader.loadIcon("Allign right small")));
      alignment.add(strikesAlignPanel);
      JLabel pricesLabel = new JLabel(Messages.getMessage("Properties", "Prices"));
      pricesLabel.setFont(f);
      // A separate group keeps the price alignment independent of the strike alignment.
      ButtonGroup pricesAlignGroup = new ButtonGroup();
      ComponentPanel pricesAlignPanel = new ComponentPanel();
      pricesAlignPanel.setLayout(new BoxLayout(pricesAlignPanel, BoxLayout.X_AXIS));
      this.pricesLeftRadio = new RadioButton("Left", "");
      this.pricesLeftRadio.setFont(f);
      this.pricesLeftRadio.setToolTipText("Align Prices Left");
      pricesAlignGroup.add(this.pricesLeftRadio);
      pricesAlignPanel.add(pricesLabel);
      pricesAlignPanel.add(Box.createHorizontalGlue());
      pricesAlignPanel.add(this.pricesLeftRadio);
      pricesAlignPanel.add(new JLabel(IconLoader.loadIcon("Allign left small")));
      this.pricesCenterRadio = new RadioButton("Center", "");
      this.pricesCenterRadio.setFont(f);
      this.pricesCenterRadio.setToolTipText("Align Prices Center");
      pricesAlignGroup.add(this.pricesCenterRadio);
      pricesAlignPanel.add(this.pricesCenterRadio);
      pricesAlignPanel.add(new JLabel(IconLoader.loadIcon("Allign center small")));
      this.pricesRightRadio = new RadioButton("Right", "");
      this.pricesRightRadio.setFont(f);
      this.pricesRightRadio.setToolTipText("Align Prices Right");
      pricesAlignGroup.add(this.pricesRightRadio);
      pricesAlignPanel.add(this.pricesRightRadio);
      pricesAlignPanel.add(new JLabel(IconLoader.loadIcon("Allign right small")));
      alignment.add(pricesAlignPanel);
      TitledBorder title = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Alignment"));
      title.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      alignment.setBorder(title);
      TitledBorder tableTitle = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Table"));
      tableTitle.setTitleFont(f);
      JPanel tableGridPanel = new JPanel();
      tableGridPanel.setBorder(tableTitle);
      tableGridPanel.setLayout(new BoxLayout(tableGridPanel, BoxLayout.Y_AXIS));
      // The property's component must be a JCheckBox or the cast throws; it is relabelled and held
      // at the left edge by the trailing glue.
      JCheckBox ncForLast = (JCheckBox)pc.getProperty("NC_Color_For_Last").getOrCreateComponent();
      ncForLast.setText(Messages.getMessage("Properties", "Last Foreground like Net Change"));
      ncForLast.setFont(f);
      JPanel lastNCPanel = new JPanel();
      lastNCPanel.setLayout(new BoxLayout(lastNCPanel, BoxLayout.X_AXIS));
      lastNCPanel.add(Box.createHorizontalStrut(5));
      lastNCPanel.add(ncForLast);
      lastNCPanel.add(Box.createHorizontalGlue());
      tableGridPanel.add(lastNCPanel);
      tableGridPanel.add(Box.createVerticalStrut(5));
      tableGridPanel.add(this.createPropertyRow(Messages.getMessage("Properties", "Table Grid"), "Table Grid Color"));
      tableGridPanel.add(Box.createVerticalStrut(5));
      tableGridPanel.add(this.createPropertyRow(Messages.getMessage("Properties", "id_insets"), "Row Insets"));
      ButtonGroup tabsOrderGroup = new ButtonGroup();
      JPanel tabsGroup = new JPanel();
      tabsGroup.setLayout(new BoxLayout(tabsGroup, BoxLayout.Y_AXIS));
      TitledBorder tabsTitle = BorderFactory.createTitledBorder(Messages.getMessage("General", "Tabs Order"));
      tabsTitle.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      tabsGroup.setBorder(tabsTitle);
      // Selection mirrors the stored tab order; a value that is neither DEFAULT nor BY_DTE leaves
      // both radios unselected.
      this.defaultTabsOrderRadio = new RadioButton("Advanced Options Tabs Order", Messages.getMessage("General", "Default"));
      this.defaultTabsOrderRadio.setFont(f);
      this.defaultTabsOrderRadio.setSelected(this.generalOptions.getGeneralSettings().getAdvancedTabsOrder() == ExpiryOrder.DEFAULT);
      this.byDteTabsOrderRadio = new RadioButton("DTE", Messages.getMessage("General", "By DTE"));
      this.byDteTabsOrderRadio.setFont(f);
      this.byDteTabsOrderRadio.setText(Messages.getMessage("General", "By DTE"));
      this.byDteTabsOrderRadio.setSelected(this.generalOptions.getGeneralSettings().getAdvancedTabsOrder() == ExpiryOrder.BY_DTE);
      tabsOrderGroup.add(this.defaultTabsOrderRadio);
      tabsOrderGroup.add(this.byDteTabsOrderRadio);
      tabsGroup.add(this.defaultTabsOrderRadio);
      tabsGroup.add(this.byDteTabsOrderRadio);
      tabsGroup.add(Box.createGlue());
      ComponentPanel statusBarApperance = new ComponentPanel();
      RadioGroup statusBarFontGroup = new RadioGroup();
      TitledBorder appearanceBorder = new TitledBorder(Messages.getMessage("Properties", "id_status_item"));
      appearanceBorder.setTitleFont(f);
      statusBarApperance.setBorder(appearanceBorder);
      statusBarApperance.setLayout(new GridLayout(1, 2, 5, 5));
      this.useFrameFontRadio = new RadioButton("Use frame font", Messages.getMessage("Properties", "id_use_frame_font"));
      this.useFrameFontRadio.setFont(f);
      // Both status bar radios are set from one boolean, in opposite states, so exactly one starts
      // selected.
      this.useFrameFontRadio.setSelected(this.generalOptions.getGeneralSettings().getBoolean("Use Frame Font for Status Bar"));
      this.useAppFontRadio = new RadioButton("Use application font", Messages.getMessage("Properties", "id_use_app_font"));
      this.useAppFontRadio.setFont(f);
      this.useAppFontRadio.setSelected(!this.generalOptions.getGeneralSettings().getBoolean("Use Frame Font for Status Bar"));
      statusBarFontGroup.add(this.useFrameFontRadio);
      statusBarFontGroup.add(this.useAppFontRadio);
      statusBarApperance.add(this.useFrameFontRadio);
      statusBarApperance.add(this.useAppFontRadio);
      // Uses onUnderlyingPriceRadio and offUnderlyingPriceRadio from the constructor and sets the
      // initial enabled state of the strike colour controls.
      JPanel strikes = this.createStrikesPanel();
      JPanel showGroup = new JPanel();
      // Two stacked rows for the side-by-side and above/below radios, which start in opposite
      // states from the Show_Side setting.
      showGroup.setLayout(new GridLayout(2, 1, 1, 1));
      TitledBorder layoutTitle = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Layout"));
      layoutTitle.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      showGroup.setBorder(layoutTitle);
      ButtonGroup showGroupRadio = new ButtonGroup();
      this.showSideBySideRadio = new RadioButton("Show_Side", Messages.getMessage("Properties", "Show Side by Side"));
      this.showSideBySideRadio.setFont(f);
      this.showSideBySideRadio.setSelected(this.generalOptions.getGeneralSettings().getBoolean("Show_Side"));
      this.showAboveBelowRadio = new RadioButton("Above", Messages.getMessage("Properties", "Show Above/Below"));
      this.showAboveBelowRadio.setFont(f);
      this.showAboveBelowRadio.setSelected(!this.generalOptions.getGeneralSettings().getBoolean("Show_Side"));
      showGroupRadio.add(this.showSideBySideRadio);
      showGroupRadio.add(this.showAboveBelowRadio);
      showGroup.add(this.showSideBySideRadio);
      showGroup.add(this.showAboveBelowRadio);
      JPanel displayAndOrderPanel = new JPanel();
      displayAndOrderPanel.setLayout(new BoxLayout(displayAndOrderPanel, BoxLayout.X_AXIS));
      displayAndOrderPanel.add(showGroup);
      displayAndOrderPanel.add(tabsGroup);
      // The scroll pane gets its bevel border before resizeTableScroll, which reads that border's
      // insets.
      this.tableScroll = new JScrollPane();
      this.tableScroll.setBorder(BorderFactory.createLoweredBevelBorder());
      this.resizeTableScroll();
      // Automatic column creation and header drag reordering are turned off, so the preview keeps
      // the columns it already has in their order.
      this.strikesTable.setAutoCreateColumnsFromModel(false);
      this.strikesTable.getTableHeader().setReorderingAllowed(false);
      this.tableScroll.setViewportView(this.strikesTable);
      // A SpringLayout panel that holds three columns of sections.
      JPanel p = new JPanel();
      SpringLayout layout = new SpringLayout();
      p.setLayout(layout);
      p.add(oddNC);
      p.add(highlight);
      p.add(this.underlyingPriceEditor);
      p.add(evenNC);
      p.add(hLast);
      p.add(statusBarApperance);
      p.add(strikes);
      p.add(alignment);
      p.add(tableGridPanel);
      p.add(displayAndOrderPanel);
      p.add(this.pricePreview);
      p.add(overrideBid);
      p.add(overrideAsk);
      p.add(hAskBid);
      Spring xPad = Spring.constant(5);
      Spring ypad = Spring.constant(5);
      Spring pad0 = Spring.constant(0);
      // The same fourteen components added to p, gathered so they can all be given one width.
      Vector v = new Vector();
      v.addElement(oddNC);
      v.addElement(highlight);
      v.addElement(this.underlyingPriceEditor);
      v.addElement(evenNC);
      v.addElement(hLast);
      v.addElement(statusBarApperance);
      v.addElement(strikes);
      v.addElement(alignment);
      v.addElement(tableGridPanel);
      v.addElement(displayAndOrderPanel);
      v.addElement(this.pricePreview);
      v.addElement(overrideBid);
      v.addElement(overrideAsk);
      v.addElement(hAskBid);
      // maxw tracks the largest width among them; for example widths of 180, 240 and 210 give
      // every component 240, so the three columns line up.
      Spring maxw = this.maxWidth(layout, v);
      this.setWidths(layout, v, maxw);
      // First column, top to bottom: odd rows, table grid, override bid, override ask and chart
      // preview, each placed 5 pixels below the previous one's South edge.
      Constraints oddNCC = layout.getConstraints(oddNC);
      oddNCC.setX(xPad);
      oddNCC.setY(ypad);
      Constraints statusBarTableGridCC = layout.getConstraints(tableGridPanel);
      statusBarTableGridCC.setX(xPad);
      statusBarTableGridCC.setY(Spring.sum(ypad, oddNCC.getConstraint("South")));
      Constraints overrAskBidC = layout.getConstraints(overrideBid);
      overrAskBidC.setX(xPad);
      overrAskBidC.setY(Spring.sum(ypad, statusBarTableGridCC.getConstraint("South")));
      Constraints overrConstr = layout.getConstraints(overrideAsk);
      overrConstr.setX(xPad);
      overrConstr.setY(Spring.sum(ypad, overrAskBidC.getConstraint("South")));
      Constraints pricesConstraints = layout.getConstraints(this.pricePreview);
      pricesConstraints.setX(xPad);
      pricesConstraints.setY(Spring.sum(ypad, overrConstr.getConstraint("South")));
      Constraints evenNCC = layout.getConstraints(evenNC);
      // Second column starts 5 pixels east of the odd rows panel: even rows, highlight, high/low
      // highlight and bid/ask highlight.
      evenNCC.setX(Spring.sum(xPad, oddNCC.getConstraint("East")));
      evenNCC.setY(ypad);
      Constraints strikesC = layout.getConstraints(highlight);
      // The highlight section is given the table grid panel's height so the second row of the
      // first two columns lines up.
      strikesC.setHeight(statusBarTableGridCC.getHeight());
      strikesC.setX(Spring.sum(xPad, oddNCC.getConstraint("East")));
      strikesC.setY(Spring.sum(ypad, evenNCC.getConstraint("South")));
      Constraints hLastC = layout.getConstraints(hLast);
      hLastC.setX(Spring.sum(xPad, oddNCC.getConstraint("East")));
      hLastC.setY(Spring.sum(ypad, strikesC.getConstraint("South")));
      Constraints highlidhtAskBidC = layout.getConstraints(hAskBid);
      highlidhtAskBidC.setX(Spring.sum(xPad, oddNCC.getConstraint("East")));
      highlidhtAskBidC.setY(Spring.sum(ypad, hLastC.getConstraint("South")));
      Constraints strikesTableC = layout.getConstraints(strikes);
      // The strikes panel is given the even rows panel's height, aligning the top row of the
      // second and third columns.
      strikesTableC.setHeight(evenNCC.getHeight());
      // Third column starts 5 pixels east of the even rows panel: strikes, alignment, status bar,
      // layout and tab order, then the underlying price font editor.
      strikesTableC.setX(Spring.sum(xPad, evenNCC.getConstraint("East")));
      strikesTableC.setY(ypad);
      Constraints alignC = layout.getConstraints(alignment);
      alignC.setX(Spring.sum(xPad, evenNCC.getConstraint("East")));
      alignC.setY(Spring.sum(ypad, strikesTableC.getConstraint("South")));
      Constraints showTabsConstraints = layout.getConstraints(statusBarApperance);
      showTabsConstraints.setX(Spring.sum(xPad, evenNCC.getConstraint("East")));
      showTabsConstraints.setY(Spring.sum(ypad, alignC.getConstraint("South")));
      Constraints displayC = layout.getConstraints(displayAndOrderPanel);
      displayC.setX(Spring.sum(xPad, evenNCC.getConstraint("East")));
      displayC.setY(Spring.sum(ypad, showTabsConstraints.getConstraint("South")));
      Constraints underlyingC = layout.getConstraints(this.underlyingPriceEditor);
      underlyingC.setX(Spring.sum(xPad, evenNCC.getConstraint("East")));
      underlyingC.setY(Spring.sum(ypad, displayC.getConstraint("South")));
      // The panel's east edge follows the strikes panel and its south edge follows the chart
      // preview, each plus 5 pixels, so its height is set by the first column only.
      layout.putConstraint("East", p, xPad, "East", strikes);
      layout.putConstraint("South", p, xPad, "South", this.pricePreview);
      // A stored value of 4 selects Right, 0 Center and 2 Left; any other value leaves all three
      // strike radios unselected, and prices follow the same mapping.
      int sa = this.owner.getAlignment("Alignment_For_Strikes");
      this.strikesRightRadio.setSelected(sa == 4);
      this.strikesCenterRadio.setSelected(sa == 0);
      this.strikesLeftRadio.setSelected(sa == 2);
      int pa = this.owner.getAlignment("Alignment_For_Prices");
      this.pricesLeftRadio.setSelected(pa == 2);
      this.pricesCenterRadio.setSelected(pa == 0);
      this.pricesRightRadio.setSelected(pa == 4);
      // Each radio built in this method sends its actions to uiSettings.
      this.pricesRightRadio.addActionListener(this.uiSettings);
      this.pricesCenterRadio.addActionListener(this.uiSettings);
      this.pricesLeftRadio.addActionListener(this.uiSettings);
      this.strikesRightRadio.addActionListener(this.uiSettings);
      this.strikesCenterRadio.addActionListener(this.uiSettings);
      this.strikesLeftRadio.addActionListener(this.uiSettings);
      this.defaultTabsOrderRadio.addActionListener(this.uiSettings);
      this.byDteTabsOrderRadio.addActionListener(this.uiSettings);
      this.useAppFontRadio.addActionListener(this.uiSettings);
      this.useFrameFontRadio.addActionListener(this.uiSettings);
      this.showSideBySideRadio.addActionListener(this.uiSettings);
      this.showAboveBelowRadio.addActionListener(this.uiSettings);
      // The options grid sits above a 7-pixel gap and vertical glue, with the preview table's
      // scroll pane at the bottom.
      this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      this.add(p);
      this.add(Box.createVerticalStrut(7));
      this.add(Box.createVerticalGlue());
      this.add(this.tableScroll);
   }

   private JPanel createStrikesPanel() {
      Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      JPanel panel = new JPanel();
      TitledBorder tb = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Strikes"));
      tb.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      panel.setBorder(tb);
      PropertyContainer pc = this.owner.getPropertyStore();
      // Kept in a field because handleAction reads its selection.
      this.enableStrikesColorCoding = (JCheckBox)pc.getProperty("Enable_Strikes_Color_Coding").getOrCreateComponent();
      this.enableStrikesColorCoding.setText(Messages.getMessage("Properties", "Enable Strikes Color Coding"));
      this.enableStrikesColorCoding.setFont(f);
      JPanel upPanel = this.createUnderlyingPricePanel();
      // Four equal rows: the coding checkbox, background, foreground and the underlying price row.
      panel.setLayout(new GridLayout(4, 1, 1, 1));
      panel.add(this.enableStrikesColorCoding);
      panel.add(this.createPropertyRow(Messages.getMessage("Properties", "Background"), "Strikes_Degardee_Background"));
      panel.add(this.createPropertyRow(Messages.getMessage("Properties", "Foreground"), "Strikes_Degardee_Text"));
      panel.add(upPanel);
      PropertyContainer container = this.owner.getPropertyStore();
      // Initial state follows the rule handleAction applies later: strike colours are enabled only
      // with coding on, the underlying colour only when coding and the underlying colour are both
      // on; for example coding on with underlying off disables only the underlying colour.
      boolean enabled = this.owner.getBoolean("Enable_Strikes_Color_Coding");
      this.enableStrikesColorCoding.setSelected(enabled);
      container.getProperty("Strikes_Degardee_Background").setDisabled(!enabled);
      container.getProperty("Strikes_Degardee_Text").setDisabled(!enabled);
      Property upColorProperty = container.getProperty("Underlying Price Color");
      boolean upEnabled = this.owner.isUnderlyingPriceColorEnabled();
      upColorProperty.setDisabled(!enabled || !upEnabled);
      // Both underlying price radios are usable only while strike colour coding is on.
      this.onUnderlyingPriceRadio.setEnabled(enabled);
      this.offUnderlyingPriceRadio.setEnabled(enabled);
      return panel;
   }

   private ComponentPanel createHighlightPanel(String enabledPropertyName, String propLabel, String name, String textLabel, String name0, String bgLabel) {
      ComponentPanel pan = new ComponentPanel();
      // If any of the three property names is null, an empty panel is returned with no border and
      // no rows.
      if (enabledPropertyName != null && name != null && name0 != null) {
         Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

         try {
            Property prop = this.owner.getPropertyStore().getProperty(enabledPropertyName);
            // The enable property is bound before its component is fetched and wired into the
            // section.
            this.highlightBinder.bind(prop);
            // The enable property's component must be a CVSCheckBox; it is drawn as the section's
            // border through CheckBoxBorder instead of being added as a child.
            CVSCheckBox highlight = (CVSCheckBox)prop.getOrCreateComponent();
            if (propLabel != null) {
               highlight.setText(propLabel);
            }

            highlight.setFont(f);
            highlight.setFixedHeight(20);
            pan.setBorder(new CheckBoxBorder(highlight));
            // Both colour rows start enabled only when the checkbox is already selected; later
            // toggles go through onPropertyChanged.
            ComponentPanel prop2 = this.createColorRow(bgLabel, name0, highlight.isSelected());
            ComponentPanel prop1 = this.createColorRow(textLabel, name, highlight.isSelected());
            pan.setLayout(new BoxLayout(pan, BoxLayout.Y_AXIS));
            pan.add(Box.createVerticalStrut(6));
            pan.add(prop2);
            pan.add(Box.createVerticalStrut(6));
            pan.add(prop1);
            pan.add(Box.createVerticalStrut(5));
            // The section and its checkbox are registered only after both rows are added.
            this.highlightPanels.register(pan, highlight);
         } catch (Throwable t) {
            // A failure part way through is reported and the partly built panel is still returned,
            // so the layout keeps its slot.
            ErrorReporter.report(t, this.getClass(), "AO Properties dialog - Create Last, Low and High Highlight colors panel");
            ;
         }

         return pan;
      } else {
         return pan;
      }
   }

   private ComponentPanel createColorRow(String text, String name, boolean enabled) {
      // The property is looked up before the try, but it is first used inside it.
      Property pprop = this.owner.getPropertyStore().getProperty(name);
      FontMetrics fm = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      // Control size is six widths of 'W' plus 40 pixels by the font height plus 6; for example a
      // 9-pixel W and 15-pixel height give 94 by 21.
      int width = fm.charWidth('W') * 6 + 40;
      int height = fm.getHeight() + 6;
      Dimension dim = new Dimension(width, height);
      ComponentPanel pan = new ComponentPanel();
      pan.setLayout(new BoxLayout(pan, BoxLayout.X_AXIS));

      // The label is added before the property component is fetched, so a failure leaves a row
      // with only its label; errors are reported, not thrown.
      try {
         JLabel label = new JLabel(text);
         label.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
         pan.add(label);
         pan.add(Box.createHorizontalStrut(10));
         pan.add(Box.createHorizontalGlue());
         JComponent ctrl = pprop.getOrCreateComponent();
         if (ctrl != null) {
            ctrl.setEnabled(enabled);
            // Equal minimum, preferred and maximum sizes stop the box layout from stretching or
            // shrinking the control.
            ctrl.setMinimumSize(dim);
            ctrl.setPreferredSize(dim);
            ctrl.setMaximumSize(dim);
            pan.add(ctrl);
         }
      } catch (Throwable t) {
         ErrorReporter.report(t, this.getClass(), "Failed to create the panel for a color property");
         ;
      }

      return pan;
   }

   private JPanel createUnderlyingPricePanel() {
      // Groups the two radios and adds uiSettings to them, so it is meant to run once per panel; a
      // second call would add the listener again.
      boolean on = this.owner.isUnderlyingPriceColorEnabled();
      Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      ButtonGroup gr = new ButtonGroup();
      gr.add(this.offUnderlyingPriceRadio);
      gr.add(this.onUnderlyingPriceRadio);
      // The radios start in opposite states from the owner's flag, so exactly one is selected.
      this.offUnderlyingPriceRadio.setSelected(!on);
      this.onUnderlyingPriceRadio.setSelected(on);
      this.offUnderlyingPriceRadio.addActionListener(this.uiSettings);
      this.onUnderlyingPriceRadio.addActionListener(this.uiSettings);
      JLabel upLabel = new JLabel(Messages.getMessage("Options", "id_underlying_last"));
      upLabel.setFont(f);
      FontMetrics fm = FallbackFont.getMetrics(f);
      int width = fm.charWidth('W') * 6 + 40;
      int height = fm.getHeight() + 6;
      // The owner's underlying price colour control gets the same fixed size as the other colour
      // controls.
      JComponent upComp = this.owner.getUnderlyingPriceColorProperty().getOrCreateComponent();
      Dimension d = new Dimension(width, height);
      upComp.setPreferredSize(d);
      upComp.setMinimumSize(d);
      upComp.setMaximumSize(d);
      JPanel pan = new JPanel(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();
      // Only the label has horizontal weight, so it takes the spare width at the west edge while
      // the radios and colour control keep their own size.
      c.weightx = (double)1.0F;
      c.anchor = GridBagConstraints.WEST;
      pan.add(upLabel, c);
      c.anchor = GridBagConstraints.CENTER;
      c.weightx = (double)0.0F;
      pan.add(this.offUnderlyingPriceRadio, c);
      pan.add(this.onUnderlyingPriceRadio, c);
      pan.add(upComp, c);
      return pan;
   }

   private JPanel createPropertyRow(String text, String name) {
      Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      FontMetrics fm = FallbackFont.getMetrics(f);
      int width = fm.charWidth('W') * 6 + 40;
      int height = fm.getHeight() + 6;
      // The row's control is the named property's own component, so editing it changes that
      // property.
      Property pprop = this.owner.getPropertyStore().getProperty(name);
      JPanel pan = new JPanel();
      pan.setLayout(new BoxLayout(pan, BoxLayout.X_AXIS));
      JComponent ctrl = pprop.getOrCreateComponent();
      ctrl.setFont(f);
      // A checkbox property carries the text itself and is held left by glue; any other control
      // gets a separate label on the left and sits at the right at the fixed size.
      if (ctrl instanceof JCheckBox) {
         pan.setLayout(new BoxLayout(pan, BoxLayout.X_AXIS));
         JCheckBox cb = (JCheckBox)ctrl;
         cb.setText(text);
         pan.add(cb);
         pan.add(Box.createHorizontalGlue());
      } else {
         JLabel label = new JLabel(text);
         label.setFont(f);
         Dimension dim = new Dimension(width, height);
         pan.add(label);
         pan.add(Box.createHorizontalGlue());
         if (ctrl != null) {
            ctrl.setMinimumSize(dim);
            ctrl.setPreferredSize(dim);
            ctrl.setMaximumSize(dim);
            pan.add(ctrl);
         }
      }

      return pan;
   }

   private Spring maxWidth(SpringLayout layout, Vector v) {
      // Starts from a constant 0 spring, so an empty vector gives width 0; the result is a spring
      // that tracks the largest width as the components change.
      Spring res = Spring.constant(0);

      for(int i = 0; i < v.size(); ++i) {
         res = Spring.max(res, layout.getConstraints((Component)v.elementAt(i)).getWidth());
      }

      return res;
   }

   /**
    * Every component gets the same spring, so all their widths change together.
    */
   private void setWidths(SpringLayout layout, Vector v, Spring w) {
      for(int i = 0; i < v.size(); ++i) {
         layout.getConstraints((Component)v.elementAt(i)).setWidth(w);
      }

   }

   /**
    * Branches on action names; grouped radios are handled by reading selection state, so the
    * result is the same whichever radio in a group fired.
    */
   public void handleAction(String name) {
      // The three dialog buttons each save the chart preview's edits into its settings.
      if (name.equals("Apply")) {
         this.pricePreview.saveToSettings();
      } else if (name.equals("Default for New")) {
         this.pricePreview.saveToSettings();
      } else if (name.equals("Apply to All")) {
         this.pricePreview.saveToSettings();
      } else if (name.equals("Enable_Strikes_Color_Coding")) {
         // Strike colour rows follow the checkbox; when coding is turned on, the underlying colour
         // is enabled again only if that feature is also on, matching createStrikesPanel.
         boolean on = this.enableStrikesColorCoding.isSelected();
         if (on) {
            PropertyContainer container = this.owner.getPropertyStore();
            container.getProperty("Strikes_Degardee_Background").setDisabled(false);
            container.getProperty("Strikes_Degardee_Text").setDisabled(false);
            this.owner.getUnderlyingPriceColorProperty().setDisabled(!this.owner.isUnderlyingPriceColorEnabled());
         } else {
            PropertyContainer container = this.owner.getPropertyStore();
            container.getProperty("Strikes_Degardee_Background").setDisabled(true);
            container.getProperty("Strikes_Degardee_Text").setDisabled(true);
            this.owner.getUnderlyingPriceColorProperty().setDisabled(true);
         }

         // The underlying price radios follow the coding checkbox in both cases.
         this.onUnderlyingPriceRadio.setEnabled(on);
         this.offUnderlyingPriceRadio.setEnabled(on);
      } else if (name == "Use frame font" || name == "Use application font") {
         // Either status bar radio stores whether the frame font radio is now selected.
         this.owner.setBoolean("Use Frame Font for Status Bar", this.useFrameFontRadio.isSelected());
      } else if (name == "Left") {
         if (this.strikesLeftRadio.isSelected()) {
            this.owner.setPropertyValue("Alignment_For_Strikes", "Left");
         }

         if (this.pricesLeftRadio.isSelected()) {
            this.owner.setPropertyValue("Alignment_For_Prices", "Left");
         }
      } else if (name == "Center") {
         if (this.strikesCenterRadio.isSelected()) {
            this.owner.setPropertyValue("Alignment_For_Strikes", "Center");
         }

         if (this.pricesCenterRadio.isSelected()) {
            this.owner.setPropertyValue("Alignment_For_Prices", "Center");
         }
      } else if (name == "Right") {
         if (this.strikesRightRadio.isSelected()) {
            this.owner.setPropertyValue("Alignment_For_Strikes", "Right");
         }

         if (this.pricesRightRadio.isSelected()) {
            this.owner.setPropertyValue("Alignment_For_Prices", "Right");
         }
      } else if (name == "Show_Side") {
         // Show_Side becomes true only when the side-by-side radio is selected.
         Property showSide = this.owner.getPropertyStore().getProperty("Show_Side");
         if (this.showSideBySideRadio.isSelected()) {
            showSide.setValue(true);
         } else {
            showSide.setValue(false);
         }
      } else if (name.equals("Advanced Options Tabs Order")) {
         // The tab order is written to appOptions, while buildLayout read the initial choice from
         // generalOptions.
         if (this.defaultTabsOrderRadio.isSelected()) {
            this.appOptions.getGeneralSettings().setAdvancedTabsOrder(ExpiryOrder.DEFAULT);
         } else {
            this.appOptions.getGeneralSettings().setAdvancedTabsOrder(ExpiryOrder.BY_DTE);
         }
      } else if (name.equals("on underlying price bg") || name.equals("off underlying price bg")) {
         // The owner's flag follows the on radio, and the colour property is disabled unless both
         // the flag and strike colour coding are on.
         boolean enabled = this.onUnderlyingPriceRadio.isSelected();
         this.owner.setUnderlyingPriceColorEnabled(enabled);
         this.owner.getUnderlyingPriceColorProperty().setDisabled(!this.enableStrikesColorCoding.isSelected() || !enabled);
      }

   }

   public void reload() {
      // The scroll pane height is recomputed after the reload because the content height can
      // change with the rows.
      this.strikesTable.reload();
      this.resizeTableScroll();
   }

   @Override
   public void setVisible(boolean aFlag) {
      // The preview refreshes only while the panel is visible; refresh starts before and stops
      // before the superclass changes visibility.
      if (aFlag) {
         this.strikesTable.startRefresh();
      } else {
         this.strikesTable.stopRefresh();
      }

      super.setVisible(aFlag);
   }

   public TableProperties getModel() {
      // Returns the properties held by the preview table, not the owner field directly.
      return this.strikesTable.getProperties();
   }

   public void setPreviewColors(Color strikesDegardeeBg, Color strikesDegardeeFg) {
      // Forwards the strike colours to the chart preview.
      if (this.pricePreview != null) {
         this.pricePreview.setColors(strikesDegardeeBg, strikesDegardeeFg);
      }

   }

   // Fits the scroll pane to the table height, or to a font-scaled height when rows are taller than the font.
   private void resizeTableScroll() {
      Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      int height;
      // Both branches use as-needed scroll bars, and only the height source differs.
      if (this.strikesTable.getPreferredRowHeight() <= f.getSize()) {
         this.tableScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
         this.tableScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
         Insets insets = this.tableScroll.getBorder().getBorderInsets(this.tableScroll);
         // For example a content height of 200 with 2-pixel top and bottom insets gives 204.
         height = this.strikesTable.getContentHeight() + insets.top + insets.bottom;
      } else {
         this.tableScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
         this.tableScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
         // Rows taller than the font size use a height from SwingUtils2.linearScale with bounds
         // 120 and 380 and the font size, rounded to an int.
         height = (int)Math.round(SwingUtils2.linearScale((double)120.0F, (double)380.0F, (double)f.getSize()));
      }

      // Each size keeps its current width and takes the new height; equal minimum and maximum
      // heights stop the outer box layout from resizing the pane vertically.
      this.tableScroll.setMinimumSize(new Dimension(this.tableScroll.getMinimumSize().width, height));
      this.tableScroll.setMaximumSize(new Dimension(this.tableScroll.getMaximumSize().width, height));
      this.tableScroll.setPreferredSize(new Dimension(this.tableScroll.getPreferredSize().width, height));
   }
}
