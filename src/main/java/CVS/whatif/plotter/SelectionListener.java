package CVS.whatif.plotter;

/**
 * Callback notified when the user changes the vertical or horizontal axis selection.
 */
public interface SelectionListener {

    /**
     * Invoked when either axis selection changes.
     *
     * @param vt the selected vertical output measure
     * @param hz the selected horizontal input variable
     */
    public void onSelection(OutputMeasure vt, InputVariable hz);
}
