/*
 * Forwards the panel's checkbox and string actions to the owning RfqPanel2. A check refreshes the
 * panel at once and, if the panel then reports clean, also requests a refresh. A string action
 * only requests a refresh.
 */
package CVS.rfq;

import CVS.ComponentsV2.listener.CheckListener;
import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class ConfirmListener implements StringActionListener, CheckListener {
  final RfqPanel2 owner;

  ConfirmListener(RfqPanel2 owner) {
    super();
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  @Override
  public void checkPerformed(String identifier, boolean checked) {
    owner.refresh();
    if (owner.isClean()) owner.requestRefresh();
  }

  @Override
  public void actionPerformed(String identifier) {
    owner.requestRefresh();
  }
}
