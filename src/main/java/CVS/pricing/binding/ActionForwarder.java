/*
 * Passes each string action command it receives straight to a ValuationFormBinder's onTextAction;
 * a null binder is rejected at construction.
 */
package CVS.pricing.binding;

import java.util.Objects;

import CVS.ComponentsV2.listener.StringActionListener;

class ActionForwarder implements StringActionListener {

    final ValuationFormBinder presenter;

    ActionForwarder(ValuationFormBinder presenter) {
        Objects.requireNonNull(presenter);
        this.presenter = presenter;
    }

    @Override
    public void actionPerformed(String actionCommand) {
        presenter.onTextAction(actionCommand);
    }
}
