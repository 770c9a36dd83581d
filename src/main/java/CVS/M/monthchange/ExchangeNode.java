/*
 * A tree node for one exchange that holds its categories in a sorted map of CategoryNode values
 * and prints itself as a nested text outline of exchange, categories and symbols.
 */
package CVS.M.monthchange;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.tree.DefaultMutableTreeNode;

public class ExchangeNode extends DefaultMutableTreeNode {
    private final String name;
    private final Map categories;

    public ExchangeNode(String exchange) {
        super();
        this.name = exchange;
        // Keyed by category, so toString walks the categories in sorted key order.
        categories = new TreeMap();
    }

    public int childCount() {
        return categories.size();
    }

    public Map getCategories() {
        return categories;
    }

    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append(name).append("\n");
        for (Iterator it = categories.values().iterator(); it.hasNext();) {
            // Values must be CategoryNode or this cast throws; each category's multi-line text is
            // indented by five spaces on its first line.
            CategoryNode node = (CategoryNode) it.next();
            result.append("     ").append(node).append("\n");
        }
        return result.toString();
    }
}
