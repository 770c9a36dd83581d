/*
 * Forwards each check toggle from the box to its owning DropdownCheckItem and ignores the reported
 * text and flag, because the owner rereads the box itself.
 */
package CVS.chainpanel.model;

import java.util.Objects;

class ItemCheckListener
  implements CVS.ComponentsV2.listener.CheckListener
{
  final DropdownCheckItem owner;
  
  
  ItemCheckListener(DropdownCheckItem owner)
  {
    super();
    Objects.requireNonNull(owner);
    this.owner = owner;
  }
  
  
  
  @Override
  public void checkPerformed(String text, boolean checked)
  {
    owner.notifySelectionChanged();
  }
  
}
