/*
 * Attaches a price selector popup to a PriceEditor's increase and decrease buttons, each button
 * getting a listener tied to one Direction. showSelector runs a ShowSelectorWorker, which reads
 * the source, editor and enabled flag held here and, when all are usable, asks the controller to
 * show the popup. updatePrice writes a value back to the editor and fires its change.
 */
package CVS.priceselector;

import CVS.LifecycleObject;
import CVS.contract.PriceEditor;
import CVS.util.ErrorReporter;

public class PriceStepper extends LifecycleObject {
    PriceSource source;
    PriceEditor component;
    PriceSelectorController controller;
    private StepperButtonListener increaseListener;
    private StepperButtonListener decreaseListener;
    /**
     * Starts false, and ShowSelectorWorker opens nothing until setEnabled(true) is called.
     */
    boolean enabled;

    public PriceStepper(PriceSource source, PriceEditor component) {
        this.source = source;
        this.component = component;
        this.enabled = false;
        // The controller places the popup beside the editor itself and reports back through a
        // StepperCallback bound to this stepper.
        this.controller = new PriceSelectorController(component, new StepperCallback(this));
        this.increaseListener = new StepperButtonListener(this, Direction.INCREASE);
        this.decreaseListener = new StepperButtonListener(this, Direction.DECREASE);
        component.getIncreaseButton().addMouseListener(this.increaseListener);
        component.getDecreaseButton().addMouseListener(this.decreaseListener);
    }

    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }

        // Button listeners are removed first; nulling component and source afterwards makes
        // updatePrice and any later worker return early.
        this.component.getIncreaseButton().removeMouseListener(this.increaseListener);
        this.component.getDecreaseButton().removeMouseListener(this.decreaseListener);
        this.controller.release();
        this.component = null;
        this.source = null;
        super.release();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    final void showSelector(Direction direction) {
        (new ShowSelectorWorker(this, direction)).runWorkOnThread();
    }

    final void onDirectionClicked(Direction direction) {
    }

    /**
     * Sets the value and fires the editor's change; after release the editor is null and nothing
     * happens.
     */
    final void updatePrice(double price) {
        try {
            PriceEditor editor = this.component;
            if(editor == null) {
                return;
            }

            editor.setValue(price);
            editor.fire();
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Price Selector - update price");
        }

    }
}
