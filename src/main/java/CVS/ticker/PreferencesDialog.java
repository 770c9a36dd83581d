/*
 * Builds the ticker preferences popup, which edits a clone of the given settings and exposes the
 * outcome through isApplied and getSettings. The constructor creates the helper listeners first,
 * because building the button bar, the property rows and the compact checkbox registers them. It
 * then builds the preview, then the layout: font rows, color rows, the compact checkbox, the
 * preview and help. While the popup is shown, a properties adapter listens to every property, and
 * it is detached on hide. destroy removes the key listener, tears down the help component and
 * button bar, and releases the cloned settings.
 */
package CVS.ticker;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.FramePrefsPane;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemesManager;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public class PreferencesDialog extends PopupContent {

  private TitledBorder border;

  /**
   * Static, yet reset to 110 by each constructor; it fixes the preferred height of the preview
   * scroll pane.
   */
  private static int previewHeight;

  private ColorRule compactListener;

  ButtonListener buttonListener;

  private FieldListener fieldListener;

  private PropertiesAdapter propertiesListener;

  private EnterEscapeKeyAdapter keyListener;

  /**
   * Working copy that every row edits; ButtonListener saves it or applies it to all ticker panes.
   */
  TickerSettings settings;

  PropertyContainer properties;

  /**
   * Set to true only by the Apply action; Cancel and Escape leave it false.
   */
  boolean applied;

  /**
   * Kept so setDescriptionEnabled can toggle the Description font row when the data view changes.
   */
  ComponentPanel descriptionPanel;

  private ComponentPanel previewPanel;

  private JScrollPane previewScroll;

  QuoteCanvas previewPane;

  /**
   * Metrics of the default plain font, used to size the buttons and editors, so it must be set
   * before buildButtonBar and createPropertyRow run.
   */
  private FontMetrics metrics;

  private ComponentPanel columnsPanel;

  private FramePrefsPane buttonBar;

  private LabeledControlPanel helpComponent;

  public PreferencesDialog(TickerSettings parent) {
    // Works on a clone rather than the passed-in object, so a cancelled dialog leaves the caller's
    // settings object unedited.
    settings = (TickerSettings) parent.clone();
    properties = settings.getProperties().getModel();
    applied = false;
    metrics = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    previewHeight = 110;
    // The listeners must exist before buildButtonBar and buildPanel, which register them on the
    // bar, the property rows and the checkbox; created later, the registrations would receive
    // null.
    keyListener = new EnterEscapeKeyAdapter(this);
    compactListener = new ColorRule(this);
    buttonListener = new ButtonListener(this);
    fieldListener = new FieldListener(this);
    previewPane = new QuoteCanvas(this);
    buttonBar = buildButtonBar();
    helpComponent = new LabeledControlPanel(buttonBar, "CVS.Modules.QuotesMonitor.PreferencesDialog", 0);

    // Must precede buildPanel, which adds the previewPanel built here.
    buildPreview();

    add(buildPanel());

    // Enter and Escape handling covers only the font and color columns, which exist once
    // buildPanel has run.
    SwingUtils2.addKeyListenerRecursively(columnsPanel, keyListener);
  }

  @Override
  public void destroy() {
    compactListener = null;
    buttonListener = null;
    fieldListener = null;

    // Undoes the recursive key listener added in the constructor.
    SwingUtils2.removeKeyListenerRecursively(columnsPanel, keyListener);

    helpComponent.destroy();
    buttonBar.removeListener(buttonListener);
    buttonBar.destroy();
    settings.release();
    super.destroy();
  }

  private ComponentPanel buildPanel() {
    ComponentPanel panel = new ComponentPanel();

    ComponentPanel colorsPanel = new ComponentPanel();
    // The border field is reused, so after buildPanel it holds only the Font panel's border.
    border = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Colors"));
    border.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    colorsPanel.setBorder(border);
    colorsPanel.setLayout(new BoxLayout(colorsPanel, BoxLayout.Y_AXIS));
    colorsPanel.add(createPropertyRow(Messages.getMessage("Properties", "Background"), "Background"));
    colorsPanel.add(createPropertyRow(Messages.getMessage("Properties", "Foreground"), "Foreground"));
    colorsPanel.add(createPropertyRow(Messages.getMessage("Properties", "Low"), "Lower Value"));
    colorsPanel.add(createPropertyRow(Messages.getMessage("Properties", "High"), "Higher Value"));

    /** Font Panel */
    ComponentPanel fontPanel = new ComponentPanel();
    border = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Font"));
    border.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    fontPanel.setBorder(border);
    fontPanel.setLayout(new BoxLayout(fontPanel, BoxLayout.Y_AXIS));

    // Assigned before setDescriptionEnabled, which iterates this panel's children.
    descriptionPanel = createPropertyRow(Messages.getMessage("Properties", "Description"), "Description");
    setDescriptionEnabled(
        properties.getProperty("Data views").getValue().equals("Detailed"));

    fontPanel.add(descriptionPanel);
    fontPanel.add(createPropertyRow(Messages.getMessage("Properties", "Last Price"), "Last Price"));
    fontPanel.add(createPropertyRow(Messages.getMessage("Properties", "Net Change"), "Net Change"));
    fontPanel.add(createPropertyRow(Messages.getMessage("Properties", "Net Change Percent"), "Net Change Percent"));
    fontPanel.add(createPropertyRow(Messages.getMessage("Properties", "Symbol"), "Symbol"));

    /** CompactMode Panel */
    CVSCheckBox compactBox = new CVSCheckBox("Compact", Messages.getMessage("Properties", "Compact Data View"));
    compactBox.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    compactBox.setToolTipText(Messages.getMessage("Properties", "Compact Data View"));
    // Checked only when the data view is exactly "Compact"; any other value leaves it unchecked.
    compactBox.setSelected(properties.getProperty("Data views").getValue().equals("Compact"));
    compactBox.addCheckListener(compactListener);

    ComponentPanel compactRow = new ComponentPanel();
    compactRow.setLayout(new BoxLayout(compactRow, BoxLayout.X_AXIS));
    compactRow.add(Box.createHorizontalStrut(4));
    compactRow.add(compactBox);
    compactRow.add(Box.createHorizontalGlue());

    ComponentPanel rightPanel = new ComponentPanel();
    rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
    rightPanel.add(colorsPanel);
    rightPanel.add(Box.createVerticalGlue());
    rightPanel.add(compactRow);

    // Font rows on the left, a 5-pixel gap, then the colors and compact checkbox on the right.
    columnsPanel = new ComponentPanel();
    columnsPanel.setLayout(new BoxLayout(columnsPanel, BoxLayout.X_AXIS));
    columnsPanel.add(fontPanel);
    columnsPanel.add(Box.createHorizontalStrut(5));
    columnsPanel.add(rightPanel);

    /** Main Panel */
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

    panel.add(columnsPanel);
    panel.add(Box.createVerticalStrut(5));
    panel.add(previewPanel);
    panel.add(Box.createVerticalStrut(5));
    panel.add(helpComponent);
    panel.add(Box.createVerticalStrut(5));

    return panel;
  }

  private FramePrefsPane buildButtonBar() {
    FramePrefsPane bar = FramePrefsPane.createBuilder()
        .withApply()
        .withDefaultForNew()
        .withApplyToAll()
        .withCancel()
        .withTheme("Ticker")
        .build();
    bar.addListener(buttonListener);

    // All buttons share the width of the widest of the four measured captions plus 25; for
    // example, a widest caption of 80 px gives 105. Themes is not measured but gets the same size,
    // and the height is the font height plus 10.
    int width = Math.max(metrics.stringWidth(Messages.getMessage("Properties", "Apply")), Math.max(metrics.stringWidth(Messages.getMessage("Properties", "Apply to All")), Math.max(metrics.stringWidth(Messages.getMessage("Properties", "Default for New")), metrics.stringWidth(Messages.getMessage("Properties", "Cancel"))))) + 25;
    int height = metrics.getHeight() + 10;

    bar.setControlSize("Apply", width, height);
    bar.setControlSize("Default for New", width, height);
    bar.setControlSize("Apply to All", width, height);
    bar.setControlSize("Cancel", width, height);
    bar.setControlSize("Themes", width, height);

    return bar;
  }

  private ComponentPanel createPropertyRow(String label, String propertyKey) {
    // Every editor gets a fixed size of six 'W' widths plus 30 by the font height plus 6; with a
    // 10-px W and 15-px font height, that is 90 by 21.
    int width = metrics.charWidth('W') * 6 + 30;
    int height = metrics.getHeight() + 6;
    Dimension dim = new Dimension(width, height);
    Property property = settings.getProperties().getModel().getProperty(propertyKey);
    // Each row adds the field listener to its own property, so every edited property reports
    // changes.
    property.addChangeListener(fieldListener);
    JLabel jLabel = new JLabel(label);
    jLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    JComponent component = property.getOrCreateComponent();
    ComponentPanel row = new ComponentPanel();
    row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
    row.add(jLabel);
    row.add(Box.createHorizontalGlue());
    // A property may supply no editor component, and its row then shows only the label.
    if (component != null) {
      component.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      component.setMinimumSize(dim);
      component.setPreferredSize(dim);
      component.setMaximumSize(dim);
      row.add(component);
    }
    return row;
  }

  public boolean isApplied() {
    return applied;
  }

  public TickerSettings getSettings() {
    return settings;
  }

  /**
   * Swing does not disable a container's children along with the container, so each child is
   * disabled first.
   */
  final void setDescriptionEnabled(boolean enabled) {
    for (int i = 0; i < descriptionPanel.getComponentCount(); i++) {
      descriptionPanel.getComponent(i).setEnabled(enabled);
    }
    descriptionPanel.setEnabled(enabled);
  }

  private void buildPreview() {
    previewPanel = new ComponentPanel();
    previewPanel.setLayout(new BorderLayout());
    TitledBorder previewBorder = BorderFactory.createTitledBorder(Messages.getMessage("General", "Preview"));
    previewBorder.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    previewPanel.setBorder(previewBorder);
    previewScroll = new JScrollPane(previewPane);
    previewScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    // The preview scrolls only sideways, and its height is pinned to previewHeight while the width
    // keeps the scroll pane's own preferred value.
    previewScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
    previewPanel.add(previewScroll, BorderLayout.NORTH);
    previewScroll.setPreferredSize(new Dimension(previewScroll.getPreferredSize().width, previewHeight));

    // Refreshes the preview canvas once it is placed inside the scroll pane.
    previewPane.updateSize();
    previewPane.revalidate();
    previewPane.repaint();
  }

  /**
   * Acts only on the Background property: it derives the foreground with getAdjustedColor, darker,
   * and keeps green for higher and red for lower values unless each is too close to the new
   * background.
   */
  final void onBackgroundChanged(Property p) {
    boolean darker = true;
    if (p.getName().equals("Background")) {
      Color bgColor = (Color) p.getValue();
      Color fgColor = ColorUtils.getAdjustedColor(bgColor, null, darker);
      Color upColor = pickReadableColor(bgColor, Color.GREEN);
      Color dnColor = pickReadableColor(bgColor, Color.RED);
      properties.getProperty("Foreground").setValue(fgColor);
      properties.getProperty("Higher Value").setValue(upColor);
      properties.getProperty("Lower Value").setValue(dnColor);
    }
  }

  private void registerAdapter() {
    // A fresh adapter is made on each show, and a failure to attach is reported rather than
    // thrown, so showing still goes ahead.
    propertiesListener = new PropertiesAdapter(this);

    try {
      attachListener(properties, propertiesListener);
    } catch (Throwable what) {
      ErrorReporter.report(what, getClass(), "register properties adapter");
    }

  }

  private void unregisterAdapter() {
    // Skips when nothing is registered; clearing the field at the end makes a second hide a no-op.
    if (propertiesListener == null)
      return;

    try {
      detachListener(properties, propertiesListener);
    } catch (Throwable what) {
      ErrorReporter.report(what, getClass(), "unregister properties adapter");
    }
    propertiesListener = null;
  }

  private void attachListener(PropertyContainer props, PropertiesAdapter adapter) {
    // Registers on every named property, skipping names whose lookup returns null.
    Enumeration enume = props.propertyNames();
    while (enume.hasMoreElements()) {
      Property property = props.getProperty(enume.nextElement().toString());
      if (property != null)
        property.addChangeListener(adapter);
    }
  }

  private void detachListener(PropertyContainer props, PropertiesAdapter adapter) {
    // Tolerates a missing container or adapter.
    if (props == null || adapter == null)
      return;
    Enumeration enume = props.propertyNames();
    while (enume.hasMoreElements()) {
      Property property = props.getProperty(enume.nextElement().toString());
      if (property != null)
        property.removeChangeListener(adapter);
    }
  }

  @Override
  protected void beforeShow() {
    // Paired with beforeHide, so the adapter is attached only while the popup is visible.
    registerAdapter();
    super.beforeShow();
  }

  @Override
  protected void beforeHide() {
    unregisterAdapter();
    super.beforeHide();
  }

  // Keeps the preferred color unless it is too close to the background.
  private Color pickReadableColor(Color bg, Color preferred) {
    if (ColorUtils.isTooSimilar(bg, preferred))
      return ColorUtil.getContrastColor(bg, preferred);
    else
      return preferred;
  }

  final void showThemes() {
    // Opens the Ticker theme chooser seeded with the current background; nothing changes when it
    // returns null.
    ThemesManager themes = ThemesManager.getInstance();
    PropertyContainer pc = settings.getProperties().getModel();
    ModuleConfig raw = themes.showThemeChooser(this, "Ticker", (Color) pc.getProperty("Background").getValue());
    if (raw != null) {
      // A chosen theme writes into the same property model that the rows edit.
      TickerModuleTheme theme = (TickerModuleTheme) raw;
      theme.saveTo(pc);
    }
  }
}
