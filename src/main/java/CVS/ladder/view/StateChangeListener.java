package CVS.ladder.view;

/**
 * Told when the state of a column state widget (ChartInteraction) changes.
 */
public interface StateChangeListener {

    void stateChanged(byte oldState, byte newState);

}
