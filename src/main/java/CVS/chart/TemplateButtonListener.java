package CVS.chart;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Passes the template dialog's button presses on to the dialog.
 */
class TemplateButtonListener implements StringActionListener {
    final TemplateDialog owner;

    TemplateButtonListener(TemplateDialog owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void actionPerformed(String command) {
        owner.onButton(command);
    }
}
