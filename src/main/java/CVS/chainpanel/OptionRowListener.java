/*
 * Relays each check event from an OptionRow's check box to that row's notifyOwner, ignoring the
 * check id and the checked value.
 */
package CVS.chainpanel;

import CVS.ComponentsV2.listener.CheckListener;

import java.util.Objects;

class OptionRowListener implements CheckListener {

  final OptionRow owner;


  OptionRowListener(OptionRow owner) {
    super();
    Objects.requireNonNull(owner);
    this.owner = owner;
  }


  @Override
  public void checkPerformed(String checkID, boolean checked) {
    this.owner.notifyOwner();
  }
}
