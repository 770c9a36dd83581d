package CVS.contract;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.IconLoader;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.util.Objects;

/**
 * The button beside one entry of the history popup that takes the entry out of the history.
 */
class PopupItemRow extends ComponentPanel implements StringActionListener {
    final ValuePopup popup;
    private final Contract leg;
    private IconButton removeButton;

    PopupItemRow(ValuePopup popup, Contract leg, int height) {
        this.popup = Objects.requireNonNull(popup);
        this.leg = leg;
        this.removeButton = new IconButton("remove", Messages.getMessage("General", "Remove"), IconLoader.loadIcon("cancel"));
        this.removeButton.setFixedSize(height, height);
        this.removeButton.addCommandListener(this);
        setLayout(new BorderLayout());
        add(this.removeButton, BorderLayout.CENTER);
        setFixedSize(height, height);
    }

    @Override
    public void actionPerformed(String command) {
        popup.removeItem(leg, this);
    }

    @Override
    public void dispose() {
        if (canClose())
            return;
        removeButton.removeCommandListener(this);
        removeButton.dispose();
        super.dispose();
    }
}
