/*
 * Renders each Slice in the slice list by reusing one DefaultListCellRenderer. That renderer first
 * applies the list's colors and font, and then its text is replaced with the slice name. When the
 * name is null or empty, the text is a description of the slice's balance field. Unless the
 * owner's chart settings are values-only, the cell also gets an icon for the slice's BalanceRule,
 * scaled to the owner's font height. Every call returns the same shared component, so each cell
 * overwrites the state of the one before.
 */
package CVS.accountsummary.sliceeditor;

import CVS.IconLoader;
import CVS.accountsummary.model.BalanceRule;
import CVS.accountsummary.model.Slice;
import CVS.chart.view.ChartType;
import CVS.order.FeedSource;
import CVS.order.text.OrderTextFormatter;
import CVS.util.ImageTools;

import java.awt.Component;
import java.util.Objects;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class SliceCellRenderer implements ListCellRenderer {

  final SliceListPanel owner;
  private final FeedSource settings;
  private final DefaultListCellRenderer defaultRenderer;

  public SliceCellRenderer(SliceListPanel param, FeedSource cache) {
    this.owner = Objects.requireNonNull(param);
    this.settings = cache;
    this.defaultRenderer = new DefaultListCellRenderer();
  }

  public Component renderCell(JList list, Slice value, int index, boolean flag, boolean flag1) {
    // The default renderer sets text from toString and clears the icon, because a Slice is not an
    // Icon; both are overwritten below.
    this.defaultRenderer.getListCellRendererComponent(list, value, index, flag, flag1);
    String name = value.getName();
    BalanceRule acctSum = value.getRule();
    // Icons are scaled to a square of the owner's font height, e.g. a 16 px font gives 16x16
    // icons.
    int height = this.owner.getFontMetrics(owner.getFont()).getHeight();
    if ((name == null) || name.isEmpty()) {
      name = OrderTextFormatter.describeAccountValueForAdapter(value.getBalanceField(), settings);
    }
    if (!isValuesOnly()) {
      if (BalanceRule.ADDITION == acctSum) {
        this.defaultRenderer.setIcon(ImageTools.scaleIcon(IconLoader.loadIcon("Add Large"), true, height, height));
      }
      else if (BalanceRule.SUBTRACTION == acctSum) {
        this.defaultRenderer.setIcon(ImageTools.scaleIcon(IconLoader.loadIcon("Remove Large"), true, height, height));
      }
      else if (BalanceRule.NEUTRAL == acctSum) {
        this.defaultRenderer.setIcon(ImageTools.scaleIcon(IconLoader.loadIcon("Gray Dot Large"), true, height, height));
      }
    }
    this.defaultRenderer.setText(name);
    return defaultRenderer;
  }

  private boolean isValuesOnly() {
    // With no chart settings the chart counts as not values-only, so rule icons are still drawn.
    if (this.owner.sliceSettings == null) return false;
    else return ChartType.VALUES_ONLY.equals(this.owner.sliceSettings.getChartType());
  }

  @Override
  public Component getListCellRendererComponent(JList list, Object obj, int index, boolean selected, boolean cellHasFocus) {
    // Non-Slice values fail the cast with ClassCastException.
    return this.renderCell(list, (Slice) obj, index, selected, cellHasFocus);
  }
}
