/*
 * Builds the content panel of a channel settings dialog. buildContentPanel reads named properties
 * from the given PropertyContainer and turns each into a row through the inherited
 * createPropertyRow. It groups them into a "Components" block with one downtrend line row and one
 * uptrend line row, a "Prices" grid of six points, and the shared position settings component.
 * createLineHeader supplies the column labels above the two line rows, and the three blocks are
 * stacked vertically in one GridBagLayout panel.
 */
package CVS.chart.settings;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.charts.primitives.PositionSettings;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ChannelSettingsPanel extends PrimitivePropertiesDialog
{
  public ChannelSettingsPanel(String title, PropertyContainer model)
  {
    super(title, model);
  }

  @Override protected ComponentPanel buildContentPanel(PropertyContainer source)
  {
    Property property;
    ComponentPanel cp = new ComponentPanel();
    JComponent row;

    JPanel linePanel = new JPanel();
    linePanel.setLayout(new BoxLayout(linePanel, BoxLayout.Y_AXIS));
    // The header goes first in the vertical box so its labels sit above the line rows, which add
    // their controls left to right in the same order: color, weight, style.
    row = createLineHeader();
    linePanel.add(row);
    JPanel channelLinePanel = new JPanel();
    channelLinePanel.setLayout(new BoxLayout(channelLinePanel, BoxLayout.X_AXIS));
    property = source.getProperty("Downtrend Line Color");
    // Only the color row carries a label (" DO" here, " UP" below); the empty labels keep the
    // weight and style controls packed next to it.
    row = createPropertyRow(" DO", property);
    channelLinePanel.add(row);

    property = source.getProperty("Downtrend Line Weight");
    row = createPropertyRow("", property);
    channelLinePanel.add(row);

    property = source.getProperty("Downtrend Line Style");
    row = createPropertyRow("", property);
    channelLinePanel.add(row);

    linePanel.add(channelLinePanel);
    // A fresh panel is needed for the uptrend row, because the first one is already placed in
    // linePanel as the downtrend row.
    channelLinePanel = new JPanel();
    channelLinePanel.setLayout(new BoxLayout(channelLinePanel, BoxLayout.X_AXIS));
    property = source.getProperty("Uptrend Line Color");
    row = createPropertyRow(" UP", property);
    channelLinePanel.add(row);

    property = source.getProperty("Uptrend Line Weight");
    row = createPropertyRow("", property);
    channelLinePanel.add(row);

    property = source.getProperty("Uptrend Line Style");
    row = createPropertyRow("", property);
    channelLinePanel.add(row);

    linePanel.add(channelLinePanel);
    linePanel.setBorder(BorderFactory.createTitledBorder("Components"));

    // setBorder replaces the plain-text border set just above, so this localized title in the
    // default plain font is the one shown; the same font is reused for the Prices border.
    TitledBorder titledBorder = new TitledBorder(Messages.getMessage("Charts", "Components"));
    Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    titledBorder.setTitleFont(font);
    linePanel.setBorder(titledBorder);

    JPanel tab = new ComponentPanel();
    // With two rows and zero columns, GridLayout derives the column count from the component
    // count: the six point rows give 2 rows of 3, filled left to right, so P1–P3 form the first
    // row and P4–P6 the second.
    tab.setLayout(new GridLayout(2, 0, 3, 3));
    property = source.getProperty("Point 1");
    row = createPropertyRow(Messages.getMessage("Charts", "P1"), property);
    tab.add(row);

    property = source.getProperty("Point 2");
    row = createPropertyRow(Messages.getMessage("Charts", "P2"), property);
    tab.add(row);

    property = source.getProperty("Point 3");
    row = createPropertyRow(Messages.getMessage("Charts", "P3"), property);
    tab.add(row);

    property = source.getProperty("Point 4");
    row = createPropertyRow(Messages.getMessage("Charts", "P4"), property);
    tab.add(row);

    property = source.getProperty("Point 5");
    row = createPropertyRow(Messages.getMessage("Charts", "P5"), property);
    tab.add(row);

    property = source.getProperty("Point 6");
    row = createPropertyRow(Messages.getMessage("Charts", "P6"), property);
    tab.add(row);

    tab.setBorder(BorderFactory.createTitledBorder("Prices"));

    TitledBorder border = new TitledBorder(Messages.getMessage("Properties", "Prices"));
    border.setTitleFont(font);
    tab.setBorder(border);

    JComponent sp = PositionSettings.buildComponent(source);

    cp.setLayout(new GridBagLayout()); // GridBagLayout
    GridBagConstraints c = new GridBagConstraints();
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    // gridx 0 with the default relative gridy puts each added component in column 0 below the
    // previous one, so the blocks stack top to bottom in add order; weightx 1 with horizontal fill
    // stretches the first two to the full width.
    c.gridx = 0;

    cp.add(linePanel, c);
    cp.add(tab, c);

    // The position settings component is added with no fill, so it keeps its preferred width
    // instead of stretching like the blocks above.
    c.fill = GridBagConstraints.NONE; // solo per settingspanel
    cp.add(sp, c);

    return cp;
  }


  /**
   * Lays the header out as a horizontal box of labels separated by fixed struts of 1, 42, 112, 62
   * and 45 pixels. Only these widths decide where each label lands, so the header does not follow
   * changes in the widths of the controls below.
   */
  private JPanel createLineHeader()
  {
    JPanel p = new JPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
    p.add(Box.createHorizontalStrut(1));
    JLabel label = new JLabel(Messages.getMessage("Charts", "Line"));
    Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    label.setFont(font);
    p.add(label);
    p.add(Box.createHorizontalStrut(42));

    label = new JLabel(Messages.getMessage("Charts", "Line Color"));
    label.setFont(font);
    p.add(label);
    p.add(Box.createHorizontalStrut(112));
    label = new JLabel(Messages.getMessage("Charts", "Line Weight"));
    label.setFont(font);
    p.add(label);
    p.add(Box.createHorizontalStrut(62));
    label = new JLabel(Messages.getMessage("Charts", "Line Style"));
    label.setFont(font);
    p.add(label);
    p.add(Box.createHorizontalStrut(45));
    return p;
  }
}
