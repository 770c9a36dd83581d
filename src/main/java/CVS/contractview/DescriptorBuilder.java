package CVS.contractview;

import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Objects;
import java.util.Vector;

/**
 * Fills the menu of a data descriptor panel from the Data Suite configuration (SuiteConfigStore),
 * then lays the panel out. Each "category" element (attributes key and name) holds quote items
 * as ProductSerializer reads them, "group" elements of quote items, and "link" elements.
 */
class DescriptorBuilder {
    private final MenuBuilder categories;
    private final LookSettings theme;
    final DataDescriptorPanel owner;

    DescriptorBuilder(DataDescriptorPanel owner, MenuBuilder categories, LookSettings theme) {
        this.owner = Objects.requireNonNull(owner);
        this.categories = categories;
        this.theme = theme;
    }

    /**
     * Without a configuration the menu stays empty; the panel is laid out either way.
     */
    public void build() {
        try {
            XmlNode config = SuiteConfigStore.getInstance().loadConfig();
            Vector nodes = (config == null) ? null : config.getChildren();
            for (int i = 0; nodes != null && i < nodes.size(); i++) {
                XmlNode node = (XmlNode) nodes.get(i);
                if (!"category".equals(node.getCode())) continue;
                String name = node.getAttribute("name");
                String key = node.getAttribute("key");
                categories.add(new MenuCategory(key == null ? name : key, name, parseItems(node)));
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "DS - build data descriptor menu");
        }
        owner.applyTheme(theme);
    }

    private ObjectList parseItems(XmlNode parent) {
        Vector children = parent.getChildren();
        ObjectList items = new ObjectList(children == null ? 0 : children.size());
        for (int i = 0; children != null && i < children.size(); i++) {
            XmlNode child = (XmlNode) children.get(i);
            if ("group".equals(child.getCode())) {
                items.add(new GroupItem(child.getAttribute("name"), parseItems(child)));
            } else if ("link".equals(child.getCode())) {
                items.add(new LinkItem(ProductSerializer.getInstance().parseLink(child)));
            } else {
                // Items whose type is unknown are dropped.
                SelectionItem quote = ProductSerializer.getInstance().fromElement(child);
                if (quote != null) {
                    items.add(new QuoteItem(child.getAttribute("name"), quote));
                }
            }
        }
        return items;
    }
}
