/*
 * Builds a settings dialog with a median line tab (color, style, weight) and a rays tab. The rays
 * tab holds a background group and a table of nine rays, each with visibility, color, style,
 * weight and percentage. The shared position settings sit below the tabs. Ray properties are
 * looked up by names that PitchfanTool.rayName builds from a prefix and the ray number. A fill
 * checkbox gets a RayFillListener built with this panel, and setControlsEnabled toggles the
 * transparency slider. The slider value reaches the model only on "Ok".
 */
package CVS.chart.settings;

import CVS.chart.gann.PitchfanTool;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparencySlider;
import CVS.charts.primitives.PositionSettings;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

public class RaysSettingsPanel extends PrimitivePropertiesDialog
{
  private TransparencySlider transparencySlider;
  private CVSCheckBox fillCheckBox;
  private RayFillListener fillListener;

  public RaysSettingsPanel(String title, PropertyContainer model)
  {
    super(title, model);
  }

  /**
   * Does nothing when canClose() returns true. Otherwise it runs the superclass teardown, then
   * detaches the fill listener and drops the checkbox and listener references.
   */
  @Override public void destroy()
  {
    if (canClose())
      return;

    super.destroy();
    fillCheckBox.removeCheckListener(fillListener);
    fillCheckBox = null;
    fillListener = null;
  }

  @Override protected ComponentPanel buildContentPanel(PropertyContainer source)
  {
    Property property;
    JComponent row;
    ComponentPanel cp = new ComponentPanel();
    cp.setLayout(new BorderLayout());
    Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    ///////////////Median Line Tab
    JPanel medianTab = new JPanel();
    // The grid has 13 fixed rows but holds only three property rows, so each line control gets one
    // thirteenth of the tab height and the remaining rows stay empty below them.
    medianTab.setLayout(new GridLayout(13, 1));
    medianTab.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

    property = source.getProperty("Median Line Color");
    row = createPropertyRow(Messages.getMessage("Charts", "Line Color"), property);
    medianTab.add(row);
    property = source.getProperty("Median Line Style");
    row = createPropertyRow(Messages.getMessage("Charts", "Line Style"), property);
    medianTab.add(row);
    property = source.getProperty("Median Line Weight");
    row = createPropertyRow(Messages.getMessage("Charts", "Line Weight"), property);
    medianTab.add(row);
    ////////////Rays Tab
    JPanel raysTab = new JPanel();
    raysTab.setLayout(new BoxLayout(raysTab, BoxLayout.Y_AXIS));
    raysTab.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

    JPanel bkg = new JPanel();
    // Zero rows with one column gives a single column with one row per added component: here the
    // fill row, then the transparency row.
    bkg.setLayout(new GridLayout(0, 1));
    bkg.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createEtchedBorder(),
        Messages.getMessage("Charts", "id_background")));
    ((TitledBorder) bkg.getBorder()).setTitleFont(font);

    property = source.getProperty("Fill Background");
    // The cast requires the "Fill Background" property to produce a CVSCheckBox, and the listener
    // is attached to that component.
    fillCheckBox = (CVSCheckBox) property.getOrCreateComponent();
    fillListener = new RayFillListener(this);
    fillCheckBox.addCheckListener(fillListener);
    row = createPropertyRow(Messages.getMessage("Charts", "Fill Background"), property);
    bkg.add(row);
    bkg.setFont(font);

    // The cast and the unboxing require the stored value to be a non-null Integer.
    int transparencyValue = (Integer) source.getProperty("Background Transparency").getValue();

    String key = "Background Transparency";
    transparencySlider = new TransparencySlider(key, transparencyValue);
    // Here the slider's width is matched to the fill checkbox's preferred width.
    int width = fillCheckBox.getPreferredSize().width;
    transparencySlider.setWidth2(width);

    JPanel p = new JPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
    JLabel label = new JLabel(Messages.getMessage("Charts", "Background Transparency"));
    label.setFont(font);
    p.add(label);
    p.add(Box.createHorizontalStrut(50));
    p.add(Box.createHorizontalGlue());
    p.add(transparencySlider);

    bkg.add(p);
    raysTab.add(bkg);

    JPanel tab = new JPanel();
    tab.setLayout(new BoxLayout(tab, BoxLayout.Y_AXIS));
    tab.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createEtchedBorder(),
        Messages.getMessage("Charts", "Rays")));
    ((TitledBorder) tab.getBorder()).setTitleFont(font);

    // Header row of column labels for the ray table. Its struts and glue set the label positions,
    // while the rows built in the loop add their controls in this order: visibility, ray label,
    // color, style, weight, percentage, then "%".
    JPanel rayTab = new JPanel();
    rayTab.setLayout(new BoxLayout(rayTab, BoxLayout.X_AXIS));
    rayTab.add(Box.createHorizontalStrut(43));
    label = new JLabel(Messages.getMessage("Charts", "id_rays"));
    label.setFont(font);
    rayTab.add(label);
    rayTab.add(Box.createHorizontalGlue());
    label = new JLabel(Messages.getMessage("Charts", "Color"));
    label.setFont(font);
    rayTab.add(label);
    rayTab.add(Box.createHorizontalGlue());

    rayTab.add(Box.createHorizontalStrut(35));
    label = new JLabel(Messages.getMessage("Charts", "Style"));
    label.setFont(font);
    rayTab.add(label);

    rayTab.add(Box.createHorizontalGlue());
    rayTab.add(Box.createHorizontalStrut(25));

    label = new JLabel(Messages.getMessage("Charts", "Weight"));
    label.setFont(font);
    rayTab.add(label);
    rayTab.add(Box.createHorizontalGlue());

    label = new JLabel(Messages.getMessage("Charts", "Percentage"));
    label.setFont(font);
    rayTab.add(label);
    rayTab.add(Box.createHorizontalStrut(18));


    tab.add(rayTab);
    tab.add(Box.createVerticalStrut(5));
    // One row per ray, numbered 1 to 9. Each number is passed to getRayProperty for all five
    // property prefixes, so the model must hold matching properties for every ray in this range.
    for (int i = 1; i <= 9; i++)
    {
      label = new JLabel(Messages.getMessage("Charts", "id_ray") + " " + i);
      label.setFont(font);

      rayTab = new JPanel();
      rayTab.setLayout(new BoxLayout(rayTab, BoxLayout.X_AXIS));
      // The visibility control comes before the ray's label, which is why the header starts with a
      // strut instead of a label.
      row = createPropertyRow("", getRayProperty(source, "Ray Visibility", i));
      rayTab.add(row);
      rayTab.add(label);
      row = createPropertyRow("", getRayProperty(source, "Ray Color", i));
      rayTab.add(row);

      row = createPropertyRow("", getRayProperty(source, "Ray Style", i));
      rayTab.add(row);

      row = createPropertyRow("", getRayProperty(source, "Ray Weight", i));
      rayTab.add(row);

      row = createPropertyRow("", getRayProperty(source, "Ray Percentage", i));
      rayTab.add(row);

      label = new JLabel("%");
      label.setFont(font);
      rayTab.add(label);
      tab.add(rayTab);
      tab.add(Box.createVerticalStrut(5));
    }

    raysTab.add(tab);


    JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
    tabbedPane.setFont(font);
    tabbedPane.add(Messages.getMessage("Properties", "id_median_line"), medianTab);
    tabbedPane.add(Messages.getMessage("Charts", "id_rays"), raysTab);

    JComponent sp = PositionSettings.buildComponent(source);


    JPanel spPanel = new JPanel();
    spPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
    spPanel.add(sp);

    cp.add(tabbedPane, BorderLayout.CENTER);
    cp.add(spPanel, BorderLayout.SOUTH);

    // Called after the slider exists. In this panel only the slider follows the checkbox state.
    setControlsEnabled(fillCheckBox.isSelected());

    return cp;
  }


  @Override protected void onCommand(String command)
  {
    if (command.equals("Ok"))
    {
      PropertyContainer model = getModel();
      // Only "Ok" copies the slider value into the model before the superclass handles the
      // command; other commands leave the stored transparency unchanged.
      int transparency = transparencySlider.getTransparency();
      model.getProperty("Background Transparency").setValue(transparency);
    }
    super.onCommand(command);
  }


  void setControlsEnabled(boolean enabled)
  {
    transparencySlider.setEnabled(enabled);
  }


  /**
   * Returns null for a null prefix or a negative level. Otherwise it asks the container for the
   * property named by PitchfanTool.rayName for that prefix and level; the loop above passes levels
   * 1 to 9 only.
   */
  private Property getRayProperty(PropertyContainer root, String prefix, int level)
  {
    if (prefix == null || level < 0)
      return null;

    return root.getProperty(PitchfanTool.rayName(prefix, level));
  }

}
