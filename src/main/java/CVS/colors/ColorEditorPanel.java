/*
 * Builds a Swing panel for editing the order and position table colors, with a live preview table
 * underneath. Two blocks of three side-by-side columns (row captions, text colors, background
 * colors) are filled row by row, so that row n of each column lines up. Each color field is the
 * editor component of a property in the shared PropertyContainer. The panel registers itself as
 * that container's change listener, and each change pushes the settings into the preview model and
 * re-applies them to the preview table. close() must be called to detach from the container and
 * free the preview model and table.
 */
package CVS.colors;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyListener;
import CVS.q.u.v.opm.OrderPositionManager;
import CVS.deviations.table.OrderTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Editor and listener for one PropertyContainer; the constructor builds the whole UI, so no setup
 * is needed after construction.
 */
public class ColorEditorPanel extends JPanel implements PropertyListener {
  /**
   * Container whose properties back every color field and which feeds the preview; it is kept so
   * that close() can unregister from it.
   */
  private PropertyContainer settings;

  /**
   * Preview model and table, both created in buildLayout; propertyChanged does nothing while
   * either is null.
   */
  OrderPositionManager model;
  OrderTable table;

  /**
   * The font is set before buildLayout because createLabel and createColorField copy getFont()
   * onto every label and editor.
   */
  public ColorEditorPanel(PropertyContainer settings) {
    this.settings = settings;
    setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    buildLayout();
  }

  /**
   * Unregisters first so that no later change notification reaches the model after it is released;
   * then frees the preview model and table.
   */
  public void close() {
    settings.removeChangeListener(this);
    model.release();
    table.dispose();
  }

  /**
   * Builds both color blocks, the titled settings area and the preview, then registers for changes
   * and runs one refresh so the preview starts with the current colors.
   */
  private void buildLayout() {
    Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

    FontMetrics metrics = FallbackFont.getMetrics(font);
    // The caption column is 14 widths of "W"; for example, if "W" measures 11 px, every caption is
    // 154 px wide.
    int settingWidth = metrics.stringWidth("W") * 14;
    // The color columns are as wide as the localized "Background" header plus two spaces, with a
    // floor of 100 px; a header measuring 80 px still yields 100.
    int colorWidth = Math.max(metrics.stringWidth(Messages.getMessage("Properties", "Background") + "  "), 100);

    // Horizontal strip that holds the three group-block columns side by side, with 5 px padding.
    JPanel groupColorsPanel = new JPanel();
    groupColorsPanel.setLayout(new BoxLayout(groupColorsPanel, BoxLayout.X_AXIS));
    groupColorsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    ComponentPanel settingsGroupPanel = new ComponentPanel();
    // Exactly 16 components are added to each of these three grids below (1 header, 4 group rows,
    // 1 spacer, 6 position/fill rows, 3 spacers, 1 grid row); adding a row to one column without
    // the other two breaks alignment, and a different total needs a new row count here.
    settingsGroupPanel.setLayout(new GridLayout(16, 1, 0, 0));

    ComponentPanel foregroundGroupPanel = new ComponentPanel();
    foregroundGroupPanel.setLayout(new GridLayout(16, 1, 0, 0));

    ComponentPanel backgroundGroupPanel = new ComponentPanel();
    backgroundGroupPanel.setLayout(new GridLayout(16, 1, 0, 0));

    {
      // Header row: the caption column stays blank above the "Text" and "Background" headers.
      settingsGroupPanel.add(new JLabel(""));
      foregroundGroupPanel.add(createLabel(Messages.getMessage("Properties", "Text"), colorWidth));
      backgroundGroupPanel.add(createLabel(Messages.getMessage("Properties", "Background"), colorWidth));

      // Each row adds a caption, then the text color key (ending in F), then the background key
      // (ending in B), in that column order.
      settingsGroupPanel.add(createLabel(Messages.getMessage("Properties", "Group") + " 1", settingWidth));
      foregroundGroupPanel.add(createColorField(settings, "GPF", colorWidth));
      backgroundGroupPanel.add(createColorField(settings, "GPB", colorWidth));

      settingsGroupPanel.add(createLabel(Messages.getMessage("Properties", "Group") + " 2", settingWidth));
      foregroundGroupPanel.add(createColorField(settings, "GCF", colorWidth));
      backgroundGroupPanel.add(createColorField(settings, "GCB", colorWidth));

      settingsGroupPanel.add(createLabel(Messages.getMessage("Properties", "Group") + " 3", settingWidth));
      foregroundGroupPanel.add(createColorField(settings, "GOF", colorWidth));
      backgroundGroupPanel.add(createColorField(settings, "GOB", colorWidth));

      settingsGroupPanel.add(createLabel(Messages.getMessage("Properties", "Group of Orders"), settingWidth));
      foregroundGroupPanel.add(createColorField(settings, "GOGIF", colorWidth));
      backgroundGroupPanel.add(createColorField(settings, "GOGIB", colorWidth));

      // A spacer row in all three columns keeps the rows below aligned.
      settingsGroupPanel.add(new JLabel(""));
      foregroundGroupPanel.add(new JLabel(""));
      backgroundGroupPanel.add(new JLabel(""));

      settingsGroupPanel.add(createLabel(Messages.getMessage("Properties", "Long Position"), settingWidth));
      foregroundGroupPanel.add(createColorField(settings, "PBF", colorWidth));
      backgroundGroupPanel.add(createColorField(settings, "PBB", colorWidth));

      settingsGroupPanel.add(createLabel(Messages.getMessage("Properties", "Short Position"), settingWidth));
      foregroundGroupPanel.add(createColorField(settings, "PSF", colorWidth));
      backgroundGroupPanel.add(createColorField(settings, "PSB", colorWidth));

      settingsGroupPanel.add(createLabel(Messages.getMessage("Properties", "Long Fill"), settingWidth));
      foregroundGroupPanel.add(createColorField(settings, "FBF", colorWidth));
      backgroundGroupPanel.add(createColorField(settings, "FBB", colorWidth));

      settingsGroupPanel.add(createLabel(Messages.getMessage("Properties", "Short Fill"), settingWidth));
      foregroundGroupPanel.add(createColorField(settings, "FSF", colorWidth));
      backgroundGroupPanel.add(createColorField(settings, "FSB", colorWidth));

      settingsGroupPanel.add(createLabel(Messages.getMessage("Properties", "Long Partial Fill"), settingWidth));
      foregroundGroupPanel.add(createColorField(settings, "PFBF", colorWidth));
      backgroundGroupPanel.add(createColorField(settings, "PFBB", colorWidth));

      settingsGroupPanel.add(createLabel(Messages.getMessage("Properties", "Short Partial Fill"), settingWidth));
      foregroundGroupPanel.add(createColorField(settings, "PFSF", colorWidth));
      backgroundGroupPanel.add(createColorField(settings, "PFSB", colorWidth));

      // Three spacer rows pad the grid so that "Table Grid" is the 16th row.
      settingsGroupPanel.add(new JLabel(""));
      foregroundGroupPanel.add(new JLabel(""));
      backgroundGroupPanel.add(new JLabel(""));

      settingsGroupPanel.add(new JLabel(""));
      foregroundGroupPanel.add(new JLabel(""));
      backgroundGroupPanel.add(new JLabel(""));

      settingsGroupPanel.add(new JLabel(""));
      foregroundGroupPanel.add(new JLabel(""));
      backgroundGroupPanel.add(new JLabel(""));

      // The grid row has only one color, so the background column gets an empty label to keep the
      // row count equal.
      settingsGroupPanel.add(createLabel(Messages.getMessage("Properties", "Table Grid"), settingWidth));
      foregroundGroupPanel.add(createColorField(settings, "GridColor", colorWidth));
      backgroundGroupPanel.add(new JLabel(""));
    }

    groupColorsPanel.add(settingsGroupPanel);
    groupColorsPanel.add(foregroundGroupPanel);
    groupColorsPanel.add(backgroundGroupPanel);

    ComponentPanel settingsOrdersPanel = new ComponentPanel();
    // Exactly 15 components go into each of these grids (1 header, 3 order rows, 1 spacer, 7
    // status rows, 1 spacer, 1 P/L header, 1 P/L row).
    settingsOrdersPanel.setLayout(new GridLayout(15, 1, 0, 0));

    ComponentPanel foregroundOrdersPanel = new ComponentPanel();
    foregroundOrdersPanel.setLayout(new GridLayout(15, 1, 0, 0));

    ComponentPanel backgroundOrdersPanel = new ComponentPanel();
    backgroundOrdersPanel.setLayout(new GridLayout(15, 1, 0, 0));

    JPanel templateOrdersPanel = new JPanel();
    templateOrdersPanel.setLayout(new BoxLayout(templateOrdersPanel, BoxLayout.X_AXIS));
    templateOrdersPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    {
      settingsOrdersPanel.add(new JLabel(""));
      foregroundOrdersPanel.add(createLabel(Messages.getMessage("Properties", "Text"), colorWidth));
      backgroundOrdersPanel.add(createLabel(Messages.getMessage("Properties", "Background"), colorWidth));

      // The three "Order" rows have the same caption text and differ only in their dot icon, which
      // is loaded by name.
      JLabel iconLabel = createLabel(Messages.getMessage("Properties", "Order"), settingWidth);
      iconLabel.setIcon(IconLoader.loadIcon("red_dot"));
      settingsOrdersPanel.add(iconLabel);

      foregroundOrdersPanel.add(createColorField(settings, "P1F", colorWidth));
      backgroundOrdersPanel.add(createColorField(settings, "P1B", colorWidth));

      iconLabel = createLabel(Messages.getMessage("Properties", "Order"), settingWidth);
      iconLabel.setIcon(IconLoader.loadIcon("yellow_dot"));
      settingsOrdersPanel.add(iconLabel);

      foregroundOrdersPanel.add(createColorField(settings, "P2F", colorWidth));
      backgroundOrdersPanel.add(createColorField(settings, "P2B", colorWidth));

      iconLabel = createLabel(Messages.getMessage("Properties", "Order"), settingWidth);
      iconLabel.setIcon(IconLoader.loadIcon("green_dot"));
      settingsOrdersPanel.add(iconLabel);

      foregroundOrdersPanel.add(createColorField(settings, "P3F", colorWidth));
      backgroundOrdersPanel.add(createColorField(settings, "P3B", colorWidth));

      settingsOrdersPanel.add(new JLabel(""));
      foregroundOrdersPanel.add(new JLabel(""));
      backgroundOrdersPanel.add(new JLabel(""));

      // Seven order-status rows, each with a text key and a background key.
      settingsOrdersPanel.add(createLabel(Messages.getMessage("Properties", "Canceled Order"), settingWidth));
      foregroundOrdersPanel.add(createColorField(settings, "CF", colorWidth));
      backgroundOrdersPanel.add(createColorField(settings, "CB", colorWidth));

      settingsOrdersPanel.add(createLabel(Messages.getMessage("Properties", "Cxl/r Order"), settingWidth));
      foregroundOrdersPanel.add(createColorField(settings, "CRF", colorWidth));
      backgroundOrdersPanel.add(createColorField(settings, "CRB", colorWidth));

      settingsOrdersPanel.add(createLabel(Messages.getMessage("Properties", "Rejected Order"), settingWidth));
      foregroundOrdersPanel.add(createColorField(settings, "RF", colorWidth));
      backgroundOrdersPanel.add(createColorField(settings, "RB", colorWidth));

      settingsOrdersPanel.add(createLabel(Messages.getMessage("Properties", "Unplaced Order"), settingWidth));
      foregroundOrdersPanel.add(createColorField(settings, "UF", colorWidth));
      backgroundOrdersPanel.add(createColorField(settings, "UB", colorWidth));

      settingsOrdersPanel.add(createLabel(Messages.getMessage("Properties", "Expired Order"), settingWidth));
      foregroundOrdersPanel.add(createColorField(settings, "EF", colorWidth));
      backgroundOrdersPanel.add(createColorField(settings, "EB", colorWidth));

      settingsOrdersPanel.add(createLabel(Messages.getMessage("Properties", "Order with List#"), settingWidth));
      foregroundOrdersPanel.add(createColorField(settings, "LIDF", colorWidth));
      backgroundOrdersPanel.add(createColorField(settings, "LIDB", colorWidth));

      settingsOrdersPanel.add(createLabel(Messages.getMessage("Properties", "Partial Fill Order"), settingWidth));
      foregroundOrdersPanel.add(createColorField(settings, "PFF", colorWidth));
      backgroundOrdersPanel.add(createColorField(settings, "PFB", colorWidth));

      settingsOrdersPanel.add(new JLabel(""));
      foregroundOrdersPanel.add(new JLabel(""));
      backgroundOrdersPanel.add(new JLabel(""));

      // A second header row, placed just above the profit/loss row, relabels the two color columns
      // "Positive" and "Negative" for that row only.
      settingsOrdersPanel.add(new JLabel(""));
      foregroundOrdersPanel.add(createLabel(Messages.getMessage("Properties", "Positive"), colorWidth));
      backgroundOrdersPanel.add(createLabel(Messages.getMessage("Properties", "Negative"), colorWidth));

      settingsOrdersPanel.add(createLabel(Messages.getMessage("Properties", "Profit/Loss color"), settingWidth));
      foregroundOrdersPanel.add(createColorField(settings, "PLPC", colorWidth));
      backgroundOrdersPanel.add(createColorField(settings, "PLNC", colorWidth));

    }

    templateOrdersPanel.add(settingsOrdersPanel);
    templateOrdersPanel.add(foregroundOrdersPanel);
    templateOrdersPanel.add(backgroundOrdersPanel);

    // Places the group block and the order block side by side under one titled border.
    JPanel settingsPanel = new JPanel();
    settingsPanel.setLayout(new BoxLayout(settingsPanel, BoxLayout.X_AXIS));
    settingsPanel.add(groupColorsPanel);
    settingsPanel.add(templateOrdersPanel);

    TitledBorder tb = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Table Colors"));
    // The title font is set explicitly so that the border text matches the panel's plain default
    // font.
    tb.setTitleFont(font);
    settingsPanel.setBorder(BorderFactory.createCompoundBorder(new EmptyBorder(5, 5, 5, 5), tb));

    // The preview model is an OrderBuilder, wrapped in an OrderTable.
    model = new OrderBuilder();
    table = new OrderTable(model);
    table.applySettings();

    ComponentPanel tblPanel = new ComponentPanel();
    tblPanel.setLayout(new BorderLayout());
    tblPanel.add(table, BorderLayout.CENTER);
    tb = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Preview"));
    tb.setTitleFont(font);
    tblPanel.setBorder(BorderFactory.createCompoundBorder(new EmptyBorder(5, 5, 5, 5), tb));

    // Stacks the settings area above the preview vertically.
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    add(settingsPanel);
    add(tblPanel);

    // Registration follows the creation of model and table, and the direct call with null pushes
    // the current settings into the preview once without waiting for a change.
    settings.addChangeListener(this);
    propertyChanged(null);
  }

  /**
   * Gives the label a fixed width, with the height taken from its own preferred size, so the
   * BoxLayout columns cannot stretch or shrink it.
   */
  private JLabel createLabel(String text, int width) {
    JLabel label = new JLabel(text);
    label.setFont(getFont());
    label.setHorizontalAlignment(JLabel.LEFT);
    Dimension size = new Dimension(width, (int) label.getPreferredSize().getHeight());
    label.setMinimumSize(size);
    label.setMaximumSize(size);
    label.setPreferredSize(size);
    return label;
  }

  /**
   * Wraps the property's editor in its own panel. If settings is null or has no property under
   * settingName, the empty wrapper is returned, which still fills one grid row.
   */
  private JComponent createColorField(PropertyContainer settings, String settingName, int width) {
    JPanel panelColor = new JPanel();
    panelColor.setLayout(new BoxLayout(panelColor, BoxLayout.X_AXIS));

    Object prop;
    prop = null;
    if (settings != null) {
      Property property = settings.getProperty(settingName);
      if (property != null) {
        // The editor comes from the property, so changes made in it go through the property and
        // its container.
        JComponent color = property.getOrCreateComponent();
        color.setFont(getFont());

        // Keeps the editor's preferred height but forces its width to the column width, and uses
        // that size as minimum, preferred and maximum.
        Dimension size = color.getPreferredSize();
        size.setSize(width, size.getHeight());
        color.setMinimumSize(size);
        color.setPreferredSize(size);
        color.setMaximumSize(size);
        panelColor.add(color);
      }
    }

    return panelColor;
  }

  @Override
  public void propertyChanged(Property property) {
    if (model == null || table == null)
      return;
    model.getExecutions().setSettings(settings);
    model.start();
    table.applySettings();
  }
}
