/*
 * When the mirror ticket reports a field update, copies its order model into the panel and reruns
 * the panel's reload steps. Nothing happens when trading or order updates are off.
 */
package CVS.orderentry5;

import CVS.orderentry.StringListener;

import java.util.Objects;

class OrderEntryChangeListener implements StringListener {
  final OrderEntryPanel view;

  OrderEntryChangeListener(OrderEntryPanel view) {
    Objects.requireNonNull(view);
    this.view = view;
  }

  @Override
  public void fieldUpdated(String string) {
    if (!view.canTradeInternal()) {
      return;
    }
    if (!view.isOrderUpdatesEnabled()) {
      return;
    }
    // The begin/end pair is opened only when no submit is already in progress, so a nested update
    // does not end an outer one early.
    boolean wasIdle = !view.isSubmitting();
    if (wasIdle) {
      view.beginSubmit();
    }
    // The model copy must come first, since every later step reads the refreshed order model.
    view.orderModel.copyFrom(view.mirrorTicket.getOrderEntryModel());
    view.loadTicketData();
    view.pushContract();
    view.pushContractToHolder();
    view.refreshGiveUp();
    view.updateOpenClose();
    view.updateLegs();
    view.flushDispatch();
    view.clearSnapshot();
    if (wasIdle) {
      view.endSubmit();
    }
  }

  @Override
  public void fieldSubmitted(String string) {
  }
}
