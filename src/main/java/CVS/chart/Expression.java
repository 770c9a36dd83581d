/*
 * Builds a linear expression from terms added in order and renders it as text. The text is built
 * on the first toString call and then returned unchanged on every later call.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.util.DoubleStrings;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

public class Expression extends LifecycleObject {
    /**
     * Holds the Term objects in insertion order, and toString walks them in that order.
     */
    private ObjectList pageCache=new ObjectList(2);
    private String cachedText;

    public Expression() {
    }

    /**
     * A second call after release returns early, so the term list is released only once.
     */
    @Override public void release() {
        if (this.isReleased())
            return;
        this.pageCache.release();
        super.release();
    }

    public void addTerm(Term term) {
        this.pageCache.add(term);
    }

    public ObjectListView getTerms() {
        return pageCache.getView();
    }

    @Override public String toString() {
        if (this.cachedText==null) {
            StringBuilder buf=new StringBuilder();
            for (int i=0; i<this.pageCache.size(); i++) {
                Term term=(Term) this.pageCache.get(i);
                double coefficient=term.getCoefficient();
                if (i>0) {
                    // Only a strictly positive coefficient gets " + ", so zero and negative values
                    // take the minus branch with the value negated; the first term keeps its own
                    // sign and no joiner.
                    if (Double.compare(coefficient, 0.0)>0) {
                        buf.append(" + ");
                    } else {
                        buf.append(" - ");
                        coefficient=-coefficient;
                    }
                }
                String coefficientText=DoubleStrings.formatDecimal(coefficient, 2);
                // When the text has no decimal point, dpLoc is -1, so the scan covers the whole
                // text but dpLoc>0 then blocks the cut.
                int dpLoc=coefficientText.indexOf('.');
                boolean allZeros=true;
                for (int loc=dpLoc+1; loc<coefficientText.length(); loc++) {
                    if (coefficientText.charAt(loc)!='0') {
                        allZeros=false;
                        break;
                    }
                }
                // Drops a decimal point followed only by zeros, so a formatted "2.00" becomes "2"
                // while "2.50" stays as it is.
                if (allZeros && dpLoc>0) {
                    coefficientText=coefficientText.substring(0, dpLoc);
                }
                buf.append(coefficientText);
                buf.append(" * ");
                buf.append(term.getDisplayName());
            }
            this.cachedText=buf.toString();
        }
        return this.cachedText;
    }
}
