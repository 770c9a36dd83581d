/*
 * Scale-in entry rule built from a side, a level list and an offset; the remaining price and
 * sizing fields are read through getters.
 */
package CVS.E.c.rule;

import CVS.collections.ObjectList;
import CVS.chart.overlay.StepType;
import CVS.order.Side;
import CVS.contingency.OrderType;

public final class ScaleInEntry extends Entry {
    static final String key = OrderType.SCALE_IN.getLookupName();
    private Side contract;
    private ObjectList levels;
    private StepType levelRule;
    private int quantity;
    private int limitPrice;
    private int sequence;
    private int offset;
    private boolean active4;
    private int tier;

    public ScaleInEntry () {
        this(null,null,0);
    }

    /**
     * Levels go through setLevels, which stores the reference as given; the no-argument form
     * passes null, so getLevels then returns null.
     */
    public ScaleInEntry(Side contract, ObjectList levels, int offset) {
        this.contract = contract;
        this.setLevels(levels);
        this.active4 = false;
        this.offset = offset;
    }

    /**
     * Returns levelRule, the StepType field, under the name getPriceTrigger.
     */
    public StepType getPriceTrigger() {
        return levelRule;
    }

    public int getTier() {
        return tier;
    }

    public Side getContract() {
        return this.contract;
    }

    public void setLevels(ObjectList levels) {
        this.levels = levels;
    }

    public ObjectList getLevels() {
        return this.levels;
    }

    public int getQuantity() {
        return this.quantity;
    }

    public int getLimitPrice() {
        return this.limitPrice;
    }

    public int getSequence() {
        return this.sequence;
    }


}
