/*
 * OR block that also forwards data. Input signals a and b are each paired with a data input, adata
 * and bdata, created with a null type. It has a result signal output and a data output named
 * "data". OrDataTask copies the data belonging to whichever signal triggered it.
 */
package algo.logic;

import CVS.K.algo.Algorithm3;
import CVS.K.algo.LogicalOperator;
import CVS.K.algo.PortFactory;

public class OrDataAlgorithm extends LogicAlgorithm {

    public OrDataAlgorithm(String name, String label) {
        super(name, label, LogicalOperator.OR_DATA);
    }

    @Override
    protected void defineOutputs() {
        
    }

    @Override
    protected void defineInputs() {
        PortFactory factory = getChildBlocks();
        addInputSignal(factory.createConstant("a"));
        addInput(factory.createVariable("adata", null));
        addInputSignal(factory.createConstant("b"));
        addInput(factory.createVariable("bdata", null));
        addOutputTarget(factory.createString("result"));
        // Receives the value read from adata or bdata, according to which signal fired.
        addOutput(factory.createParameter("data", null));
    }

    @Override
    protected Algorithm3 createContext() {
        return new OrDataTask(this);
    }

}
