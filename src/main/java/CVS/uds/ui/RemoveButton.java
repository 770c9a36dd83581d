package CVS.uds.ui;

import CVS.IconLoader;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.i18n.Messages;

import java.util.Objects;

/**
 * The button that removes its leg row.
 */
class RemoveButton extends IconButton implements StringActionListener {

    final LegPane owner;

    RemoveButton(LegPane owner) {
        super("remove", IconLoader.loadIcon("Remove"));
        this.owner = Objects.requireNonNull(owner);
        setToolTipText(Messages.getMessage("General", "Remove"));
        addFireListener(this);
    }

    @Override
    public void actionPerformed(String command) {
        owner.handleComponentChange(command);
    }
}
