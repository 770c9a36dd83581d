/*
 * Confirmation popup listing the orders about to be placed. PlaceOrdersDialogListener sets
 * confirmed and closes the popup on OK or Cancel. The caller shows the popup and then reads
 * isConfirmed.
 */
package CVS.orderentry5;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.InfoPanel2;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

/**
 * Used to confirm/cancel the placing of an order.
 */
class PlaceOrdersDialog extends PopupContent {
  private InfoPanel2 orderList;
  /**
   * Starts false, so a popup closed other than by OK counts as not confirmed.
   */
  boolean confirmed = false;
  final OrderEntryPanel view;

  public PlaceOrdersDialog(OrderEntryPanel panel, StyledTextPanel list) {
    Objects.requireNonNull(panel);
    view = panel;
    PlaceOrdersDialogListener stringActionListener = new PlaceOrdersDialogListener(this);
    orderList = new InfoPanel2();
    // The caller's styled order list is wrapped in a scroll pane so long lists fit in the
    // 200-pixel height.
    orderList.setContent(list);
    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    setLayout(new BorderLayout());
    setTitle(Messages.getMessage("OrderEntry", "Place Orders"));
    AutoSizeLabel message = new AutoSizeLabel("Are you sure you want to place the following orders?");
    ComponentPanel messagePanel = new TransparentPanel();
    messagePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
    messagePanel.add(message, "West");
    JScrollPane scrollPane = new JScrollPane(orderList);
    OkCancelPane okCancelPane = new OkCancelPane(0);
    okCancelPane.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
    okCancelPane.addListener(stringActionListener);
    add(messagePanel, "North");
    add(scrollPane, "Center");
    add(okCancelPane, "South");
    setResizable(true);
    setHeight2(200);
  }

  public boolean isConfirmed() {
    return confirmed;
  }
}
