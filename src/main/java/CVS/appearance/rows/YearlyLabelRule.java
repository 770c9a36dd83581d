/*
 * Labels a strategy that has exactly one contract leg, using that contract's registered pair and
 * the cadence Strategies.getSession reports. Yearly cadences build labels from the count or the
 * label texts. Monthly FUTURE_BUNDLE cadences are turned into whole years. Anything else, or a
 * missing cadence, yields null.
 */
package CVS.appearance.rows;

import CVS.collections.ObjectListView;
import CVS.contract.Cadence;
import CVS.contract.Contract;
import CVS.contract.Period;
import CVS.contract.Strategies;
import CVS.contract.Strategy;
import CVS.contract.StrategyType;

class YearlyLabelRule implements LabelProvider
{
    final LabelProvider2 owner;

    YearlyLabelRule(LabelProvider2 owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public String format(Strategy strategy)
    {
        ObjectListView legs = strategy.getLegs();

        if (legs.size() != 1)
            return null;

        Contract contract = (Contract) legs.first();
        // A contract with no registered pair gives -1 for both values, which counts as nonzero
        // below, so it falls into the second yearly branch.
        int legFirst = owner.getFirstValue(contract);
        int legSecond = owner.getSecondValue(contract);
        Cadence nRepeatsCadence = Strategies.getSession(strategy);

        if (nRepeatsCadence == null)
            return null;

        // A second value of 0 with a yearly cadence uses the count: count 1 with a nonzero first
        // value gives "1Y-" plus the name for type FUTURE_BUNDLE, and otherwise the label text.
        if (legSecond == 0 && nRepeatsCadence.getPeriod() == Period.YEARLY)
        {
            if (nRepeatsCadence.getCount() == 1)
            {
                if (legFirst != 0)
                {
                    if (strategy.getCategory() == StrategyType.FUTURE_BUNDLE)
                        return "1Y-" + contract.getName();
                    else
                        return owner.texts.getLabel(legFirst);
                }
                else
                {
                    // With a first value of 0, a FUTURE_BUNDLE gets the fixed "1-year" and any
                    // other category gets label text 0.
                    if (strategy.getCategory() == StrategyType.FUTURE_BUNDLE)
                        return "1-year";
                    else
                        return owner.texts.getLabel(legFirst);
                }
            }
            else
            {
                // Counts other than one never use the label texts. Count 3 with a nonzero first
                // value gives "3Y-" or "RP-" plus the contract name, and with a first value of 0
                // it gives "3-year".
                if (legFirst != 0)
                {
                    if (strategy.getCategory() == StrategyType.FUTURE_BUNDLE)
                        return nRepeatsCadence.getCount() + "Y-" + contract.getName();
                    else
                        return "RP-" + contract.getName();
                }
                else
                    return nRepeatsCadence.getCount() + "-year";
            }
        }
        else if (legSecond != 0 && nRepeatsCadence.getPeriod() == Period.YEARLY)
        {
            if (strategy.getCategory() == StrategyType.FUTURE_BUNDLE)
                return nRepeatsCadence.getCount() + "Y-" + contract.getName();
            else
                return "RP-" + contract.getName();
        }
        else if (nRepeatsCadence.getPeriod() == Period.MONTHLY && strategy.getCategory() == StrategyType.FUTURE_BUNDLE)
        {
            // Whole multiples of 4 are divided down, so count 8 gives "2Y-" plus the contract
            // name, while count 6 gives "FB".
            if (nRepeatsCadence.getCount() % 4 == 0)
                return nRepeatsCadence.getCount() / 4 + "Y-" + contract.getName();
            else
                return "FB";
        }
        else
            return null;
    }

    @Override
    public int count()
    {
        return 1;
    }
}
