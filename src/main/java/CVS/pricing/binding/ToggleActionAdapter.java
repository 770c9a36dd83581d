/*
 * Forwards font-style row action events to the binder's toggle handler, which finds the row by
 * name and stores its font adjustment.
 */
package CVS.pricing.binding;

import CVS.ComponentsV2.listener.StringActionListener;
import java.util.Objects;

class ToggleActionAdapter implements StringActionListener {
    final ValuationFormBinder presenter;

    ToggleActionAdapter(ValuationFormBinder presenter) {
        Objects.requireNonNull(presenter);
        this.presenter = presenter;
    }

    @Override
    public void actionPerformed(final String s) {
        presenter.onToggleAction(s);
    }

}
