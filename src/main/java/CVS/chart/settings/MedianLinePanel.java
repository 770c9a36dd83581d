/*
 * Builds a median line settings dialog with line color, style and weight rows, a fill checkbox, a
 * fill color control and a background transparency slider, placed above the shared position
 * settings. The fill checkbox gets a LineFillListener built with this panel. setControlsEnabled
 * switches the fill color control and the slider together; buildContentPanel calls it once at the
 * end so that the initial state follows the checkbox. The slider is not a property row, so its
 * value reaches the model only when onCommand receives "Ok".
 */
package CVS.chart.settings;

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

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MedianLinePanel extends PrimitivePropertiesDialog
{
  protected TransparencySlider transparencySlider;
  protected JComponent fillColorControl;
  protected CVSCheckBox fillCheckBox;
  protected LineFillListener fillListener;

  public MedianLinePanel(String title, PropertyContainer model)
  {
    super(title, model);
  }

  /**
   * Does nothing when canClose() returns true. Otherwise it runs the superclass teardown, then
   * detaches the fill listener from the checkbox and drops both references.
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
    ComponentPanel cp = new ComponentPanel();
    cp.setLayout(new BorderLayout());
    Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    JPanel panel = new ComponentPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    cp.add(panel, BorderLayout.CENTER);
    JComponent row;
    row = createPropertyRow(Messages.getMessage("Charts", "Line Color"), source.getProperty("Line Color"));
    panel.add(row);
    panel.add(Box.createVerticalStrut(5));

    row = createPropertyRow(Messages.getMessage("Charts", "Line Style"), source.getProperty("Line Style"));
    panel.add(row);
    panel.add(Box.createVerticalStrut(5));

    row = createPropertyRow(Messages.getMessage("Charts", "Line Weight"), source.getProperty("Line Weight"));
    panel.add(row);
    panel.add(Box.createVerticalStrut(5));

    property = source.getProperty("Fill Background");
    // The cast requires the "Fill Background" property to produce a CVSCheckBox; any other
    // component type stops the build with a ClassCastException.
    fillCheckBox = (CVSCheckBox) property.getOrCreateComponent();
    fillListener = new LineFillListener(this);
    fillCheckBox.addCheckListener(fillListener);

    row = createPropertyRow(Messages.getMessage("Charts", "Fill Background"), property);
    panel.add(row);
    panel.add(Box.createVerticalStrut(5));

    property = source.getProperty("Fill Color");
    // fillColorControl has to be assigned before the slider is built: its preferred width is
    // copied to the slider below, and setControlsEnabled uses it.
    fillColorControl = property.getOrCreateComponent();
    row = createPropertyRow(Messages.getMessage("Properties", "id_background_color"), property);
    panel.add(row);
    panel.add(Box.createVerticalStrut(5));

    // The cast and the unboxing require the stored value to be a non-null Integer.
    int transparencyValue = (Integer) source.getProperty("Background Transparency").getValue();

    String key = "Background Transparency";
    transparencySlider = new TransparencySlider(key, transparencyValue);
    int width = fillColorControl.getPreferredSize().width;
    // Matches the slider's width to the fill color control so the two line up in the column.
    transparencySlider.setWidth2(width);

    JPanel p = new JPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
    JLabel label = new JLabel(Messages.getMessage("Charts", "Background Transparency"));
    label.setFont(font);
    p.add(label);
    p.add(Box.createHorizontalStrut(50));
    p.add(Box.createHorizontalGlue());

    p.add(transparencySlider);
    panel.add(p);
    panel.add(Box.createVerticalStrut(5));

    panel.add(Box.createVerticalGlue());

    JComponent sp = PositionSettings.buildComponent(source);


    JPanel spPanel = new JPanel();
    spPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
    spPanel.add(sp);

    cp.add(spPanel, BorderLayout.SOUTH);


    // Runs last because it needs both fillColorControl and transparencySlider to be assigned.
    setControlsEnabled(fillCheckBox.isSelected());

    return cp;
  }


  @Override protected void onCommand(String command)
  {
    if (command.equals("Ok"))
    {
      PropertyContainer model = getModel();
      // Only "Ok" copies the slider value into the model before the superclass handles the
      // command; any other command leaves the stored transparency unchanged.
      int transparency = transparencySlider.getTransparency();
      model.getProperty("Background Transparency").setValue(transparency);
    }
    super.onCommand(command);
  }


  void setControlsEnabled(boolean enabled)
  {
    fillColorControl.setEnabled(enabled);
    transparencySlider.setEnabled(enabled);
  }

}
