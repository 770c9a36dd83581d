/*
 * Receives the value at each end of a range selection whenever the selection changes.
 */
package CVS.ComponentsV2.matching;

public interface SelectionListener{
    
    void onLowerSelected(Object value);
    
    void onUpperSelected(Object value);
}
