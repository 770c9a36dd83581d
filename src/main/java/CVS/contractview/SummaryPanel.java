/*
 * Builds a quote summary: a header with a title, an exchange row and a tick value row, above a
 * table of bid, ask and net change data in a StripScrollPane with no scroll bars. The constructor
 * creates the model and table, then buildLayout wires every component and creates grid, so grid
 * exists only once construction has finished. applyFont and applyColor first store each change in
 * the shared LookSettings and then update only the components that use that role. destroy nulls
 * settings, after which both of those methods return without doing anything.
 */
package CVS.contractview;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.util.ErrorReporter;

/**
 * <p>Title: CVS</p>
 * <p>Description: A quote summary panel with a header and a data table.</p>
 */

class SummaryPanel extends ComponentPanel {
  private LookSettings settings;
  private BidAskRenderers table;
  private SummaryTableModel model;
  private JPanel tablePanel;
  private JLabel titleLabel;
  private JPanel headerPanel;
  private JPanel titleRow;
  private JPanel labelRow;
  private JLabel exchangeLabel;
  private JLabel exchangeValue;
  private JPanel valueRow;
  private JLabel tickLabel;
  private JLabel tickValue;
  /**
   * Scroll pane around the table. It is created in buildLayout, and updateRowHeight, applyFont and
   * applyColor use it to set the row height and grid color.
   */
  private StripScrollPane grid;

  /**
   * Constructs a quote summary panel.
   *
   * @param settings LookSettings
   *
   */
  public SummaryPanel(LookSettings settings) {
    // settings must be assigned first, because both the table and buildLayout read it.
    this.settings = settings;
    this.model = new SummaryTableModel(this); // empty table data.
    this.table = new BidAskRenderers(this, model, settings);
    this.headerPanel = new JPanel();
    this.titleRow = new JPanel();
    this.labelRow = new JPanel();
    this.valueRow = new JPanel();
    this.tablePanel = new JPanel();
    this.titleLabel = new JLabel("Header");
    this.exchangeLabel = new JLabel("Exchange:");
    this.exchangeValue = new JLabel("CBOT");
    this.tickLabel = new JLabel("Tick Value:");
    this.tickValue = new JLabel("$12.50");
    buildLayout();
  }

  /**
   * releaseTask - a safe release of all components, listeners, and resources.
   *
   * @override destroy
   */
  @Override
  public void destroy() {
    if (canClose()) {
      return; // already released
    }
    // After the base destroy, settings is nulled so that later applyFont and applyColor calls
    // return early; the model is then marked dirty, and the table and scroll pane are released.
    super.destroy();
    this.settings = null;
    this.model.markDirty();
    this.table.dispose();
    this.grid.destroy();
  }

  /**
   * buildLayout - builds the actual layout and config of the node-elements of
   * the panel.
   */
  private void buildLayout() {
    // Each of the three header rows starts with a 5-pixel strut and ends with glue, so its content
    // sits at the left; in the lower two rows, label and value are 25 pixels apart.
    titleLabel.setFont(settings.getFont(ThemeFont.HEADER_TITLE));
    titleLabel.setForeground(settings.getColor(ThemeColor.HEADER_TITLE));

    titleRow.setBackground(settings.getColor(ThemeColor.HEADER_BG));
    titleRow.setLayout(new BoxLayout(titleRow, BoxLayout.X_AXIS));
    titleRow.add(Box.createHorizontalStrut(5));
    titleRow.add(titleLabel);
    titleRow.add(Box.createHorizontalGlue());

    exchangeLabel.setFont(settings.getFont(ThemeFont.HEADER_LABELS));
    exchangeLabel.setForeground(settings.getColor(ThemeColor.HEADER_LABELS));
    exchangeValue.setFont(settings.getFont(ThemeFont.HEADER_VALUES));
    exchangeValue.setForeground(settings.getColor(ThemeColor.HEADER_VALUES));

    labelRow.setLayout(new BoxLayout(labelRow, BoxLayout.X_AXIS));
    labelRow.setBackground(settings.getColor(ThemeColor.HEADER_BG));
    labelRow.add(Box.createHorizontalStrut(5));
    labelRow.add(exchangeLabel);
    labelRow.add(Box.createHorizontalStrut(25));
    labelRow.add(exchangeValue);
    labelRow.add(Box.createHorizontalGlue());

    tickLabel.setFont(settings.getFont(ThemeFont.HEADER_LABELS));
    tickLabel.setForeground(settings.getColor(ThemeColor.HEADER_LABELS));
    tickValue.setFont(settings.getFont(ThemeFont.HEADER_VALUES));
    tickValue.setForeground(settings.getColor(ThemeColor.HEADER_VALUES));

    valueRow.setLayout(new BoxLayout(valueRow, BoxLayout.X_AXIS));
    valueRow.setBackground(settings.getColor(ThemeColor.HEADER_BG));
    valueRow.add(Box.createHorizontalStrut(5));
    valueRow.add(tickLabel);
    valueRow.add(Box.createHorizontalStrut(25));
    valueRow.add(tickValue);
    valueRow.add(Box.createHorizontalGlue());

    headerPanel.setBackground(settings.getColor(ThemeColor.HEADER_BG));
    headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.Y_AXIS));
    headerPanel.add(Box.createVerticalStrut(5));
    headerPanel.add(titleRow);
    headerPanel.add(Box.createVerticalStrut(5));
    headerPanel.add(labelRow);
    headerPanel.add(Box.createVerticalStrut(5));
    headerPanel.add(valueRow);
    headerPanel.add(Box.createHorizontalStrut(15));

    // A 1-pixel-high white strip at the top of the table area separates the table from the header.
    ComponentPanel spacerPanel = new ComponentPanel();
    spacerPanel.setBackground(Color.WHITE);
    spacerPanel.setLayout(new GridLayout());
    spacerPanel.setHeight2(1);

    grid = new StripScrollPane(table, settings, 5); // padding to allow for
    // selection border
    grid.setScrollVisible(false); // no scroll bars needed.
    tablePanel.setBackground(settings.getColor(ThemeColor.VIEW_BG));
    tablePanel.setLayout(new BorderLayout(5, 5));
    tablePanel.add(spacerPanel, BorderLayout.NORTH);
    tablePanel.add(Box.createHorizontalStrut(1), BorderLayout.WEST);
    tablePanel.add(grid, BorderLayout.CENTER);

    this.setBackground(settings.getColor(ThemeColor.VIEW_BG));
    this.setLayout(new BorderLayout());
    this.add(headerPanel, BorderLayout.NORTH);
    this.add(tablePanel, BorderLayout.CENTER);
  }

  /**
   * updateRowHeight - synchronises the row height to the updated font metrics.
   */
  public void updateRowHeight() {
    // Row height is the panel font's line height, with a floor of 20 pixels: a 15-pixel font
    // height gives 20, and a 24-pixel one gives 24. A failure is reported rather than thrown.
    try {
      FontMetrics fm = FallbackFont.getMetrics(getFont());
      int h = Math.max(20, fm.getHeight());
      grid.setRowHeight(h);
    }
    catch (Exception ex) { // error
      ErrorReporter.report(ex, this.getClass());
    }
  }

  /**
   * applyFont - a responsive update for the given theme font.
   *
   * @param themeFont ThemeFont
   * @param font Font
   */
  public void applyFont(ThemeFont themeFont, Font font) {
    if (settings == null) {
      return; // gone
    }
    // The change is stored in settings before any component is touched.
    settings.setFont(themeFont, font);
    if (themeFont == ThemeFont.HEADER_TITLE) {
      titleLabel.setFont(font);
    }
    else if (themeFont == ThemeFont.HEADER_LABELS) {
      exchangeLabel.setFont(font);
      tickLabel.setFont(font);
    }
    else if (themeFont == ThemeFont.HEADER_VALUES) {
      exchangeValue.setFont(font);
      tickValue.setFont(font);
    }
    else {
      // Any font role other than the three header roles is treated as the table font. Only the row
      // height changes, with the same 20-pixel floor as updateRowHeight; the table's own font is
      // not set here.
      grid.setRowHeight(Math.max(20, FallbackFont.getMetrics(font).getHeight()));
    }
  }

  /**
   * applyColor - a responsive update for the given theme color
   *
   * @param themeColor ThemeColor
   * @param color Color
   */
  public void applyColor(ThemeColor themeColor, Color color) {
    if (settings == null) {
      return; // gone
    }
    settings.setColor(themeColor, color);
    // The header background role also recolors the table area and this panel, which buildLayout
    // first painted with VIEW_BG.
    if (themeColor == ThemeColor.HEADER_BG) {
      headerPanel.setBackground(color);
      titleRow.setBackground(color);
      labelRow.setBackground(color);
      valueRow.setBackground(color);
      tablePanel.setBackground(color);
      setBackground(color);
    }
    else if (themeColor == ThemeColor.HEADER_TITLE) {
      titleLabel.setForeground(color);
    }
    else if (themeColor == ThemeColor.HEADER_LABELS) {
      exchangeLabel.setForeground(color);
      tickLabel.setForeground(color);
    }
    else if (themeColor == ThemeColor.HEADER_VALUES) {
      exchangeValue.setForeground(color);
      tickValue.setForeground(color);
    }
    else if (themeColor == ThemeColor.TABLE_GRID) {
      grid.setGridColor(color);
    }
    else { // data fields
      // Remaining roles, VIEW_BG among them, only repaint the table, so renderers that read theme
      // colors while painting, as BidRenderer does, show the new color.
      table.repaint();
    }
  }

}
