package CVS.whatif.plotter;

import CVS.LifecycleObject;

/**
 * Performs the handling of mouse wheel movement to increment or decrement linked spinner components. The current model
 * stores the current state of the spinner while the listener, if available, will notify interested components
 * that the value of the spinner was changed when the model itself changes.
 */
class SpinnerWheelController extends LifecycleObject {
    /**
     * Interested party that needs to know when the spinner's model changes.
     */
    private SpinnerListener listener;

    /**
     * The component on which the current controller listens for user input.
     */
    private PayoffCanvas component;

    /**
     * Stores the current value of the spinner settings and the limits that have been assigned to the spinner.
     * Whenever the spinner state changes due to a user action, a new model will be created which replaces the field
     * value entirely as in <code>model = new StyleLevel(newValue, min, max)</code>, with the new value clamped
     * to the range.
     */
    private StyleLevel model;

    /**
     * The class used to handle the mouse wheel interaction and to invoke the internal logic for the controller.
     */
    private MouseWheelForwarder wheelHandler;

    /**
     * Creates a new instance by taking the given spinner itself as reference.
     *
     * @param listener  Listens for model changes stemming from user input and listens to them.
     * @param component The component on which the current controller should react to user input.
     * @param model     Determines the model to initialize the spinner listener.
     *                  If <code>null</code>, a default initial model will be created with <code>(0, 0, 3)</code>.
     */
    public SpinnerWheelController(SpinnerListener listener, PayoffCanvas component, StyleLevel model) {
        this.listener = listener;
        this.component = component;
        // A null model starts at value 0 within the range 0 to 3.
        this.model = model == null ? new StyleLevel(0, 0, 3) : model;
        wheelHandler = new MouseWheelForwarder(this);
        // Removed again in release, which needs this same handler instance.
        component.addMouseWheelListener(wheelHandler);
    }

    /**
     * Releases all resources held by the controller including the mouse wheel listener placed by the controller on
     * its component.
     */
    @Override
    public void release() {
        if(isReleased2())
            return;

        component.removeMouseWheelListener(wheelHandler);

        //release all resources:
        component = null;
        listener = null;

        super.release();
    }

    /**
     * Initiates the change in the state of the enclosing class.
     *
     * @param units The number of units (negative values indicating scrolling up and positive values indicating
     *              scrolling down; see also {@link java.awt.event.MouseWheelEvent#getUnitsToScroll()}) that the
     *              scrollwheel has been moved by.
     */
    final void scroll(int units) {
        // Only the sign is used, so each event moves one step however far the wheel turned. Zero
        // counts as a step up.
        int modifier = (units > 0) ? -1 : 1;
        int newValue = model.getValue() + modifier;

        // Clamped to the range, e.g. value 3 with maximum 3 scrolled up gives 4 and is clamped
        // back to 3.
        if(newValue > model.getMaximum())
            newValue = model.getMaximum();

        if(newValue < model.getMinimum())
            newValue = model.getMinimum();

        // When clamping left the value unchanged, nothing is replaced and no one is notified.
        // Otherwise the model is replaced rather than changed, so a listener holding the old model
        // still sees the old value.
        if(model.getValue() != newValue) {
            //replace the model with one holding the new value
            model = new StyleLevel(newValue, model.getMinimum(), model.getMaximum());

            // Read once into a local because release() may clear the field.
            SpinnerListener current = listener;

            if(current != null)
                current.onModelChanged(model);
        }
    }
}
