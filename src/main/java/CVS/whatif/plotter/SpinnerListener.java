package CVS.whatif.plotter;

/**
 * An interface used to broadcast model changes for a component that handles spinner-like numeric selection model.
 */
public interface SpinnerListener {
    /**
     * Called when the data in the spinner model of a component has changed.
     *
     * @param newValue The new state of the component.
     */
    void onModelChanged(StyleLevel newValue);
}
