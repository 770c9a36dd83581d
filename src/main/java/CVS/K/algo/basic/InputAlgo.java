/*
 * Block with one input signal "in" and no data ports or parameters; its runtime is an InputState.
 * release() returns early when the block is already released and otherwise hands over to the
 * parent.
 */
package CVS.K.algo.basic;

import CVS.K.algo.AlgoBlock;
import CVS.K.algo.Algorithm3;

public class InputAlgo extends AlgoBlock {

    public InputAlgo(String name, String label) {
        super(name, label);
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        super.release();
    }

    @Override
    protected void defineOutputs() {
    }

    @Override
    protected void defineInputs() {
        addInputSignal(getChildBlocks().createConstant("in"));
    }

    @Override
    protected void initialize() {
    }

    @Override
    protected Algorithm3 createContext() {
        return new InputState(this);
    }
}
