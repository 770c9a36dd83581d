/*
 * Turns action commands that carry an alignment label into selection calls on the owning alignment
 * property.
 */
package CVS.properties;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class AlignmentListener implements ActionListener {

final AlignmentProperty owner;

AlignmentListener(AlignmentProperty owner)
{
  Objects.requireNonNull(owner);
  this.owner = owner;
}

@Override
public void actionPerformed(ActionEvent e)
{
  String command = e.getActionCommand();
  // A command matching neither label is ignored, and a null command throws.
  if (command.equals(Alignment.LEFT.toString()))
    owner.select(Alignment.LEFT);
  if (command.equals(Alignment.RIGHT.toString()))
    owner.select(Alignment.RIGHT);
}

}
