/*
 * Forwards each command string from the search button to its ContractField's handleAction,
 * rejecting a null owner when it is constructed.
 */
package CVS.contract;

import java.util.Objects;

import CVS.ComponentsV2.listener.StringActionListener;

class FieldActionHandler implements StringActionListener {
  final ContractField owner;

  FieldActionHandler(ContractField field) {
    Objects.requireNonNull(field);
    this.owner = field;
  }

  @Override
  public void actionPerformed(String command) {
    this.owner.handleAction(command);
  }
}
