package CVS.properties;

import CVS.ComponentsV2.listener.CheckListener;

import java.util.Objects;

/**
 * Stores the check box state in the owning property on each toggle.
 */
class BoolListener implements CheckListener {

final BoolProperty owner;

BoolListener(BoolProperty owner)
{
  Objects.requireNonNull(owner);
  this.owner = owner;
}

@Override
public void checkPerformed(String name, boolean checked)
{
  owner.syncFromComponent(name);
}

}
