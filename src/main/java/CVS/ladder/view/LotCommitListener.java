package CVS.ladder.view;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Reports the lot of the committed item of a lot selector to its observer.
 */
class LotCommitListener implements StringActionListener {
  final LotSelector selector;

  LotCommitListener (LotSelector selector) {
    Objects.requireNonNull(selector);
    this.selector = selector;
  }

  @Override
  public void actionPerformed (String command) {
    Object item = selector.getSelectedItem();
    if (item instanceof LotItem) {
      selector.notifyLotSelected(((LotItem) item).getLot());
    }
  }
}
