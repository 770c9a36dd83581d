/*
 * Lists filter expressions to pick from: a "none" entry, then the names in the cache's history,
 * then attribute names not already in that history. Picking one applies it through the context;
 * keystrokes leave the text untouched and return an empty string.
 */
package CVS.editor.keys.popup;

import CVS.collections.ObjectList;
import CVS.G.condition.FilterManager;
import CVS.G.filter.manager.FilterException;
import CVS.G.filter.manager.FilterHistory;

import java.util.Vector;

public class ValueCompletions extends FilterPopupBase {

    /**
     * Constructor for the ValueCompletions object
     */
    public ValueCompletions(FilterManager _manager) {
        super(_manager);
    }


    /**
     * Creates the items shown in the popup list
     */
    @Override
    public Vector createItems() {
        Vector items = new Vector();

        CompletionItem popupItem;
        String expression = context.getExpression();

        ObjectList history = null;
        FilterHistory cache = context.getCache();
        if (cache != null) {
            history = cache.getHistory();
        }
        popupItem = new CompletionItem();
        popupItem.value = "none";
        // The entry equal to the current expression is marked as header; history and attribute
        // entries equal to it are also made non-removable.
        if (popupItem.value.equals(expression)) {
            popupItem.header = true;
            // must not be able to delete
        } else {
            popupItem.header = false;
        }
        items.add(popupItem);
        if (history != null) {
            for (String name : (Iterable<String>) history) {
                if (name != null) {
                    popupItem = new CompletionItem();
                    popupItem.value = name;
                    boolean equal = popupItem.value.equals(expression);
                    popupItem.removable = !equal;
                    if (equal) {
                        popupItem.header = true;
                        // must not be able to delete
                    } else {
                        popupItem.header = false;
                    }
                    items.add(popupItem);
                }
            }
        }
        Iterable<String> names = (Iterable<String>) context.getAttributeMetadata().getNames();
        for (String name : names) {
            // An attribute name already in the history is not listed a second time; with no
            // history every name is added.
            if (history == null || history.indexOfEqual(name) == -1) {
                popupItem = new CompletionItem();
                popupItem.value = name;
                boolean equal = popupItem.value.equals(expression);
                popupItem.removable = !equal;
                if (equal) {
                    popupItem.header = true;
                    // must not be able to delete
                } else {
                    popupItem.header = false;
                }
                items.add(popupItem);
            }
        }
        return items;
    }

    @Override
    public void insertSelection(String currentItem) {
        try {
            // A failure to apply the expression is printed and not passed on to the caller.
            context.applyExpression(currentItem);
        } catch (FilterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String typeCharacter(char c) {
        return "";
    }

    @Override
    public String deleteCharacter() {
        return "";
    }
}
