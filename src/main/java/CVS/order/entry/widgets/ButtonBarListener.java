/*
 * Passes start and stop signals from a button bar to the CancelReplaceDialog2 owner's action
 * handler, as the strings "Submit" and "Cancel" respectively.
 */
package CVS.order.entry.widgets;

import java.util.Objects;

/**
 * 按钮栏监听器
 */
class ButtonBarListener implements CVS.ComponentsV2.listener.StartStopListener {
    final CancelReplaceDialog2 owner;

    ButtonBarListener(CancelReplaceDialog2 owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void onStart() {
        owner.handleAction("Submit");
    }

    @Override
    public void onStop() {
        owner.handleAction("Cancel");
    }
}
