package CVS.derivatives;

import CVS.contract.instruments.TypedDerivative;

/**
 * Adds nothing. It compiles only because TypedDerivative is an EquityInstrument.
 */
public class WrappedDetailsModel extends EquityDetailsModel {

    public WrappedDetailsModel(TypedDerivative derivative) {
        super(derivative);
    }

}
