/*
 * Labels a strategy made of exactly two sub-strategies, using the pair registered for the first
 * contract of each. Any other shape, or a missing pair, yields null.
 */
package CVS.appearance.rows;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.Strategy;

class PairLabelRule implements LabelProvider
{
    final LabelProvider2 owner;

    PairLabelRule(LabelProvider2 owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public String format(Strategy strategy)
    {
        ObjectListView legs = strategy.getLegs();

        if (legs.size() != 2)
            return null;

        if (legs.get(0) instanceof Strategy && legs.get(1) instanceof Strategy)
        {
            Strategy leg = (Strategy) legs.first();
            Strategy leg2 = (Strategy) legs.last();
            int legFirst = owner.getFirstValue((Contract) leg.getLegs().first());
            int legFirst2 = owner.getFirstValue((Contract) leg2.getLegs().first());
            int legSecond = owner.getSecondValue((Contract) leg.getLegs().first());
            int legSecond2 = owner.getSecondValue((Contract) leg2.getLegs().first());

            if (legFirst2 < 0 || legFirst < 0 || legSecond < 0 || legSecond2 < 0)
                return null;

            // When both second values are 0 and the first leg's first value is nonzero, the result
            // joins both abbreviated texts: first values 1 and 4 give abbreviate(getLabel(1)) +
            // "-" + abbreviate(getLabel(4)). In every other case only the second leg's text is
            // used, after "RP-".
            if (legSecond == 0 && legSecond2 == 0)
            {
                if (legFirst == 0)
                    return "RP-" + LabelProvider2.abbreviate(owner.texts.getLabel(legFirst2));
                else
                    return LabelProvider2.abbreviate(owner.texts.getLabel(legFirst)) + "-" + LabelProvider2.abbreviate(owner.texts.getLabel(legFirst2));
            }
            else
                return "RP-" + LabelProvider2.abbreviate(owner.texts.getLabel(legFirst2));
        }
        else
            return null;
    }

    /**
     * This equals the other rule's count, so the order in which the owner adds its rules decides
     * between them.
     */
    @Override
    public int count()
    {
        return 1;
    }
}
