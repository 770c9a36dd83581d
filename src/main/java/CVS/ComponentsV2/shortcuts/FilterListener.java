/*
 * Callback that receives the new filter text after the filter changes.
 */
package CVS.ComponentsV2.shortcuts;

public interface FilterListener {

    void filterChanged(String filter);

}
