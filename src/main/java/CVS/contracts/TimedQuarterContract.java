/*
 * Wraps a quarter leg with option details. The leg's contract, quarter and account are copied into
 * this object, and the leg itself serves as both the inner contract and the underlying. The
 * settlement, the option type and a long value are stored beside it. That long value is what
 * getTimestamp returns and what getFullName prints, while code and price come from the security's
 * spread fields.
 */
package CVS.contracts;

import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.OptionRoot;
import CVS.contract.OptionType;
import CVS.contract.Security;

class TimedQuarterContract extends QuarterLeg implements ContractDetails {
    private QuarterLeg contract2;
    private OptionRoot scope;
    private OptionType mode;
    private long value;

    public TimedQuarterContract(QuarterLeg s, OptionRoot v, OptionType f, long p) {
        super(s.getContract(), s.getQuarter(), s.getAccount());
        contract2 = s;
        scope = v;
        mode = f;
        value = p;
    }

    @Override
    public OptionType getOptionType() {
        return mode;
    }

    @Override
    public Contract getContract2() {
        return contract2;
    }

    @Override
    public Contract getUnderlying() {
        return contract2;
    }

    @Override
    public char getCode() {
        return getContract().getSpreadCode();
    }

    @Override
    public double getPrice() {
        return getContract().getSpreadValue();
    }

    // Spread code followed by the absolute value padded to seven digits, with a trailing '-' when negative.
    @Override
    public String getFullName() {
        Security s = getContract();
        String v = String.valueOf(Math.abs(value));
        while (v.length() < 7) {
            v = "0" + v;
        }
        // Values longer than seven digits keep their first seven, so 123456789 prints as
        // "1234567". A value of -1234 gives "0001234" followed by a trailing '-'.
        if (v.length() > 7) {
            v = v.substring(0, 7);
        }
        String s1 = s.getSpreadCode() + " " + v;
        if (value < 0) {
            s1 += "-";
        }
        return s1;
    }

    @Override
    public long getTimestamp() {
        return value;
    }

    @Override
    public OptionRoot getSettlement() {
        return scope;
    }
}
