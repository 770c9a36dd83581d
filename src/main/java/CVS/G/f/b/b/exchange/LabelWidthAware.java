/*
 * Lets a caller read the widest row width and impose one width on all rows.
 */
package CVS.G.f.b.b.exchange;

interface LabelWidthAware {

    int getLabelWidth();

    void setLabelWidth(int width);
}
