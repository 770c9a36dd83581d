package CVS.util.filter;

import CVS.G.condition.FilterManager;
import CVS.G.filter.manager.FilterException;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

/**
 * The named contract filters of a filtered table: the filter shortcuts saved with the table, and
 * the table's filter that they are applied to.
 */
public class FilterModel {

    private final FilterManager manager;
    private final Settings settings = new Settings();
    private final Model model = new Model();

    public FilterModel(FilterManager manager) {
        this.manager = manager;
    }

    public Settings getFilterSettings() {
        return settings;
    }

    public Model getFilterModel() {
        return model;
    }

    /**
     * Sets the table's filter to the named filter shortcut; a name that is no shortcut is taken
     * as a filter expression. An invalid expression is reported and the filter is left as it was.
     */
    public void setContractFilter(String name) {
        try {
            manager.applyExpression(name);
        } catch (FilterException x) {
            ErrorReporter.report(x, getClass(), "set contract filter " + name);
        }
    }

    /**
     * The saved filter shortcuts.
     */
    public class Settings {

        /**
         * Replaces the filter shortcuts with the filter/name/value children of the node.
         */
        public void load(XmlNode node) {
            manager.getAttributeMetadata().fromXml(node);
        }
    }

    /**
     * The table's filter.
     */
    public class Model {

        /**
         * Tells the filter's listeners to filter their rows again.
         */
        public void apply() {
            manager.getFilters().notifyListeners();
        }
    }
}
