/*
 * Content of one tab: a SummaryPanel across the top and a scrollable PositionRowsPanel filling the
 * rest. showPositions gives the same InstrumentData to both children. Fonts and themes go to both,
 * while refreshRows and refreshSummary each reach only one.
 */
package CVS.q.k.summary;

import CVS.ComponentsV2.TransparentPanel;
import CVS.eventbased.strikes.InstrumentData;
import CVS.look.settings.LookSettings;
import CVS.look.settings.Settings;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.border.MatteBorder;

public class PositionTabPanel extends TransparentPanel {

  public static final MatteBorder OUTER_BORDER =
      BorderFactory.createMatteBorder(1, 1, 1, 1, LookSettings.LIGHT_GRAY);

  private final PositionRowsPanel rowsPanel;
  private final SummaryPanel summaryPanel;

  public PositionTabPanel(Settings source) {
    rowsPanel = new PositionRowsPanel(source);
    summaryPanel = new SummaryPanel();
    layoutComponents();
  }

  private void layoutComponents() {
    // The scroll pane and its viewport are transparent so the parent background shows through, and
    // both scroll bars move 20 pixels per unit step.
    var scrollPane = new JScrollPane(rowsPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scrollPane.getHorizontalScrollBar().setUnitIncrement(20);
    scrollPane.getVerticalScrollBar().setUnitIncrement(20);
    scrollPane.setOpaque(false);
    scrollPane.getViewport().setOpaque(false);
    scrollPane.setBorder(OUTER_BORDER);
    setLayout(new GridBagLayout());
    // gridx 0 stacks both children in one column. The summary only fills the width, while the
    // scroll pane gets weighty 1 and fills both ways, so it takes all remaining height.
    GridBagConstraints c = new GridBagConstraints();
    c.weightx = 1D;
    c.gridx = 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    add(summaryPanel, c);

    c.weighty = 1D;
    c.fill = GridBagConstraints.BOTH;
    add(scrollPane, c);
  }

  @Override
  public void setFont(Font font) {
    super.setFont(font);
    // rowsPanel is null during the superclass constructor, so the children are skipped then.
    if (rowsPanel == null) {
      return;
    }
    rowsPanel.setFont(font);
    summaryPanel.setFont(font);
  }

  public void showPositions(InstrumentData p) {
    rowsPanel.showPositions(p);
    summaryPanel.setModel(p);
  }

  public void refreshRows() {
    rowsPanel.refreshRows();
  }

  public void refreshSummary() {
    summaryPanel.refresh();
  }

  public void applyTheme(LookSettings theme) {
    rowsPanel.applyTheme(theme);
    summaryPanel.applyTheme(theme);
  }
}
