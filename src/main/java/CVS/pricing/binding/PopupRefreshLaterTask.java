/*
 * Deferred task that reruns the combo's popup toggle; the combo schedules it when the mouse leaves
 * the popup.
 */
package CVS.pricing.binding;

import CVS.util.RunnableTask;

import java.util.Objects;

class PopupRefreshLaterTask extends RunnableTask {

    final StyleComboBox combo;

    PopupRefreshLaterTask(StyleComboBox combo) {
        super();
        this.combo =Objects.requireNonNull(combo);;
    }

    @Override
    protected void execute() {
        this.combo.togglePopup();
    }

}
