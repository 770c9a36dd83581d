package CVS.priceselector;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Opens the stepper's selector when the pointer enters one of its step buttons.
 */
class StepperButtonListener extends MouseListenerAdapter {
    final PriceStepper owner;
    private final Direction direction;

    StepperButtonListener(PriceStepper owner, Direction direction) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.direction = direction;
    }

    @Override
    public void handleEntered(MouseEvent e) {
        this.owner.showSelector(this.direction);
    }

    @Override
    public void handleClicked(MouseEvent e) {
        this.owner.onDirectionClicked(this.direction);
    }
}
