/*
 * Counter trigger block, run by CounterState. Each "in" signal adds one to a count, which goes out
 * on the "hits" data output. The optional "interim" signal fires on every count below the target,
 * and "out" fires once the count reaches the "nr" parameter.
 */
package CVS.K.algo.triggers;

import CVS.K.algo.ConditionType;
import CVS.K.algo.Algorithm3;
import CVS.K.algo.InputType;
import CVS.K.algo.ParamLink;
import CVS.K.algo.PortFactory;
import CVS.K.algo.PortMode;
import CVS.K.a.data.IntData;
import parameter.IntParameter;
import port.InputDataPort;
import port.OutputDataPort;
import port.OutputSignalPort;

public class CounterAlgo extends KindedAlgo {

    public CounterAlgo(String internalName, String publicName) {
        super(internalName, publicName, ConditionType.COUNTER);
    }

    @Override
    protected void defineInputs() {
        PortFactory factory = getChildBlocks();

        InputDataPort nrPort = factory.createVariable("nr", InputType.INT);
        nrPort.setConstraint(PortMode.OPTIONAL);
        addInput(nrPort);

        OutputDataPort hitsPort = factory.createParameter("hits", InputType.INT);
        hitsPort.setConstraint(PortMode.OPTIONAL);
        addOutput(hitsPort);

        addInputSignal(factory.createConstant("in"));
        addOutputTarget(factory.createString("out"));

        OutputSignalPort interimPort = factory.createString("interim");
        interimPort.setConstraint(PortMode.OPTIONAL);
        addOutputTarget(interimPort);
    }

    @Override
    protected void defineOutputs() {
        // The "nr" parameter is built with the values 1, 1 and 1000000. Its source is a "PORT"
        // link naming "nr", the optional input port declared in defineInputs.
        IntParameter nr = getStaticInputs().createIntBlock("nr", "Number", new IntData(1), new IntData(1), new IntData(1000000));
        nr.setSource(new ParamLink("PORT", "nr"));
        addParameter(nr);
    }

    @Override
    protected Algorithm3 createContext() {
        return new CounterState(this);
    }
}
