/*
 * Builds one AdvancedPanel per strike of an InstrumentData, in LayoutUtils.orderedItems order, and
 * stacks them as two left-aligned strips. Each showPositions call moves itself onto the event
 * thread, then removes, disposes and replaces all current rows. Font, theme and collapse requests
 * are passed on to whatever rows exist at the time. The rows list owns the panels and is emptied
 * on rebuild and on dispose.
 */
package CVS.q.k.summary;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TransparentPanel;
import CVS.eventbased.strikes.InstrumentData;
import CVS.eventbased.strikes.StrikeData;
import CVS.look.settings.LookSettings;
import CVS.look.settings.Settings;
import CVS.eventbased.strikes.trade.AdvancedPanel;
import CVS.ui.format.LayoutUtils;
import CVS.util.SwingUtils;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

class PositionRowsPanel extends TransparentPanel {

  /**
   * Holds the AdvancedPanels currently shown; the two strips are subList views over this list.
   */
  private final List rows;
  private final Settings source;

  public PositionRowsPanel(Settings source) {
    this.source = source;
    this.rows = new ArrayList<>();
    initLayout();
  }

  @Override
  public void dispose() {
    if (canClose()) {
      return;
    }
    // Each row panel is disposed before the list is cleared and the panel itself is disposed.
    rows.forEach((Consumer<AdvancedPanel>) ComponentPanel::dispose);
    rows.clear();
    super.dispose();
  }

  private void initLayout() {
    setLayout(new GridBagLayout());
  }

  public void showPositions(InstrumentData p) {
    // Calls from other threads re-post themselves, so the component tree is only changed on the
    // event thread.
    if (!SwingUtils.isOnEventThread()) {
      SwingUtils.invokeLater(() -> showPositions(p));
      return;
    }
    // The old rows are taken out of the panel before they are disposed, so no disposed panel stays
    // in the hierarchy.
    removeAll();
    rows.forEach((Consumer<AdvancedPanel>) ComponentPanel::dispose);
    rows.clear();

    add(buildColumns(p), createConstraints());
  }

  // The rows are split into two halves, each shown as one horizontal strip.
  private JPanel buildColumns(InstrumentData p) {
    JPanel content = new TransparentPanel();
    content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
    List items = createRows(p);
    rows.addAll(items);
    // This is the split index, and the first strip gets the extra row. For example, 5 rows give
    // ceil(2.5) = 3, so rows 0 to 2 go first and rows 3 and 4 second. A single row fills only the
    // first strip, and zero rows add neither strip.
    int row = (int) Math.ceil(rows.size() / 2D);
    content.add(Box.createVerticalGlue());

    content.add(Box.createVerticalGlue());
    content.add(Box.createVerticalStrut(15));
    if (rows.size() > 0) {
      content.add(buildColumn(rows.subList(0, row)));
    }
    content.add(Box.createVerticalGlue());

    content.add(Box.createVerticalStrut(15));
    if (rows.size() > 1) {
      content.add(buildColumn(rows.subList(row, rows.size())));
    }

    content.add(Box.createVerticalStrut(15));

    content.add(Box.createVerticalGlue());
    return content;
  }

  /**
   * The left-aligned FlowLayout with no gaps keeps the grid at its preferred width and against the
   * left edge.
   */
  private JPanel buildColumn(List rows) {
    JPanel content = buildGrid(rows);
    JPanel flowPanel = new TransparentPanel();
    flowPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    flowPanel.add(content);
    return flowPanel;
  }

  /**
   * With the default relative gridx and gridy, each panel goes into the next cell of a single row
   * with a 15-pixel left gap. The last panel also gets weightx 1 and a 15-pixel right gap, so it
   * takes the spare width. Each panel receives this panel's current font.
   */
  private JPanel buildGrid(List rows) {
    JPanel panel = new TransparentPanel();
    panel.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(0, 15, 0, 0);
    c.anchor = GridBagConstraints.WEST;
    for (Iterator ri = rows.iterator(); ri.hasNext(); ) {
      var button = (AdvancedPanel) ri.next();
      if (!ri.hasNext()) {
        c.weightx = 1D;
        c.insets = new Insets(0, 15, 0, 15);
      }
      panel.add(button, c);
      button.setFont(getFont());
    }
    return panel;
  }

  /**
   * Every row shares the instrument's quote monitor, monitor and the settings source; only the
   * strike differs.
   */
  private List createRows(InstrumentData p) {
    List rows = new ArrayList<>();
    for (StrikeData sp : (List<StrikeData>) LayoutUtils.orderedItems(p.getStrikes())) {
      rows.add(new AdvancedPanel(sp, p.getQuoteMonitor(), p.getMonitor(), source));
    }
    return rows;
  }

  @Override
  public void setFont(Font font) {
    super.setFont(font);
    // rows is still null when setFont runs during construction, so the rows are skipped then.
    if (rows == null) {
      return;
    }
    rows.forEach((Consumer<AdvancedPanel>) b -> b.setFont(font));
  }

  /**
   * Collapses every current row panel in list order.
   */
  public void refreshRows() {
    for (Iterator ri = rows.iterator(); ri.hasNext(); ) {
      var button = (AdvancedPanel) ri.next();
      button.collapse();
    }
  }

  public void applyTheme(LookSettings theme) {
    rows.forEach((Consumer<AdvancedPanel>) s -> s.applyTheme(theme));
  }

  /**
   * The single content child takes all spare space, fills vertically and anchors to the west.
   */
  private static GridBagConstraints createConstraints() {
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.weightx = 1D;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.fill = GridBagConstraints.VERTICAL;
    constraints.weighty = 1D;
    return constraints;
  }
}
