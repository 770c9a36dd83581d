/*
 * A tree node for one category that keeps its symbols in its own sorted map rather than as Swing
 * child nodes, and prints itself as the category name followed by one indented line per symbol
 * key.
 */
package CVS.M.monthchange;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.tree.DefaultMutableTreeNode;

public class CategoryNode extends DefaultMutableTreeNode {
    private final String name;
    private final Map children;

    public CategoryNode(String category) {
        this.name = category;
        // A TreeMap keeps the symbol keys sorted, so toString lists them in natural string order.
        this.children = new TreeMap();
    }

    /**
     * Counts entries in the private map, independent of the Swing children that getChildCount
     * reports.
     */
    public int childCount() {
        return children.size();
    }

    public Map getChildren() {
        return children;
    }

    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append(name).append("\n");
        for (Iterator it = children.keySet().iterator(); it.hasNext();) {
            String symbol = (String) it.next();
            // Each symbol line is indented by ten spaces.
            result.append("     ").append("     ").append(symbol).append("\n");
        }
        return result.toString();
    }
}
