package CVS.conditionalorders;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Common listener of the conditional order dialog's add and remove condition buttons.
 */
class ButtonActionListener implements StringActionListener {
    final ConditionalOrderDialog dialog;

    ButtonActionListener(ConditionalOrderDialog owner) {
        super();
        dialog = Objects.requireNonNull(owner);
    }

    @Override
    public void actionPerformed(String command) {
        if (command.equals("id_add_condition")) {
            dialog.addAndCondition(command);
        } else if (command.equals("id_remove_condition")) {
            dialog.removeLastCondition(command);
        }
    }
}
