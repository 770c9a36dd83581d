/*
 * Pairs a code, a display label and a rank for a choice shown by its label; equality compares
 * labels only and ignores code and rank.
 */
package CVS.conditionalorders;

import java.util.Objects;

class OrderKey {

    private String code;

    private String label;

    private int rank;
    /**
     * parent must be non-null but is not stored; the order argument becomes rank.
     */
    public OrderKey(LegChangeListener parent, String code, String label, int order) {
        Objects.requireNonNull(parent);
        this.code = code;
        this.label = label;
        this.rank = order;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public int getRank(){
        return rank;
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * A non-null argument of another class ends in the ClassCastException branch and is unequal.
     */
    @Override
    public boolean equals(Object obj) {
        try{
            OrderKey key=(OrderKey)obj;
            if(!label.equals(key.label)) return false;
        }catch(ClassCastException e){
            return false;
        }
        return true;
    }
}
