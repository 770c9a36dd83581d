package CVS.orderentry5;

import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Listens to the submit button. Pressing it takes the focus first, so the field being edited
 * commits its text before the "Submit" command reaches the panel.
 */
class SubmitHandler extends MouseAdapter implements StringActionListener {

    final OrderEntryPanel owner;

    SubmitHandler(OrderEntryPanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(String command) {
        owner.handleAction(command);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        Component source = e.getComponent();
        if (source != null && source.isEnabled()) {
            source.requestFocusInWindow();
        }
    }
}
