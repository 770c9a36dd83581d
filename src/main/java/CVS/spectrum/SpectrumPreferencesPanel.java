/*
 * Popup for editing spectrum analyzer display settings. Colour choosers and an autostart checkbox
 * are backed by settings.clone(). A left column (autostart, background, wave) sits beside the bar
 * colours, above a row of Apply, Default for New and Cancel buttons. Button presses and the Enter
 * and Escape keys go through PreferencesActionListener, which hides the popup and sets applied on
 * Apply. isApplied and getSettings report the outcome. getSettings must not be called after
 * release, because release clears the settings.
 */
package CVS.spectrum;

import CVS.ComponentsV2.CachedFont;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.FramePrefsPane;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.util.SwingUtils2;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

public class SpectrumPreferencesPanel extends PopupContent {
  private Font font;

  private FontMetrics metrics;

  VisualSettings settings;

  private ComponentPanel backgroundPanel;

  private ComponentPanel spectrumPanel;

  private ComponentPanel wavePanel;

  private ComponentPanel autostartPanel;

  private ComponentPanel columnsPanel;

  private ComponentPanel waveColorRow;

  private ComponentPanel barColor1Row;

  private ComponentPanel barColor2Row;

  private ComponentPanel barColor3Row;

  private ComponentPanel barColor4Row;

  private ComponentPanel backgroundColorRow;

  private ComponentPanel contentPanel;

  private FramePrefsPane buttonBar;

  private LabeledControlPanel buttonPanel;

  boolean applied;

  PreferencesActionListener actionListener;

  private PreferencesKeyListener keyListener;

  public SpectrumPreferencesPanel(VisualSettings settings) {
    this.settings = (VisualSettings) settings.clone();

    // Font and metrics are set before the button bar and layout are built, since both size their
    // controls from these metrics.
    this.font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    this.metrics = CachedFont.getMetrics(this.font);

    this.keyListener = new PreferencesKeyListener(this);
    // Must exist before createButtonBar, which registers it on the bar; if the order were swapped,
    // the bar would get a null listener.
    this.actionListener = new PreferencesActionListener(this);
    this.buttonBar = createButtonBar();
    this.buttonPanel = new LabeledControlPanel(this.buttonBar, "CVS.Modules.FuturesLine.PreferencesDialog", 0);

    buildLayout();

    // Added after buildLayout because columnsPanel is created there; it covers the choosers and
    // the checkbox but not the button row.
    SwingUtils2.addKeyListenerRecursively(columnsPanel, keyListener);
  }

  /**
   * True only after Apply; Cancel and Escape leave it false unless an earlier Apply set it.
   */
  public boolean isApplied() {
    return applied;
  }

  @Override
  public void release() {
    if (isReleased())
      return;

    // Children are released one by one; the key listener and the action listener are detached
    // before their panels are released.
    backgroundPanel.release();
    spectrumPanel.release();
    wavePanel.release();
    autostartPanel.release();

    SwingUtils2.removeKeyListenerRecursively(columnsPanel, keyListener);
    columnsPanel.release();

    buttonPanel.release();
    buttonBar.removeListener(actionListener);
    buttonBar.release();

    barColor1Row.release();
    barColor2Row.release();
    barColor3Row.release();
    barColor4Row.release();

    waveColorRow.release();
    backgroundColorRow.release();

    contentPanel.release();

    // Cleared here, so getSettings throws after release.
    settings = null;

    super.release();
  }

  public PropertyContainer getSettings() {
    return settings.getSettings();
  }

  public void buildLayout() {
    this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    columnsPanel = new ComponentPanel();
    columnsPanel.setLayout(new BoxLayout(columnsPanel, BoxLayout.X_AXIS));

    backgroundPanel = new ComponentPanel();
    backgroundPanel.setLayout(new BoxLayout(backgroundPanel, BoxLayout.Y_AXIS));
    backgroundPanel.setLayout(new BoxLayout(backgroundPanel, BoxLayout.Y_AXIS));
    TitledBorder border = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Background"));
    border.setTitleFont(font);
    backgroundPanel.setBorder(border);

    backgroundColorRow = createColorRow(
        Messages.getMessage("Properties", "Color") + ": ",
        "Spectrum Analyzer background");
    backgroundPanel.add(backgroundColorRow);

    spectrumPanel = new ComponentPanel();
    spectrumPanel.setLayout(new BoxLayout(spectrumPanel, BoxLayout.Y_AXIS));
    TitledBorder border2 = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Spectrum Analyzer"));
    border2.setTitleFont(font);
    spectrumPanel.setBorder(border2);

    barColor1Row = createColorRow(Messages.getMessage("Properties", "Sound Bar Colors: "),
        "Spectrum Analyzer bar color 1");
    // Empty captions, so only the first bar colour row carries a label.
    barColor2Row = createColorRow("", "Spectrum Analyzer bar color 2");
    barColor3Row = createColorRow("", "Spectrum Analyzer bar color 3");
    barColor4Row = createColorRow("", "Spectrum Analyzer bar color 4");

    spectrumPanel.add(barColor1Row);
    spectrumPanel.add(barColor2Row);
    spectrumPanel.add(barColor3Row);
    spectrumPanel.add(barColor4Row);

    wavePanel = new ComponentPanel();
    wavePanel.setLayout(new BoxLayout(wavePanel, BoxLayout.Y_AXIS));
    TitledBorder border3 = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Wave Form"));
    border3.setTitleFont(font);
    wavePanel.setBorder(border3);

    waveColorRow = createColorRow(Messages.getMessage("Properties", "Wave Color: "), "Wave color");
    wavePanel.add(waveColorRow);

    // The checkbox is the autostart property's own editor component, relabelled and resized here.
    JCheckBox check = (JCheckBox) settings.getSettings().getProperty("Autostart Player").getOrCreateComponent();
    String text = Messages.getMessage("Properties", "Autostart Player");
    check.setText(text);
    check.setFont(font);
    // Text width plus 40 pixels leaves room for the box; the preferred and maximum sizes match so
    // BoxLayout does not stretch it.
    int width = metrics.stringWidth(check.getText()) + 40;
    int height = metrics.getHeight() + 6;
    check.setPreferredSize(new Dimension(width, height));
    check.setMaximumSize(new Dimension(width, height));

    autostartPanel = new ComponentPanel();
    autostartPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    autostartPanel.add(check);

    contentPanel = new ComponentPanel();
    contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));

    contentPanel.add(autostartPanel);
    contentPanel.add(backgroundPanel);
    contentPanel.add(wavePanel);

    // The left column holds autostart, background and wave; the bar colours sit to its right.
    columnsPanel.add(contentPanel);
    columnsPanel.add(spectrumPanel);

    this.add(columnsPanel);
    this.add(buttonPanel);
  }

  private FramePrefsPane createButtonBar() {
    FramePrefsPane bar = FramePrefsPane.createBuilder().withApply().withDefaultForNew().withCancel().withColumns(0).build();
    bar.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 10));
    bar.addListener(actionListener);

    // All three buttons share the widest localised label's width plus 25; labels measuring 30, 80
    // and 40 pixels give 105-pixel buttons.
    int width = Math.max(metrics.stringWidth(Messages.getMessage("Properties", "Apply")),
        Math.max(metrics.stringWidth(Messages.getMessage("Properties", "Default for New")),
            metrics.stringWidth(Messages.getMessage("Properties", "Cancel"))))
        + 25;
    int height = metrics.getHeight() + 10;

    bar.addButton("Apply", width, height);
    bar.addButton("Default for New", width, height);
    bar.addButton("Cancel", width, height);

    return bar;
  }

  private ComponentPanel createColorRow(String caption, String property) {
    // Chooser width is six 'W' glyphs plus 40, e.g. 100 pixels when W is 10 wide.
    int width = metrics.charWidth('W') * 6 + 40;
    int height = metrics.getHeight() + 6;
    Dimension preferredSize = new Dimension(width, height);

    Property backgroundColor = settings.getSettings().getProperty(property);
    JLabel label = new JLabel(caption);
    label.setFont(font);
    JComponent chooser = backgroundColor.getOrCreateComponent();

    ComponentPanel row = new ComponentPanel();
    row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
    row.add(Box.createHorizontalStrut(5));
    row.add(label);
    row.add(Box.createHorizontalStrut(5));
    // Glue pushes the chooser to the right edge of the row.
    row.add(Box.createHorizontalGlue());
    // A property with no editor component leaves a row with only the label.
    if (chooser != null) {
      chooser.setMinimumSize(preferredSize);
      chooser.setPreferredSize(preferredSize);
      chooser.setMaximumSize(preferredSize);
      row.add(chooser);
    }

    return row;
  }
}
