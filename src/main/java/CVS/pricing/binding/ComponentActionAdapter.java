/*
 * Forwards colour-swatch action events to the binder's component handler, which finds the swatch
 * by name and copies its colour into the settings.
 */
package CVS.pricing.binding;

import CVS.ComponentsV2.listener.StringActionListener;
import java.util.Objects;

class ComponentActionAdapter implements StringActionListener {
    final ValuationFormBinder presenter;

    ComponentActionAdapter(ValuationFormBinder presenter) {
        Objects.requireNonNull(presenter);
        this.presenter = presenter;
    }

    @Override
    public void actionPerformed(final String s) {
        presenter.onComponentAction(s);
    }
}
