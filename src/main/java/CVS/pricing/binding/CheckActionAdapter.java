/*
 * Forwards check-box events to the binder with only the box name. The binder ignores the boolean
 * and reads the state from the registered box itself.
 */
package CVS.pricing.binding;

import CVS.ComponentsV2.listener.CheckListener;
import java.util.Objects;

class CheckActionAdapter implements CheckListener {
    final ValuationFormBinder presenter;

    CheckActionAdapter(ValuationFormBinder presenter) {
        Objects.requireNonNull(presenter);
        this.presenter = presenter;
    }

    @Override
    public void checkPerformed(String name, boolean value) {
        presenter.onCheckAction(name);
    }
}
