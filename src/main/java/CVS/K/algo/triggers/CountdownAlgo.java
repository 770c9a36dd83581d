/*
 * Countdown trigger block, run by CountdownState. An "in" signal starts a timer whose length in
 * seconds comes from the "seconds" parameter. The seconds left go out on the "seconds" data
 * output, and "out" fires when time is up. Both "seconds" data ports are optional.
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

public class CountdownAlgo extends KindedAlgo {

    public CountdownAlgo(String internalName, String publicName) {
        super(internalName, publicName, ConditionType.COUNTDOWN);
    }

    @Override
    protected void defineInputs() {
        PortFactory factory = getChildBlocks();

        InputDataPort secondsPort = factory.createVariable("seconds", InputType.INT);
        secondsPort.setConstraint(PortMode.OPTIONAL);
        addInput(secondsPort);

        OutputDataPort secondsOutPort = factory.createParameter("seconds", InputType.INT);
        secondsOutPort.setConstraint(PortMode.OPTIONAL);
        addOutput(secondsOutPort);

        addInputSignal(factory.createConstant("in"));
        addOutputTarget(factory.createString("out"));
    }

    @Override
    protected void defineOutputs() {
        // The parameter is built with the values 1, 1 and 10000, and its source is a "PORT" link
        // naming "seconds", the same name as the optional input port. CountdownState reads it with
        // readParam.
        IntParameter seconds = getStaticInputs().createIntBlock("seconds", "Seconds", new IntData(1), new IntData(1), new IntData(10000));
        seconds.setSource(new ParamLink("PORT", "seconds"));
        addParameter(seconds);
    }

    @Override
    protected Algorithm3 createContext() {
        return new CountdownState(this);
    }
}
