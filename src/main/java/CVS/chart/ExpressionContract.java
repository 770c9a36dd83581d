/*
 * Wraps a formula expression and works out its display name on the first toString: when
 * ContractFactory finds a contract it can resolve and whose quantity is not zero, the normalized
 * contract's name is used, otherwise the expression itself. The result is cached, so later calls
 * skip the lookup.
 */
package CVS.chart;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;

public class ExpressionContract {
    private String expression;
    private String displayName;

    public ExpressionContract(String expression) {
        this.expression = expression;
    }

    public String getExpression() {
        return expression;
    }

    @Override
    public String toString() {
        Contract contract;

        if (displayName == null) {
            ContractFactory factory = ContractFactory.getInstance();
            contract = factory.findContract(expression);
            if (contract != null && factory.canResolve(contract) && !factory.isZeroQuantity(contract)) {
                contract = factory.normalize(contract);
                if (contract != null) {
                    displayName = contract.getName();
                }
            }
            if (displayName == null) {
                displayName = expression;
            }
        }
        return displayName;
    }

}
