/*
 * Shows a one-line text preview of a MultiLegOrder inside a titled border. setOrder stores the
 * order and calls refreshPreview. Off the event thread, refreshPreview queues a
 * PreviewRebuildTask; on it, it removes all children and rebuilds. buildPreview formats the order
 * text and strips three market-type tags. It adds a park or care prefix when needed and picks the
 * largest bold font that fits the panel width. updateFontSize applies a caller's font only when
 * its size or family differs from the border title.
 */
package CVS.trade.ticket;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.r.order.MultiLegOrder;
import CVS.order.text.OrderTextFormatter;
import CVS.order.ExecutionMode;
import CVS.order.OrderFeature;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.border.TitledBorder;

class PreviewPane extends ComponentPanel {

  private LayoutStyle mode = LayoutStyle.DEFAULT;

  private MultiLegOrder order;

  private TitledBorder previewBorder;

  private AutoSizeLabel valueLabel;

  private AutoSizeLabel prefixLabel;

  public PreviewPane() {
    buildPreview();
  }

  @Override
  public void destroy() {
    // Teardown continues only when canClose() returns false.
    if (canClose())
      return;
    super.destroy();
  }

  private Font fitFontToWidth(String text) {
    Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
    try {
      // Example: a panel 310 wide gives a target of 300. The loop tries sizes 20, 19, … and
      // returns the first whose text width is at most 300. If no size fits, the size 12 font is
      // returned. Before layout, getWidth() is 0, so the target is -10, nothing fits and size 12
      // results.
      int targetWidth = getWidth() - 10;
      //
      // Step down from the largest size until the text fits
      //
      int MAX_SIZE = 20;
      int MIN_SIZE = 12;

      for (int i = MAX_SIZE; i >= MIN_SIZE; i--) {
        font = FontFactory.deriveFontBySize(font, i);
        int width = getFontMetrics(font).stringWidth(text);
        if (width <= targetWidth)
          return font;
      }
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "Trade Ticket - determine font in preview");
    }
    // Reached when no size fits, giving the size 12 font, or after an exception, giving the last
    // font derived.
    return font;
  }

  private void buildPreview() {
    try {
      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      // The labels are recreated on every build. With no order they stay empty and are not added,
      // but they still exist for updateFontSize.
      valueLabel = new AutoSizeLabel("");
      prefixLabel = new AutoSizeLabel("");
      if (order != null) {
        String orderText = OrderTextFormatter.describeTicket(order);
        orderText = TradeTicketUtils.removeText(orderText, "(Electronic)");
        orderText = TradeTicketUtils.removeText(orderText, "(Composite)");
        orderText = TradeTicketUtils.removeText(orderText, "(Pit-traded)");
        // Set when a prefix label must be shown. The parked check wins over a manual execution
        // mode.
        boolean nonScalar = false;
        if (order.hasAccount(OrderFeature.PARKED)) {
          prefixLabel.setText(Messages.getMessage("OrderEntry", "id_park") + ":");
          nonScalar = true;
        } else {
          if (order.getExecutionMode() == ExecutionMode.MANUAL_ORDER) {
            prefixLabel.setText(Messages.getMessage("OrderEntry", "id_care") + ":");
            nonScalar = true;
          }

        }

        valueLabel = new AutoSizeLabel(orderText);
        // Fitting uses the current panel width, so each rebuild after a resize refits the text.
        Font font = fitFontToWidth(orderText);
        valueLabel.setFont(font);
        valueLabel.setToolTipText(orderText);
        // The prefix gets the same size as the fitted value font, in plain style.
        prefixLabel.setFont(FontFactory.deriveFontByStyle(font, FontStyle.STYLE_PLAIN));
        if (nonScalar) {
          add(prefixLabel);
          add(Box.createHorizontalStrut(5));
        }

        add(valueLabel);
      }

      // The glue takes the spare width so the labels stay at the left.
      add(Box.createHorizontalGlue());

      previewBorder = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry", "Preview"));
      // The border title uses the plain default font at the configured default size.
      int point = FontFactory.getInstance().resolveDefaultSize();
      Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      font = FontFactory.deriveFontBySize(font, point);
      previewBorder.setTitleFont(font);
      setBorder(previewBorder);
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "Trades Ticket - build preview pane");
    }
  }

  final void refreshPreview() {
    // Swing components are changed only on the event thread. Other threads queue a task that calls
    // back here on that thread.
    if (!ThreadSupport.isOnEventThread()) {
      ThreadSupport.invokeLater(new PreviewRebuildTask(this));
      return;
    }
    try {
      // The children must be removed first, because buildPreview only adds and would otherwise
      // duplicate the labels.
      removeAll();
      buildPreview();
      revalidate();
      repaint();
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "Trades Ticket - rebuild preview pane");
    }
  }

  public void setOrder(MultiLegOrder order) {
    this.order = order;
    refreshPreview();
  }

  public void setMode(LayoutStyle m) {
    // Null or unchanged modes cause no rebuild.
    if (mode != m && m != null) {
      mode = m;
      try {
        removeAll();
        buildPreview();
        revalidate();
        repaint();
      } catch (Throwable e) {
        ErrorReporter.report(e, getClass(), "Trade Ticket: set layout in mode pane to " + m);
      }
    }
  }

  // ComponentPanel calls this when the size changes; the value font is fitted to the width.
  @Override
  protected void onRightClick() {
    refreshPreview();
  }

  public void updateFontSize(Font f) {
    try {
      Font f1 = previewBorder.getTitleFont();
      // The value font becomes the caller's size in bold. This replaces the fitted size until the
      // next rebuild refits it.
      if ((f1.getSize() != f.getSize()) || !FontFactory.isSameFamily(f1, f)) {
        f1 = FontFactory.deriveFontByStyle(f, FontStyle.STYLE_PLAIN);
        Font f2 = FontFactory.deriveFontByStyle(f, FontStyle.STYLE_BOLD);
        previewBorder.setTitleFont(f1);
        valueLabel.setFont(f2);
        prefixLabel.setFont(f1);
      }
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "Trade Ticket - PreviewPane - update font size");
    }
  }

}
