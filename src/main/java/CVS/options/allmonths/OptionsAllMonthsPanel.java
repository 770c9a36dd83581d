/*
 * Popup that edits the look and content of all-months tables on a clone of the given
 * ChartSettings. Each row binds one named Property of that clone to the component the Property
 * supplies. The rows sit in colour groups, a font editor, check-box groups, a display group and a
 * Greeks model combo inside a scroll pane, with the button bar below. Buttons and the Enter/Escape
 * keys go to OptionsButtonListener, which records applied and hides the panel; the caller then
 * reads isApplied and getSettings. While the panel is shown, a FillListener observes every
 * property, and applyColors derives foreground, grid and net change colours from a changed
 * background.
 */
package CVS.options.allmonths;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.font.FontEditor;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.panes.FramePrefsPane;
import CVS.collections.ObjectListView;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemesManager;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import CVS.workspace.AbstractContentPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * A GUI for changing the look and feel of all months
 * tables.
 */
public class OptionsAllMonthsPanel extends PopupContent {

  // Controls.
  ChartSettings settings;
  /**
   * Set true only by the Apply action in OptionsButtonListener. Cancel and Escape leave it false.
   */
  boolean applied; // apply or cancel?

  // Pane to provide standard dialog layout and look.
  private FramePrefsPane buttonBarPane;
  /**
   * Wraps the button bar and is added after the scroll pane, so it sits outside the scrolled area.
   */
  private LabeledControlPanel preferencesPanel;

  // Handlers.
  OptionsButtonListener actionHandler = new OptionsButtonListener(this);
  /**
   * The constructor adds this to every component under contentPanel, and destroy removes it from
   * the same tree.
   */
  private OptionsKeyListener keyHandler = new OptionsKeyListener(this);
  /**
   * Font editor built from the settings' font settings and placed under the table colour group in
   * the right column.
   */
  private FontEditor modelPanel;

  /**
   * The plain default font and its metrics size every label, row, button and combo. They are field
   * initializers, so they exist before the constructor calls createButtonBar.
   */
  private Font titleFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
  private FontMetrics fontMetrics = FallbackFont.getMetrics(titleFont);

  /**
   * Root of the scrolled content, created in buildLayout. The recursive key listener is added to
   * and removed from this tree.
   */
  private JPanel contentPanel;
  // True if "Options All Months" is a simple content module.
  boolean optionsAllMonths;

  /**
   * Non-null only between registerObserver and unregisterObserver, that is, while the panel is
   * shown.
   */
  private FillListener propertiesObserver;

  public OptionsAllMonthsPanel(ChartSettings optionsIn) {
    // Every edit and listener uses this clone rather than optionsIn. The cast relies on clone
    // returning a ChartSettings.
    settings = (ChartSettings) optionsIn.clone();
    // Must be known before createButtonBar runs. When true, that method hides Apply to All and
    // leaves its label out of the button width.
    optionsAllMonths = CVSModulesFactory.getInstance()
        .isSimpleContent("Options All Months");

    // Order matters here. The button bar must exist before preferencesPanel wraps it, and the font
    // editor must exist before buildLayout places it.
    buttonBarPane = createButtonBar();
    preferencesPanel = new LabeledControlPanel(
        buttonBarPane, "CVS.Modules.OptionsAllMonths.PreferencesDialog",
        SwingConstants.CENTER);
    this.modelPanel = FontUtils.createEditor(settings.getFontSettings(), true);
    buildLayout();

    // Handle key strokes in the main canvas panel universally.
    SwingUtils2.addKeyListenerRecursively(contentPanel, keyHandler);
    setWindowType(2);
  }

  /**
   * Clean up.
   */
  @Override
  public void destroy() {
    if (canClose()) return;
    // Remove our listener references.
    SwingUtils2.removeKeyListenerRecursively(contentPanel, keyHandler);
    // Tears down the parts the constructor built: the key listeners, the preferences panel, the
    // button bar after actionHandler is removed, and the font editor.
    preferencesPanel.destroy();
    buttonBarPane.removeListener(actionHandler);
    buttonBarPane.destroy();
    modelPanel.destroy();
    // With settings nulled, getSettings, applyColors, showThemes and applyToExistingFrames must
    // not be called after destroy, because each dereferences it.
    settings.dispose();
    settings = null;
    super.destroy();
  }

  /**
   * Layout the screen.
   */
  private void buildLayout() {
    // Left column.
    ComponentPanel topPanel = new ComponentPanel();
    // Left column is a 2×2 grid with 5 px gaps. It holds the header title, header content,
    // highlight and net change groups, filled row by row in that order.
    topPanel.setLayout(new GridLayout(2, 2, 5, 5));

    // 2x2 Color Panels
    ComponentPanel headerTitleColorsPanel = new ComponentPanel();
    javax.swing.border.TitledBorder headerTitleBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Header Title Color"));
    headerTitleBorder.setTitleFont(titleFont);
    headerTitleColorsPanel.setBorder(headerTitleBorder);
    headerTitleColorsPanel.setLayout(new BoxLayout(headerTitleColorsPanel, BoxLayout.Y_AXIS));
    // Each group alternates vertical glue with 2 px struts, so spare height is spread evenly
    // between its rows.
    headerTitleColorsPanel.add(Box.createVerticalGlue());
    headerTitleColorsPanel.add(createPropertyRow("Background", "Header Title Background"));
    headerTitleColorsPanel.add(Box.createVerticalStrut(2));
    headerTitleColorsPanel.add(Box.createVerticalGlue());
    headerTitleColorsPanel.add(createPropertyRow("Foreground", "Header Title Foreground"));
    headerTitleColorsPanel.add(Box.createVerticalStrut(2));
    headerTitleColorsPanel.add(Box.createVerticalGlue());

    ComponentPanel headerContentPanel = new ComponentPanel();
    javax.swing.border.TitledBorder headerContentBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Header Content Colors"));
    headerContentBorder.setTitleFont(titleFont);
    headerContentPanel.setBorder(headerContentBorder);
    headerContentPanel.setLayout(new BoxLayout(headerContentPanel, BoxLayout.Y_AXIS));
    headerContentPanel.add(Box.createVerticalGlue());
    headerContentPanel.add(createPropertyRow("Background", "Header Content Background"));
    headerContentPanel.add(Box.createVerticalStrut(2));
    headerContentPanel.add(Box.createVerticalGlue());
    headerContentPanel.add(createPropertyRow("Foreground", "Header Content Foreground"));
    headerContentPanel.add(Box.createVerticalStrut(2));
    headerContentPanel.add(Box.createVerticalGlue());

    ComponentPanel contentBackgroundColorsPanel = new ComponentPanel();
    javax.swing.border.TitledBorder contentBackgroundBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Table"));
    contentBackgroundBorder.setTitleFont(titleFont);
    contentBackgroundColorsPanel.setBorder(contentBackgroundBorder);
    contentBackgroundColorsPanel.setLayout(new BoxLayout(contentBackgroundColorsPanel, BoxLayout.Y_AXIS));
    contentBackgroundColorsPanel.add(Box.createVerticalGlue());
    contentBackgroundColorsPanel.add(createPropertyRow(Messages.getMessage("Properties", "Background"), "Table Content Background"));
    contentBackgroundColorsPanel.add(Box.createVerticalStrut(2));
    contentBackgroundColorsPanel.add(Box.createVerticalGlue());
    contentBackgroundColorsPanel.add(createPropertyRow(Messages.getMessage("Properties", "Foreground"), "Table Content Foreground"));
    contentBackgroundColorsPanel.add(Box.createVerticalStrut(2));
    contentBackgroundColorsPanel.add(Box.createVerticalGlue());
    contentBackgroundColorsPanel.add(createPropertyRow(Messages.getMessage("Properties", "Grid"), "Table Grid Color"));
    contentBackgroundColorsPanel.add(Box.createVerticalStrut(2));
    contentBackgroundColorsPanel.add(Box.createVerticalGlue());
    contentBackgroundColorsPanel.add(createPropertyRow(Messages.getMessage("Properties", "id_insets"), "Row Insets"));
    contentBackgroundColorsPanel.add(Box.createVerticalStrut(2));
    contentBackgroundColorsPanel.add(Box.createVerticalGlue());

    ComponentPanel highlightColorPanel = new ComponentPanel();
    javax.swing.border.TitledBorder highlightColorPanelBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Highlight Colors"));
    highlightColorPanelBorder.setTitleFont(titleFont);
    highlightColorPanel.setBorder(highlightColorPanelBorder);
    highlightColorPanel.setLayout(new BoxLayout(highlightColorPanel,BoxLayout.Y_AXIS));
    highlightColorPanel.add(Box.createVerticalGlue());
    highlightColorPanel.add(createPropertyRow("Enable", "Enable Highlight"));
    highlightColorPanel.add(Box.createVerticalStrut(2));
    highlightColorPanel.add(Box.createVerticalGlue());
    highlightColorPanel.add(createPropertyRow("Background", "Highlight Background"));
    highlightColorPanel.add(Box.createVerticalStrut(2));
    highlightColorPanel.add(Box.createVerticalGlue());
    highlightColorPanel.add(createPropertyRow("Foreground", "Highlight Foreground"));
    highlightColorPanel.add(Box.createVerticalStrut(2));
    highlightColorPanel.add(Box.createVerticalGlue());

    ComponentPanel netChangeColorPanel = new ComponentPanel();
    javax.swing.border.TitledBorder netChangeColorPanelBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Net Change Colors"));
    netChangeColorPanelBorder.setTitleFont(titleFont);
    netChangeColorPanel.setBorder(netChangeColorPanelBorder);
    netChangeColorPanel.setLayout(new BoxLayout(netChangeColorPanel, BoxLayout.Y_AXIS));
    netChangeColorPanel.add(Box.createVerticalGlue());
    netChangeColorPanel.add(createPropertyRow( "Positive", "Net Change Positive Color"));
    netChangeColorPanel.add(Box.createVerticalStrut(2));
    netChangeColorPanel.add(Box.createVerticalGlue());
    netChangeColorPanel.add(createPropertyRow("Negative", "Net Change Negative Color"));
    netChangeColorPanel.add(Box.createVerticalStrut(2));
    netChangeColorPanel.add(Box.createVerticalGlue());

    topPanel.add(headerTitleColorsPanel);
    topPanel.add(headerContentPanel);
    topPanel.add(highlightColorPanel);
    topPanel.add(netChangeColorPanel);

    // Right column: table and font panels
    ComponentPanel rightPanel = new ComponentPanel();
    // Right column stacks the table colour group above the font editor.
    rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
    rightPanel.add(contentBackgroundColorsPanel);
    rightPanel.add(modelPanel);

    // Put the two columns together
    ComponentPanel headerPanel = new ComponentPanel();
    // The two columns side by side form the first row of contentPanel.
    headerPanel.setLayout(new BoxLayout(headerPanel,BoxLayout.X_AXIS));
    headerPanel.add(topPanel);
    headerPanel.add(rightPanel);

    ComponentPanel checkBoxesPanel = new ComponentPanel();
    checkBoxesPanel.setLayout(new BoxLayout(checkBoxesPanel,BoxLayout.X_AXIS));

    // bidAskSizeColumnShown
    ComponentPanel bidAskSizeColumnShown = new ComponentPanel();
    javax.swing.border.TitledBorder bidAskSizeColumnShownBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "id_oam_show_size_prices"));
    bidAskSizeColumnShownBorder.setTitleFont(titleFont);
    bidAskSizeColumnShown.setBorder(bidAskSizeColumnShownBorder);
    bidAskSizeColumnShown.setLayout(new BoxLayout(bidAskSizeColumnShown, BoxLayout.Y_AXIS));
    JPanel marketBidAskPanel = new ComponentPanel();
    marketBidAskPanel.setLayout(new BoxLayout(marketBidAskPanel, BoxLayout.X_AXIS));
    marketBidAskPanel.add(createPropertyRow(Messages.getMessage("Properties", "Show Bid/Ask Size"), "Show Bid/Ask Size"));
    JPanel marketLastPanel = new ComponentPanel();
    marketLastPanel.setLayout(new BoxLayout(marketLastPanel, BoxLayout.X_AXIS));
    marketLastPanel.add(createPropertyRow(Messages.getMessage("Properties", "Show Last Size"), "Show Last Size"));
    bidAskSizeColumnShown.add(marketBidAskPanel);
    bidAskSizeColumnShown.add(Box.createVerticalStrut(6));
    bidAskSizeColumnShown.add(marketLastPanel);
    bidAskSizeColumnShown.add(Box.createVerticalGlue());

    // Show in header cells
    ComponentPanel showInHeaderCellsPanel = new ComponentPanel();
    javax.swing.border.TitledBorder correspondingHeaderPanelBorder = BorderFactory
    .createTitledBorder(Messages.getMessage("Properties", "Show In Header Cells"));
    correspondingHeaderPanelBorder.setTitleFont(titleFont);
    showInHeaderCellsPanel.setBorder(correspondingHeaderPanelBorder);
    // Three rows of two cells, filled left to right. The rows are underlying price and days till
    // expiration, then expiration date and volatility, then the two last underlining rows.
    showInHeaderCellsPanel.setLayout(new GridLayout(3,2));

    JPanel underlyingPrice = new ComponentPanel();
    underlyingPrice.setLayout(new BoxLayout(underlyingPrice, BoxLayout.X_AXIS));
    underlyingPrice.add(createPropertyRow(Messages.getMessage("Properties", "Show Underlining Price"), "Show Underlying Price"));
    underlyingPrice.add(Box.createHorizontalGlue());

    JPanel daysToExpirationPanel = new ComponentPanel();
    daysToExpirationPanel.setLayout(new BoxLayout(daysToExpirationPanel, BoxLayout.X_AXIS));
    daysToExpirationPanel.add(createPropertyRow( Messages.getMessage("Properties", "Show Days Till Expiration"), "Show Days Till Expiration"));
    daysToExpirationPanel.add(Box.createHorizontalGlue());

    JPanel expirationDatePanel = new ComponentPanel();
    expirationDatePanel.setLayout(new BoxLayout(expirationDatePanel, BoxLayout.X_AXIS));
    expirationDatePanel.add(createPropertyRow(Messages.getMessage("Properties", "Show Expiration Date"), "Show Expiration Date"));
    expirationDatePanel.add(Box.createHorizontalStrut(4));
    expirationDatePanel.add(Box.createHorizontalGlue());

    JPanel volPanel = new ComponentPanel();
    volPanel.setLayout(new BoxLayout(volPanel, BoxLayout.X_AXIS));
    volPanel.add(createPropertyRow( Messages.getMessage("Properties", "Show Volume"), "Show Volatility"));
    volPanel.add(Box.createHorizontalStrut(55));
    volPanel.add(Box.createHorizontalGlue());

    JPanel lastUnderliningDatePanel = new ComponentPanel();
    lastUnderliningDatePanel.setLayout(new BoxLayout(lastUnderliningDatePanel, BoxLayout.X_AXIS));
    lastUnderliningDatePanel.add(createPropertyRow(Messages.getMessage("Properties", "Last Underlining Date"), "Show last underlining date"));
    lastUnderliningDatePanel.add(Box.createHorizontalGlue());

    JPanel lastUnderliningMomentPanel = new ComponentPanel();
    lastUnderliningMomentPanel.setLayout(new BoxLayout(   lastUnderliningMomentPanel, BoxLayout.X_AXIS));
    lastUnderliningMomentPanel.add(createPropertyRow(Messages.getMessage("Properties", "Last Underlining Moment"), "Show last underlining moment"));
    lastUnderliningMomentPanel.add(Box.createHorizontalGlue());

    showInHeaderCellsPanel.add(underlyingPrice);
    showInHeaderCellsPanel.add(daysToExpirationPanel);
    showInHeaderCellsPanel.add(expirationDatePanel);
    showInHeaderCellsPanel.add(volPanel);
    showInHeaderCellsPanel.add(lastUnderliningDatePanel);
    showInHeaderCellsPanel.add(lastUnderliningMomentPanel);

    // The two check-box groups sit side by side with 5 px gaps, and glue takes the remaining
    // width.
    checkBoxesPanel.add(Box.createHorizontalStrut(5));
    checkBoxesPanel.add(bidAskSizeColumnShown);
    checkBoxesPanel.add(Box.createHorizontalStrut(5));
    checkBoxesPanel.add(showInHeaderCellsPanel);
    checkBoxesPanel.add(Box.createHorizontalGlue());

    // displayPanel
    ComponentPanel headerPricePanel = new ComponentPanel();
    headerPricePanel.setLayout(new BoxLayout(headerPricePanel, BoxLayout.X_AXIS));
    ComponentPanel priceNamePanel = createPropertyRow(Messages.getMessage("Properties", "Display Price Name in Header"), "Show the price name");
    ComponentPanel displayPanel2 = new ComponentPanel();
    displayPanel2.setLayout(new BoxLayout(displayPanel2, BoxLayout.X_AXIS));
    displayPanel2.add(priceNamePanel);
    TitledBorder displayTitledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Display"));
    displayTitledBorder.setTitleFont(titleFont);
    displayPanel2.setBorder(displayTitledBorder);
    headerPricePanel.add(Box.createHorizontalStrut(5));
    headerPricePanel.add(displayPanel2);

    // Greeks model panel
    ComponentPanel optionsModelPanel2 = new ComponentPanel();
    // The Greeks Model property must exist and supply a JComboBox, because the cast on the next
    // line throws otherwise.
    JComponent modelCombo = settings.getProperties().getProperty("Greeks Model").getOrCreateComponent();
    modelCombo.setFont(titleFont);
    int comboWidth = getComboWidth((JComboBox) modelCombo);
    // Setting the same size as minimum, preferred and maximum stops BoxLayout from stretching or
    // shrinking the combo. The width is the combo's widest item plus padding, and the height is
    // the font height plus 6.
    Dimension optionsModelPanel2Dimension = new Dimension(comboWidth, fontMetrics.getHeight()+6);
    modelCombo.setMinimumSize(optionsModelPanel2Dimension);
    modelCombo.setPreferredSize(optionsModelPanel2Dimension);
    modelCombo.setMaximumSize(optionsModelPanel2Dimension);
    optionsModelPanel2.setLayout(new BoxLayout(optionsModelPanel2, BoxLayout.X_AXIS));
    optionsModelPanel2.add(Box.createHorizontalStrut(5));
    JLabel modelLabel = new JLabel(Messages.getMessage("Options", "Model"));
    modelLabel.setFont(titleFont);
    optionsModelPanel2.add(modelLabel);
    optionsModelPanel2.add(Box.createHorizontalStrut(90));
    optionsModelPanel2.add(modelCombo);
    optionsModelPanel2.add(Box.createHorizontalGlue());

    // Vertical order is the colour columns, the check-box groups, the display group, and then the
    // model row after a 55 px gap.
    contentPanel = new JPanel();
    contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
    contentPanel.add(headerPanel);
    contentPanel.add(Box.createVerticalStrut(2));
    contentPanel.add(Box.createVerticalGlue());
    contentPanel.add(checkBoxesPanel);
    contentPanel.add(Box.createVerticalGlue());
    contentPanel.add(Box.createVerticalStrut(2));
    contentPanel.add(headerPricePanel);
    contentPanel.add(Box.createVerticalStrut(55));
    contentPanel.add(optionsModelPanel2);

    // Only contentPanel scrolls. preferencesPanel is added after the scroll pane and stays outside
    // it.
    JScrollPane stupnicka = new JScrollPane(contentPanel);
    setScrollIncrements(stupnicka);
    ComponentPanel centerPanel = new ComponentPanel();
    centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
    centerPanel.add(stupnicka);
    centerPanel.add(preferencesPanel);

    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    // add with no constraint puts centerPanel in the BorderLayout centre, so it fills the space
    // inside the 5 px border.
    setLayout(new BorderLayout());
    add(centerPanel);

  }

  /**
   * Construct and return the standard Options dialog action bar
   * pane.
   */
  private FramePrefsPane createButtonBar() {
    // Apply to All is always built into the bar and then hidden below when the module is simple
    // content.
    FramePrefsPane buttonBar = FramePrefsPane.createBuilder()
        .withApply()
        .withDefaultForNew()
        .withApplyToAll()
        .withTheme("Options All Months")
        .withCancel()
        .withColumns(10)
        .build();

    buttonBar.setBorder(BorderFactory.createEmptyBorder(0, 10, 5, 10));
    buttonBar.addListener(actionHandler);
    // Here "Apply to All" is hidden, so its label is left out of the shared width computed below.
    if (optionsAllMonths) {
      buttonBar.hideButton("Apply to All");
    }

    // Every button gets the same width: 25 px plus the widest of the Apply, Default for New,
    // Cancel and, when shown, Apply to All labels. Label widths of 30, 90, 40 and 60 give 115. The
    // height is the font height plus 10.
    int minWidth = 25;
    int applyWidth = fontMetrics.stringWidth(Messages.getMessage("Properties", "Apply"));
    int applyAllWidth = fontMetrics.stringWidth(Messages.getMessage("Properties", "Apply to All"));
    int defaultWidth = fontMetrics.stringWidth(Messages.getMessage("Properties", "Default for New"));
    int cancelWidth = fontMetrics.stringWidth(Messages.getMessage("Properties", "Cancel"));
    int maxButtonWidth;
    if (!optionsAllMonths) {
      maxButtonWidth = minWidth + Math.max(applyWidth, Math.max(applyAllWidth, Math.max(defaultWidth, cancelWidth)));
    } else {
      maxButtonWidth = minWidth + Math.max(applyWidth, Math.max(defaultWidth, cancelWidth));
    }
    int maxButtonHeight = fontMetrics.getHeight() + 10;
    buttonBar.addButton("Apply", maxButtonWidth, maxButtonHeight);
    buttonBar.addButton("Default for New", maxButtonWidth, maxButtonHeight);
    // The button is added only when it is not hidden, matching the width chosen above.
    if (!optionsAllMonths) {
      buttonBar.addButton("Apply to All", maxButtonWidth, maxButtonHeight);
    }
    buttonBar.addButton("Cancel", maxButtonWidth, maxButtonHeight);
    buttonBar.addButton("Themes", maxButtonWidth, maxButtonHeight);
    return buttonBar;
  }

  /**
   * A helper method to create in property panel.
   * Entered properties are created and connected to graphical components.
   *
   * @param title name of component that the property belongs to
   * @param name name of property that will be changed
   * @return property panel
   */
  private ComponentPanel createPropertyRow(String title, String name) {
    // The property must exist under name, since a missing one makes getOrCreateComponent throw
    // NullPointerException.
    Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

    Property modifier = settings.getProperties().getProperty(name);
    // Non-check-box controls get a fixed box that is the font height plus 6 high and six 'W'
    // widths plus 30 wide. A 'W' of 11 px gives a width of 96.
    int rowHeight = fontMetrics.getHeight()+6;
    int textLength = fontMetrics.charWidth('W')*6+30;
    Dimension controlDimension = new Dimension(textLength,  rowHeight);
    JComponent control = modifier.getOrCreateComponent();
    control.setFont(font);
    ComponentPanel labeledPanel = new ComponentPanel();
    labeledPanel.setLayout(new BoxLayout(labeledPanel, BoxLayout.X_AXIS));
    // A check box carries its own text, shown exactly as passed rather than looked up in Messages.
    // The cast requires the component to be a CVSCheckBox.
    if( control instanceof JCheckBox ) {
      CVSCheckBox checkBox = (CVSCheckBox)control;
      // The check box is at least 80 px wide and prefers the title width plus 40. Its width is
      // unbounded but its height is fixed at rowHeight.
      checkBox.setMinimumSize(new
          Dimension(80,rowHeight));
      checkBox.setPreferredSize(new Dimension( fontMetrics.stringWidth(title) + 40, rowHeight));
      checkBox.setMaximumSize(new Dimension(Integer.MAX_VALUE,rowHeight));
      checkBox.setText(title);
      labeledPanel.add(checkBox);
      labeledPanel.add(Box.createHorizontalGlue());
    }
    else {
      // Other controls get a label looked up in Messages under Properties with title as the key,
      // then glue, then the control at its fixed size. A null control leaves a row with only the
      // label.
      JLabel label = new JLabel(Messages.getMessage("Properties", title));
      label.setFont(font);
      labeledPanel.add(label);
      labeledPanel.add(Box.createHorizontalGlue());
      if ( control != null) {
        control.setMinimumSize(controlDimension);
        control.setMaximumSize(controlDimension);
        control.setPreferredSize(controlDimension);
        labeledPanel.add(control);
      }
    }
    return labeledPanel;
  }

  /**
   * Indicate if this panel was applied (or cancelled).
   */
  public boolean isApplied() {
    return applied;
  }

  /**
   * Return all settings configured on this panel.
   */
  public PropertyContainer getSettings() {
    return settings.getProperties();
  }

  /**
   * Helper method to find width of the widest combo box item.
   * @param combo from which to find widest item
   * @return width of the widest item in pixels
   */
  private int getComboWidth(JComboBox combo) {
    // Starts at 100, takes the widest item plus 30, then adds 30 more. A widest item of 120 px
    // gives 180, and an empty combo gives 130. Any throwable is reported and 100 is returned.
    try {
      int width = 100;
      for (int i=0; i<combo.getItemCount(); i++) {
        int itemLength  = fontMetrics.stringWidth(String.valueOf(combo.getItemAt(i)));
        width = Math.max(width, itemLength + 30);
      }
      return width+30;
    }
    catch (Throwable t) {
      ErrorReporter.report(t, getClass());
    }
    return 100;
  }

  /**
   * Propagate the current choices to existing frames.
   */
  final void applyToExistingFrames() {
    // Only AllMonthsContentPane instances in the workspace receive loadConfig with this panel's
    // working settings. Other panes are skipped.
    ObjectListView contentPanes = CVSModulesFactory.getInstance().getWorkspaceInfo();
    for (int i = 0; i < contentPanes.size(); i++) {
      AbstractContentPane contentPane = (AbstractContentPane)contentPanes.get(i);
      if (contentPane instanceof AllMonthsContentPane) {
        ((AllMonthsContentPane)contentPane).loadConfig(settings);
      }
    }
  }

  /**
   * Only the four background properties trigger changes; any other name leaves the container
   * untouched. foreground is always true and is passed to getAdjustedColor for every derived
   * colour.
   */
  final void applyColors(Property p) {
    boolean foreground = true;
    PropertyContainer pc = getSettings();
    // The table background drives four other colours. These are the content foreground, green and
    // red net change colours shifted away from the background when too similar, and a grid colour
    // from ThemeColors.
    if(p.getName().equals("Table Content Background")) {
      Color background = (Color) p.getValue();
      Color tableContentForeground = ColorUtils.getAdjustedColor(background, null, foreground);
      Color netPositive = pickColor(background, Color.GREEN);
      Color netNegative = pickColor(background, Color.RED);

      Color table = ThemeColors.computeGridColor(background);

      Property p2 = pc.getProperty("Table Content Foreground");
      p2.setValue(tableContentForeground);
      p2 = pc.getProperty("Net Change Positive Color");
      p2.setValue(netPositive);
      p2 = pc.getProperty("Net Change Negative Color");
      p2.setValue(netNegative);
      p2 = pc.getProperty("Table Grid Color");
      p2.setValue(table);
    }
    else if(p.getName().equals("Header Content Background")) {
      // The header content, header title and highlight backgrounds each derive only their matching
      // foreground.
      Color headerContentForeground = (Color) p.getValue();
      headerContentForeground = ColorUtils.getAdjustedColor(headerContentForeground, null, foreground);
      Property p2 = pc.getProperty("Header Content Foreground");
      p2.setValue(headerContentForeground);
    }
    else if(p.getName().equals("Header Title Background")) {
      Color headerContentTitleForeground = (Color) p.getValue();
      headerContentTitleForeground = ColorUtils.getAdjustedColor(headerContentTitleForeground, null, foreground);
      Property p2 = pc.getProperty("Header Title Foreground");
      p2.setValue(headerContentTitleForeground);
    }
    else if(p.getName().equals("Highlight Background")) {
      Color highlightColor = (Color) p.getValue();
      highlightColor = ColorUtils.getAdjustedColor(highlightColor, null, foreground);
      Property p2 = pc.getProperty("Highlight Foreground");
      p2.setValue(highlightColor);
    }
  }

  /**
   * Register a FillListener for each property on this
   * panel.
   */
  private void registerObserver() {
    // A new FillListener is created on each call and added to every property. Failures are
    // reported rather than thrown, so showing continues.
    propertiesObserver = new FillListener(this);
    try {
      addPropertyListeners(getSettings(), propertiesObserver);
    }
    catch(Throwable t) {
      ErrorReporter.report(t, getClass(), "register properties observer");
    }
  }

  /**
   * Unregister the property change FillListeners
   * if they're registered.
   */
  private void unregisterObserver() {
    // Returns early when nothing is registered. Clearing the field afterwards makes a second call
    // a no-op.
    if (propertiesObserver == null) return;
    // It's registered, remove it.
    try {
      removePropertyListeners(getSettings(), propertiesObserver);
    }
    catch(Throwable t) {
      ErrorReporter.report(t, getClass(), "unregister properties observer");
    }
    propertiesObserver = null;
  }

  /**
   * Register a FillListener for each property on this
   * panel.
   */
  private void addPropertyListeners(PropertyContainer container, FillListener l) {
    // Names whose lookup returns null are skipped.
    for (Enumeration enum1 = container.propertyNames(); enum1.hasMoreElements(); ) {
      Property modifier = container.getProperty(((String) enum1.nextElement()).toString());
      if (modifier != null) modifier.addChangeListener(l);
    }
  }

  private void removePropertyListeners(PropertyContainer container, FillListener l) {
    // Does nothing when either the container or the listener is null.
    if (container == null || l == null) return;
    for (Enumeration enum1 = container.propertyNames(); enum1.hasMoreElements(); ) {
      Property modifier = container.getProperty(((String) enum1.nextElement()).toString());
      if (modifier != null) modifier.removeChangeListener(l);
    }
  }

  /**
   * Handle this popup content being shown.
   */
  @Override
  protected void beforeShow() {
    // The observer is registered before the superclass show steps and removed first on hide, so it
    // is attached only while the panel is visible.
    registerObserver();
    super.beforeShow();
    super.fitToScreen();
  }

  /**
   * Handle this popup content being hidden.
   */
  @Override
  protected void beforeHide() {
    unregisterObserver();
    super.beforeHide();
  }

  /**
   * Configure both scroll bars of the scroll pane
   * to provide standard scrolling behavior.
   *
   * @param sp the scroll pane to configure.
   */
  private void setScrollIncrements(JScrollPane sp) {
    if (sp == null) return;
    JScrollBar scrollBar = sp.getVerticalScrollBar();
    // Each unit step scrolls 20 px in both directions. A null pane is ignored.
    scrollBar.setUnitIncrement(20);
    scrollBar = sp.getHorizontalScrollBar();
    scrollBar.setUnitIncrement(20);
  }


  /**
   * Returns positive unchanged unless ColorUtils judges it too similar to background. In that case
   * ColorUtil.adjustAway supplies a shifted colour.
   */
  private Color pickColor(Color background, Color positive) {
  //   adjust positive
    if(ColorUtils.isTooSimilar(background, positive))
      return ColorUtil.adjustAway(background, positive);
    return positive;
  }

  final void showThemes() {
    ThemesManager manager = ThemesManager.getInstance();
    // This local PropertyContainer shadows the settings field for the rest of the method.
    PropertyContainer settings = this.settings.getProperties();
    Color tableBackground = (Color)settings.getProperty("Table Content Background").getValue();
    // The chooser is seeded with the current table background. A null result leaves the settings
    // unchanged; otherwise the result must be an AllMonthsTheme, and its values are written into
    // the properties.
    ModuleConfig config = manager.showThemeChooser(this, "Options All Months", tableBackground);
    if (config != null) {
      AllMonthsTheme theme = (AllMonthsTheme)config;
      theme.saveTo(settings);
    }
  }
}  // OptionsAllMonthsPanel
