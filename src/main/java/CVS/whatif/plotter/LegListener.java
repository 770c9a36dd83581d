package CVS.whatif.plotter;

/**
 * Leg change listener
 */
public interface LegListener {

    /**
     * Called with the new leg after side, quantity or price actually changes. It is not called
     * when a value is set to the same thing.
     */
    void onLegChanged(LegSpec leg);
}
