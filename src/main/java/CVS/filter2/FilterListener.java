/*
 * Callback that receives the full filter text once the edits have settled.
 */
package CVS.filter2;

public interface FilterListener {
    void onFilterChanged(String text);
}
