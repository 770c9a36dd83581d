/*
 * Equity details model built from a typed derivative, adding no behavior of its own.
 */
package CVS.derivatives;

import CVS.derivatives2.TypedDerivative;

public class WrappedDetailsModel extends EquityDetailsModel {

    public WrappedDetailsModel(TypedDerivative derivative) {
        super(derivative);
    }

}
