/*
 * A transparent panel with a right-aligned header that holds one minimize button, above an
 * allocation panel that shows instrument totals. MinimizeListener turns a click on the button into
 * the "minimize summary" action on the listener given to the constructor. Data, totals, theme and
 * font calls go to the allocation panel. The preferred width follows the root pane.
 */
package CVS.reports.summary;

import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.IconLoader;
import CVS.contract.Money;
import CVS.contract.Security;
import CVS.ui.format.LocalizedText;
import CVS.look.settings.LookSettings;
import CVS.eventbased.strikes.InstrumentRegistry;
import CVS.q.k.f.legend.AllocationPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JRootPane;

public class MinimizableSummary extends TransparentPanel
{
  final private MinimizeListener mouseHandler;
  /**
   * Package-private so that MinimizeListener can fire actions through it.
   */
  final StringActionListener actions;
  final private AllocationPanel tradeTable;
  final private ComponentButton minimize;

  public MinimizableSummary(StringActionListener actionListener) {
    this.actions = actionListener;
    this.mouseHandler = new MinimizeListener(this);

    this.minimize = new ComponentButton("minimize summary");
    this.minimize.setBorderPainted(false);
    // The listener is kept in a field so dispose can remove the same instance.
    this.minimize.addMouseListener(this.mouseHandler);
    final ImageIcon icon = IconLoader.loadIconScaled("curved arrow down", 35);

    minimize.setIcon(icon);
    minimize.setOpaque(false);
    minimize.setContentAreaFilled(false);
    minimize.setBorderPainted(false);
    minimize.setToolTipText(LocalizedText.text("minimize"));
    this.tradeTable = new AllocationPanel();
    buildLayout();
  }

  @Override
  public void dispose() {
    // When canClose() is true, the method returns before anything is removed or disposed.
    if (canClose()) {
      return;
    }
    this.minimize.removeMouseListener(this.mouseHandler);
    this.minimize.dispose();
    this.tradeTable.dispose();
    super.dispose();
  }

  private void buildLayout() {

    JPanel header = createHeader();
    setLayout(new BorderLayout());
    add(header, BorderLayout.NORTH);
    add(this.tradeTable, BorderLayout.CENTER);
  }

  private JPanel createHeader() {
    final JPanel panel = new TransparentPanel();
    panel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    panel.add(this.minimize);
    return panel;
  }

  public void setInstruments(InstrumentRegistry instruments) {
    this.tradeTable.setData(instruments);
  }

  public void updateTotal(Security instrument, Money total) {
    this.tradeTable.updateSlice(instrument, total);
  }

  public void applyTheme(LookSettings settings) {
    this.tradeTable.applyTheme(settings);
  }

  @Override
  public void setFont(Font font) {
    super.setFont(font);
    // setFont can run before the constructor assigns the fields, for example from the superclass
    // constructor. A null button then means there is nothing to forward yet.
    if (this.minimize == null) {
      return;
    }
    this.minimize.setFont(font);
    this.tradeTable.setFont(font);
  }

  @Override
  public Dimension getPreferredSize() {
    final Dimension size = super.getPreferredSize();
    final JRootPane rootPane = getRootPane();
    // Without a root pane, the size from the layout is used unchanged.
    if (rootPane == null) {
      return size;
    }

    // The width is 35 percent of the root pane width, in integer math: a 1000-pixel root pane
    // gives 350. The height keeps the layout value.
    size.width = 35*rootPane.getSize().width/100;
    return size;
  }
}
