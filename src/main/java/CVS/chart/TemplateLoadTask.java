package CVS.chart;

import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Objects;
import java.util.Vector;

/**
 * Reads the stored Spread_Templates.xml into the template store, in document order, and tells
 * the store's listeners. Nodes without an id or that fail to parse are skipped.
 */
class TemplateLoadTask implements Runnable {
    final SpreadTemplates owner;

    TemplateLoadTask(SpreadTemplates owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void run() {
        try {
            XmlNode root = ServerAPI.getInstance().getCachedSetting("Spread_Templates.xml");
            if (root != null) {
                Vector children = root.getChildren();
                for (int index = 0; index < children.size(); index++) {
                    XmlNode node = (XmlNode) children.elementAt(index);
                    String id = node.getAttribute("id");
                    LegValues values = owner.parseTemplate(node);
                    if (id == null || values == null || owner.templatesById.get(id) != null) {
                        continue;
                    }
                    owner.templateIds.addElement(id);
                    owner.templatesById.put(id, values);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "load spread templates");
        }
        owner.notifyListeners();
    }
}
