package CVS.chart;

import CVS.ComponentsV2.listener.StartStopListener;
import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Lets a string command listener hear Enter in an editor: Enter sends the editor's name as the
 * command (e.g. "offset", "Res Range"). Escape is left to the dialog's own Ok/Cancel handler.
 */
class FieldCommandForwarder implements StartStopListener {
    final StringActionListener target;
    private final String command;

    FieldCommandForwarder(StringActionListener target, String command) {
        this.target = Objects.requireNonNull(target);
        this.command = command;
    }

    @Override
    public void onStart() {
        target.actionPerformed(command);
    }

    @Override
    public void onStop() {
        // Escape cancels through the dialog's key handler; the command listener has no part in it.
    }
}
