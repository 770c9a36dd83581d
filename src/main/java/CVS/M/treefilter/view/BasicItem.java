/*
 * A SelectableItem with no extra state; the renderer draws branch rows holding it through
 * StatusRowPanel.
 */
package CVS.M.treefilter.view;

public class BasicItem extends SelectableItem {

    public BasicItem(String key, String label) {
        super(key, label);
    }
}
