/*
 * Sums fair value and greeks over a snapshot of what-if positions, signing each option's
 * per-contract figure by quantity and side. update replaces the stored list. Each sum method walks
 * that list, skips released or zero-quantity positions, and asks the GreekSource for the option's
 * value. A sum starts as NaN and turns to 0.0 only when a qualifying position is reached, so an
 * empty or fully skipped list yields NaN. Each sum method queries the source on its own, so the
 * five sums fetch per-option values independently.
 */
package whatif;

import CVS.LifecycleObject;
import CVS.whatif.WhatIfPosition;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.order.Side;

class PortfolioAggregator extends LifecycleObject {

    /**
     * Source of per-option values; release sets it to null.
     */
    private GreekSource valuer;

    /**
     * Copy of the latest input, replaced wholesale by update.
     */
    private ObjectList positions;


    public PortfolioAggregator(GreekSource valuer) {
        super();
        this.valuer = valuer;
        this.positions = new ObjectList(0);
    }


    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        positions.release();
        valuer = null;
        super.release();
    }


    public void update(ObjectListView input) {
        positions.clear();
        positions.addAll(input);
    }


    /**
     * Every live position turns the sum to 0.0, option or not, so only an empty or fully skipped
     * list gives NaN. Options add signed quantity times fair value: selling 2 at 3.5 adds -7.0.
     * Other positions add their signed quantity itself, not a price: buying 5 adds 5.
     */
    public double sumFairValue() {
        ContractFactory factory = ContractFactory.getInstance();
        double sum = Double.NaN;
        for (int i = 0; i < positions.size(); ++i) {
            WhatIfPosition position = (WhatIfPosition) positions.get(i);
            if (position.isReleased2() || position.getQuantity() == 0) {
                continue;
            }

            if (Double.isNaN(sum)) {
                sum = 0.0;
            }

            Contract contract = position.getSecurity();
            if (factory.isOption(contract)) {
                ContractDetails details = factory.asOption(contract);
                int multiplier = position.getAccount() == Side.BUY
                                 ? position.getQuantity()
                                 : -position.getQuantity();

                double answer = valuer.getFairValue(details);
                // A NaN fair value leaves that option out rather than turning the whole sum into
                // NaN.
                if (!Double.isNaN(answer)) {
                    sum += multiplier * answer;
                }
            }
            else {
                sum += position.getAccount() == Side.BUY
                       ? position.getQuantity()
                       : -position.getQuantity();
            }
        }

        return sum;
    }


    /**
     * Only option positions count, so a list with no live options returns NaN. Example: long 4
     * with delta 0.5 and short 2 with delta 0.3 give 4 * 0.5 - 2 * 0.3 = 1.4.
     */
    public double sumDelta() {
        ContractFactory factory = ContractFactory.getInstance();
        double sum = Double.NaN;
        for (int i = 0; i < positions.size(); ++i) {
            WhatIfPosition position = (WhatIfPosition) positions.get(i);
            if (position.isReleased2() || position.getQuantity() == 0) {
                continue;
            }

            Contract contract = position.getSecurity();
            if (factory.isOption(contract)) {
                ContractDetails details = factory.asOption(contract);
                // Switching to 0.0 here, not before the option check, keeps futures and other
                // non-options from turning the result into 0.0.
                if (Double.isNaN(sum)) {
                    sum = 0.0;
                }

                // BUY counts positively, any other side negatively.
                int multiplier = position.getAccount() == Side.BUY
                                 ? position.getQuantity()
                                 : -position.getQuantity();

                double answer = valuer.getDelta(details);
                // An option whose delta is NaN still switched the sum to 0.0 but adds nothing.
                if (!Double.isNaN(answer)) {
                    sum += multiplier * answer;
                }
            }
        }

        return sum;
    }


    /**
     * Same rules as sumDelta applied to gamma: options only, NaN when none qualify, NaN gammas
     * left out.
     */
    public double sumGamma() {
        ContractFactory factory = ContractFactory.getInstance();
        double sum = Double.NaN;
        for (int i = 0; i < positions.size(); ++i) {
            WhatIfPosition position = (WhatIfPosition) positions.get(i);
            if (position.isReleased2() || position.getQuantity() == 0) {
                continue;
            }

            Contract contract = position.getSecurity();
            if (factory.isOption(contract)) {
                ContractDetails details = factory.asOption(contract);

                if (Double.isNaN(sum)) {
                    sum = 0.0;
                }

                int multiplier = position.getAccount() == Side.BUY
                                 ? position.getQuantity()
                                 : -position.getQuantity();

                double answer = valuer.getGamma(details);
                if (!Double.isNaN(answer)) {
                    sum += multiplier * answer;
                }
            }
        }

        return sum;
    }


    /**
     * Same rules as sumDelta applied to vega: example, long 1 with vega 0.2 and short 3 with vega
     * 0.1 give 0.2 - 0.3 = -0.1.
     */
    public double sumVega() {
        ContractFactory factory = ContractFactory.getInstance();
        double sum = Double.NaN;
        for (int i = 0; i < positions.size(); ++i) {
            WhatIfPosition position = (WhatIfPosition) positions.get(i);
            if (position.isReleased2() || position.getQuantity() == 0) {
                continue;
            }

            Contract contract = position.getSecurity();
            if (factory.isOption(contract)) {
                ContractDetails details = factory.asOption(contract);

                if (Double.isNaN(sum)) {
                    sum = 0.0;
                }

                int multiplier = position.getAccount() == Side.BUY
                                 ? position.getQuantity()
                                 : -position.getQuantity();

                double answer = valuer.getVega(details);
                if (!Double.isNaN(answer)) {
                    sum += multiplier * answer;
                }
            }
        }

        return sum;
    }


    /**
     * Same rules as sumDelta, applied to rho.
     */
    public double sumRho() {
        ContractFactory factory = ContractFactory.getInstance();
        double sum = Double.NaN;
        for (int i = 0; i < positions.size(); ++i) {
            WhatIfPosition position = (WhatIfPosition) positions.get(i);
            if (position.isReleased2() || position.getQuantity() == 0) {
                continue;
            }

            Contract contract = position.getSecurity();
            if (factory.isOption(contract)) {
                ContractDetails details = factory.asOption(contract);

                if (Double.isNaN(sum)) {
                    sum = 0.0;
                }

                int multiplier = position.getAccount() == Side.BUY
                                 ? position.getQuantity()
                                 : -position.getQuantity();

                // A NaN rho is left out, as in the other sums.
                double answer = valuer.getRho(details);
                if (!Double.isNaN(answer)) {
                    sum += multiplier * answer;
                }
            }
        }

        return sum;
    }

}
