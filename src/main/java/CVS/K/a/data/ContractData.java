/*
 * Wraps a contract looked up from its text as a typed CONTRACT value, and keeps the text so the
 * value still prints when no contract is found.
 */
package CVS.K.a.data;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.K.algo.InputType;
import CVS.K.algo.Value2;
import CVS.util.ErrorReporter;

public class ContractData extends Value2 {
    private String contractText;


    public ContractData(String text) {
        super(InputType.CONTRACT);

        contractText = text;
        Contract c = null;
        // Any failure in the lookup is reported and swallowed, leaving the stored value null
        // instead of aborting construction.
        try {
            c = ContractFactory.getInstance().findContract(text);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "ALGO - create contract data based on: "+text);
        }

        setValue(c);
    }


    public String toString() {
        String result = null;

        Contract c = (Contract)getValue();
        if (c != null)
            result = c.getName();
        else
        if (contractText != null)
            result = contractText;
        else
            result = "null";

        return result;
    }
}
