/*
 * Adapts the checkbox listener interface to ParameterEditor by passing each check event's id and
 * state to the owner's onCheckPerformed.
 */
package CVS.indicator.builder2;

import CVS.ComponentsV2.listener.CheckListener;

import java.util.Objects;

class OwnerCheckListener implements CheckListener
{
  final ParameterEditor owner;

  /*package*/
   OwnerCheckListener(ParameterEditor owner)
  {
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  @Override
  public void checkPerformed(String id, boolean selection)
  {
    owner.onCheckPerformed(id, selection);
  }
}
