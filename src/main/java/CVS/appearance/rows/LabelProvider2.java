/*
 * Produces short display labels for pack and bundle strategies. Callers register an integer pair
 * per contract name with putRange, and getLabel asks each rule in turn for a label. The rules read
 * those pairs back through getFirstValue and getSecondValue and turn them into text using the
 * shared LabelTexts instance. A strategy that no rule can label keeps its own name. After release,
 * getLabel returns null because the rule list is gone.
 */
package CVS.appearance.rows;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.Strategy;
import CVS.contract.StrategyCategory;
import CVS.contract.StrategyType;

import java.util.Hashtable;

public class LabelProvider2 extends LifecycleObject
{
    /**
     * Keyed by contract name, so putRange on a name that is already present replaces its pair.
     */
    private Hashtable ranges = new Hashtable();
    private ObjectList rules;
    LabelTexts texts;

    public LabelProvider2()
    {
        this.initRules();
        texts = LabelTexts.getInstance();
    }

    @Override
    public void release()
    {
        super.release();
        ranges.clear();
        ranges = null;
        rules.release();
        rules = null;
    }

    public void putRange(String key, int first, int second)
    {
        ranges.put(key, new LabelRange(this, first, second));
    }

    /**
     * Returns -1 when no pair was registered under the leg's name, so callers treat any negative
     * result as unknown.
     */
    public Integer getFirstValue(Contract leg)
    {
        LabelRange range = (LabelRange) ranges.get(leg.getName());

        if (range == null)
            return -1;

        Integer first = range.first;

        if (first == null)
            return -1;

        return first;
    }

    public Integer getSecondValue(Contract leg)
    {
        LabelRange range = (LabelRange) ranges.get(leg.getName());

        if (range == null)
            return -1;

        Integer second = range.second;

        if (second == null)
            return -1;

        return second;
    }

    public String getLabel(Strategy strategy)
    {
        if (strategy == null || rules == null)
            return null;

        if (strategy.getCategory() == null)
            return null;

        // Only categories in PACKS_AND_BUNDLES or exactly StrategyType.FUTURE_BUNDLE get a label; all others
        // return null.
        if (StrategyCategory.PACKS_AND_BUNDLES.getMembers().indexOf(strategy.getCategory()) < 0 && strategy.getCategory() != StrategyType.FUTURE_BUNDLE)
            return null;

        String label = strategy.getName();
        // Starting below every rule's count lets the first rule that returns text win. Both rules
        // report 1 and the test is strictly greater, so a later rule never replaces an earlier
        // one's label.
        int count = -1;

        // The first matching rule with the highest count wins
        for (int index = 0; index < rules.size(); ++index)
        {
            LabelProvider provider = (LabelProvider) rules.get(index);

            if (provider.count() > count)
            {
                String candidateLabel = provider.format(strategy);

                if (candidateLabel != null)
                {
                    label = candidateLabel;
                    count = provider.count();
                }
            }
        }

        return label;
    }

    private void initRules()
    {
        rules = new ObjectList(0);
        rules.add(new YearlyLabelRule(this));
        rules.add(new PairLabelRule(this));
    }

    /**
     * Upper-cases the first two characters, so "Gold" gives "GO". Any casing of "Purple" gives
     * "PR", and text shorter than two characters comes back unchanged.
     */
    public static String abbreviate(String text)
    {
        if (text.equalsIgnoreCase("Purple"))
            return "PR";

        if (text.length() >= 2)
            return text.toUpperCase().substring(0, 2);

        return text;
    }
}
