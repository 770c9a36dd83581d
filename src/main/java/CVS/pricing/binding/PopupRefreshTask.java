/*
 * Deferred task that reruns the combo's popup toggle; the combo schedules it when the mouse leaves
 * the combo.
 */
package CVS.pricing.binding;

import CVS.util.RunnableTask;

import java.util.Objects;

class PopupRefreshTask extends RunnableTask {

    final StyleComboBox combo;

    PopupRefreshTask(StyleComboBox combo) {
        super();
        this.combo =Objects.requireNonNull(combo);;
    }

    @Override
    protected void execute() {
       combo.togglePopup();
    }

}
