/*
 * Turns key presses in the panel's tabs into panel commands: Enter sends Apply, Escape sends
 * Cancel, and every other key is ignored.
 */
package CVS.blocktrades;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class BlockTradesKeyHandler extends KeyListenerAdapter {

    final BlockTradesPanel owner;

    BlockTradesKeyHandler(BlockTradesPanel owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void handlePressed(KeyEvent e) {
        if (e.getKeyChar() == '\n')
            owner.onCommand("Apply");
        else if (e.getKeyChar() == '\u001B')
            owner.onCommand("Cancel");
    }
}
