/*
 * Combo entry that pairs a contract with its counterpart and an optional option root (market), and
 * precomputes the text the combo displays. ContractComboModel compares contract and counterpart to
 * choose its default selection, and ContractComboPanel reads all three values when it collects
 * items.
 */
package CVS.contractview;

import java.util.Objects;

class ContractItem {
    private CVS.contract.Contract contract;
    private CVS.contract.Contract counterpart;

    private CVS.contract.OptionRoot market;

    private String label;

    /**
     * The label is the pricing code, then the year modulo 100, then the market name, or the
     * contract name in parentheses when market is null. For example, code ZN, year 2025 and market
     * Weekly give "ZN 25 Weekly". Year 2005 gives "5", not "05".
     */
    public ContractItem(ContractComboPanel panel, CVS.contract.Contract contract, CVS.contract.Contract counterpart, CVS.contract.OptionRoot market) {
        Objects.requireNonNull(panel);
        this.contract = contract;
        this.counterpart = counterpart;
        this.market = market;
        StringBuilder builder = CVS.util.StringBuilderPool.borrow();
        try {
            builder.append(contract.getPricing().getCode());
            builder.append(' ');
            builder.append(contract.getSettings().getYear() % 100);
            builder.append(' ');

            if (market != null) {
                builder.append(market.getName());
            } else {
                builder.append('(');
                builder.append(contract.getName());
                builder.append(')');
            }
            this.label = builder.toString();
        } catch (Throwable t) {
            this.label = contract.getName();
        }

        // The builder is returned to the pool after both the normal path and the fallback path.
        CVS.util.StringBuilderPool.recycle(builder);
    }

    @Override
    public String toString() {
        return label;
    }

    public CVS.contract.Contract getContract() {
        return contract;
    }

    public CVS.contract.Contract getCounterpart() {
        return counterpart;
    }

    public CVS.contract.OptionRoot getMarket() {
        return market;
    }

}
