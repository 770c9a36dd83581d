/*
 * Provides a popup editor for the settings of the chart's active data view style. It works on a
 * clone of the given ChartSettings2: the constructor picks the editor rows by the active style
 * name, and the property components edit the clone's chart model. Pressing Ok, by button or by
 * Enter through EnterKeyListener, applies the candle panel and copies the clone back into the
 * original settings before closing. Cancel closes without copying, and isConfirmed reports which
 * path closed the editor.
 */
package CVS.chart;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.chart.renderer.AreaEditor;
import CVS.chart.renderer.BarSizePanel;
import CVS.chart.renderer.CandleEditorPanel;
import CVS.chart.renderer.DataViewUtils;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.WindowConstants;

class DataViewEditorPanel extends PopupContent {
  /**
   * Set only by onCommand; it stays false until Ok is chosen.
   */
  private boolean confirmed = false;
  private EnterKeyListener keyListener;

  private ComponentPanel contentPanel;
  private OkCancelPane    buttonPanel;
  private ComponentPanel  areaPanel;

  /**
   * The caller's settings, written only on Ok through copyFrom.
   */
  private ChartSettings2 chartSettings;
  /**
   * The working copy that the editor components are bound to.
   */
  private ChartSettings2 editedSettings;

  private CandleEditorPanel candleOptions;

  private BarSizePanel barsPreview;

  public DataViewEditorPanel(ChartSettings2 params) {
    this.chartSettings = params;
    // The clone must exist before the candle and bar panels below, because both are built from its
    // chart model.
    this.editedSettings = (ChartSettings2)chartSettings.clone();
    this.buttonPanel = new OkCancelPane(BoxLayout.X_AXIS, 10);

    String styleName = currentStyleName();
    HashMap parameters = new HashMap(1);
    // The title names the style through its localized Properties message, which fills the view
    // parameter of id_view_properties.
    parameters.put("view", Messages.getMessage("Properties", styleName));
    setTitle(Messages.getMessage("Properties", "id_view_properties",parameters));
    setWindowType(WindowConstants.DISPOSE_ON_CLOSE);

    // Both panels are created for every style, because destroy and onCommand use them whatever
    // style is shown.
    candleOptions = new CandleEditorPanel(editedSettings.getChartModel());

    PropertyContainer barsContainer = editedSettings.getChartModel().getViewSettings("Bars");
    barsPreview = new BarSizePanel(barsContainer);

    buildContent(styleName);

    // Attached only after buildContent, because it is added recursively to the components that
    // exist at this point.
    keyListener = new EnterKeyListener(this);
    SwingUtils2.addKeyListenerRecursively(contentPanel, keyListener);
  }

  @Override
  public void destroy() {
    if(canClose())
      return;

    candleOptions.release();
    buttonPanel.destroy();

    if (areaPanel != null)
      areaPanel.destroy();

    this.chartSettings = null;
    SwingUtils2.removeKeyListenerRecursively(contentPanel, keyListener);
    super.destroy();
    barsPreview.destroy();
  }

  public boolean isConfirmed() { return this.confirmed; }

  /**
   * At most one branch fills contentPanel. A style name matching none of the five leaves it empty,
   * but the Ok and Cancel buttons are still added.
   */
  private void buildContent(String styleName) {
    contentPanel = new ComponentPanel();
    contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    if (styleName.equals("Bars")) {
      buildBarsContent(contentPanel);
    } else if (styleName.equals("Candles")) {
      candleOptions.buildContent(contentPanel);
    } else if (styleName.equals("Lines")) {
      buildLinesContent(contentPanel);
    } else if (styleName.equals("Area")) {
      // Only the Area style sets areaPanel, which is why destroy checks it for null.
      areaPanel = createAreaEditor();
      contentPanel.setLayout(new BorderLayout());
      contentPanel.add(areaPanel, BorderLayout.CENTER);
    } else if (styleName.equals("Points And Figure")) {
      buildPnfContent(contentPanel);
    }

    buttonPanel.addListener(getActionListener());
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));

    setLayout(new BorderLayout());
    add(contentPanel, BorderLayout.CENTER);
    add(buttonPanel, BorderLayout.SOUTH);
  }

  /**
   * Adds three labeled rows bound to the Bars view properties, plus the size preview, which was
   * built from that same container. A failure is reported and leaves the panel partly built.
   */
  private void buildBarsContent(ComponentPanel panel) {
    try {
      PropertyContainer containerModel = editedSettings.getChartModel().
          getViewSettings("Bars");
      ComponentPanel colorOpenClosePanel = createLabeledRow(Messages.getMessage("Properties",
          "id_chart_dataview_reference"), containerModel.getProperty("Reference"));
      ComponentPanel highColorPanel = createLabeledRow(Messages.getMessage("Properties", "Open < Close"),
                                                       containerModel.getProperty("High Bar Color"));
      ComponentPanel lowColorPanel = createLabeledRow(Messages.getMessage("Properties", "Open > Close"),
                                                      containerModel.getProperty("Low Bar Color"));

      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
      panel.add(colorOpenClosePanel);
      panel.add(Box.createVerticalStrut(3));
      panel.add(highColorPanel);
      panel.add(Box.createVerticalStrut(3));
      panel.add(lowColorPanel);
      panel.add(Box.createVerticalStrut(3));
      panel.add(barsPreview);
      panel.add(Box.createVerticalGlue());
    }
    catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "build bars content");
    }
  }

  private ComponentPanel createLabeledRow(String name, Property property) {
    AutoSizeLabel nameLabel = new AutoSizeLabel(name);
    return createRow(nameLabel, property);
  }

  private ComponentPanel createRow(AutoSizeLabel label, Property property) {
    ComponentPanel containerPanel = new ComponentPanel();

    containerPanel.setLayout(new BoxLayout(containerPanel, BoxLayout.X_AXIS));
    containerPanel.add(label);
    containerPanel.add(Box.createHorizontalStrut(10));
    containerPanel.add(Box.createHorizontalGlue());
    containerPanel.add(property.getOrCreateComponent());

    // Fixing the editor's size makes the horizontal glue, not the editor, absorb any extra row
    // width.
    updateEditorSize(property.getOrCreateComponent());

    return containerPanel;
  }

  /**
   * Sizes an editor from the default plain font: six 'W' widths plus 30, by the font height plus
   * 6. For example, a 9-pixel W and a 15-pixel line height give 84 by 21. Setting equal minimum,
   * preferred and maximum sizes stops BoxLayout from resizing it. On failure only a message is
   * printed, and the component keeps its size.
   */
  private static void updateEditorSize(JComponent component) {
    try {
      Font     font             = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      FontMetrics fontMetrics   = FallbackFont.getMetrics(font);

      int componentWidth  = fontMetrics.charWidth('W') * 6 + 30;
      int componentHeight = fontMetrics.getHeight() + 6;
      Dimension componentSize = new Dimension(componentWidth, componentHeight);

      component.setFont(font);
      component.setMinimumSize(componentSize);
      component.setPreferredSize(componentSize);
      component.setMaximumSize(componentSize);
    }
    catch(Throwable t) {
      System.err.println("Candles Data View Editor - update editor size");
    }
  }

  /**
   * Line color and width come from the Lines view settings, but the price choice is read from the
   * model's general settings.
   */
  private void buildLinesContent(ComponentPanel panel) {
    try {
      ChartDisplayOptions model        = editedSettings.getChartModel();
      PropertyContainer   lineModel    = model.getViewSettings("Lines");
      PropertyContainer   settingModel = model.getSettings();
      ComponentPanel      colorPanel   = DataViewUtils.createPropertyPanel(Messages.getMessage("Charts",
          "Color"), lineModel.getProperty("Line Color"));
      ComponentPanel      widthPanel   = DataViewUtils.createPropertyPanel(Messages.getMessage("Properties",
          "Width"), lineModel.getProperty("Line Width"));
      ComponentPanel      pricePanel   = DataViewUtils.createPropertyPanel(Messages.getMessage("Properties",
          "Price"), settingModel.getProperty("DataView Price"));

      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
      panel.add(colorPanel);
      panel.add(Box.createVerticalStrut(3));
      panel.add(widthPanel);
      panel.add(Box.createVerticalStrut(3));
      panel.add(pricePanel);
      panel.add(Box.createVerticalGlue());
    }
    catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "build lines content");
    }
  }

  private ComponentPanel createAreaEditor() {
    return new AreaEditor(editedSettings.getChartModel());
  }

  /**
   * Builds four rows for the Points And Figure settings, stacked without the 3-pixel struts the
   * other editors use.
   */
  private void buildPnfContent(ComponentPanel panel) {
    try {
      PropertyContainer model = editedSettings.getChartModel().getViewSettings("Points And Figure");
      ComponentPanel    xPanel = DataViewUtils.createPropertyPanel(Messages.getMessage("Properties",
          "X Color"), model.getProperty("X Color"));
      ComponentPanel    oPanel = DataViewUtils.createPropertyPanel(Messages.getMessage("Properties",
          "O Color"), model.getProperty("O Color"));
      ComponentPanel    monthPanel = DataViewUtils.createPropertyPanel(Messages.getMessage(
          "Properties", "Month Color"), model.getProperty("Month Color"));
      ComponentPanel    sizePanel = DataViewUtils.createPropertyPanel(Messages.getMessage("Properties",
          "Size"), model.getProperty("Bar Size"));

      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
      panel.add(xPanel);
      panel.add(oPanel);
      panel.add(monthPanel);
      panel.add(sizePanel);
      panel.add(Box.createVerticalGlue());
    }
    catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "build PnF content");
    }
  }

  private String currentStyleName() {
    return editedSettings.getChartModel().getActiveDataView();
  }

  @Override
  protected void onCommand(String command) {
    // The candle panel is applied before copyFrom, and confirmed is set before handleClose, so it
    // is already true when closing completes.
    if (command.equals("Ok")) {
      confirmed = true;
      candleOptions.apply();
      chartSettings.copyFrom(editedSettings);
      handleClose();
    }
    else if (command.equals("Cancel")) {
      confirmed = false;
      handleClose();
    }
    else
      super.onCommand(command);
  }

  @Override
  protected void beforeShow() {
    requestFocusInWindow();
  }
}
