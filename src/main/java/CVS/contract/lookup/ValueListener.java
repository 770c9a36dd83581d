/*
 * Callback given a SelectableList's name when its tracked selection changes.
 */
package CVS.contract.lookup;

public interface ValueListener {
    public void onChange(String p_name);
}
