package CVS.ComponentsV2;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * Passes the keys pressed on a radio button to it, which forwards Enter and Escape to its key
 * handlers.
 */
class RadioKeyListener extends KeyAdapter
{
  final RadioButton owner;

  RadioKeyListener(RadioButton owner)
  {
    super();
    this.owner = Objects.requireNonNull(owner);
  }

  @Override
  public void keyPressed(KeyEvent e)
  {
    owner.handleKey(e);
  }
}
