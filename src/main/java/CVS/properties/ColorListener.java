package CVS.properties;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Stores the swatch colour in the owning property when the swatch fires.
 */
class ColorListener implements StringActionListener {

final ColorProperty owner;

ColorListener(ColorProperty owner)
{
  Objects.requireNonNull(owner);
  this.owner = owner;
}

@Override
public void actionPerformed(String command)
{
  owner.syncFromComponent(command);
}

}
