/*
 * Holds a sequence number that starts at 1, grows by one per nextSequence() and returns to 1 on
 * reset().
 */
package CVS.fix.codes;

public class SequenceCounter {
    private int sequence = 1;

    public SequenceCounter() {
    }

    public int getSequence() {
        return sequence;
    }

    public void nextSequence() {
        sequence++;
    }

    public void reset() {
        sequence = 1;
    }
}
