package CVS.tabs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * Passes the keys pressed on a radio button to it, which turns Enter and Escape into start and
 * stop.
 */
class RadioKeyListener extends KeyAdapter
{
    final KeyRadioButton owner;

    RadioKeyListener(KeyRadioButton owner)
    {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void keyPressed(KeyEvent e)
    {
        owner.handleKey(e);
    }
}
