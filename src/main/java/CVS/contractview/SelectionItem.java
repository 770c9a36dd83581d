/*
 * Holds one selection as its ProductCategory, its name and its source Security; all three fields
 * are final, are set only by the constructor, and are not checked for null.
 */
package CVS.contractview;

import CVS.contract.Security;

public class SelectionItem {

    private final ProductCategory type;

    private final String name;

    private final Security source;

    public SelectionItem(ProductCategory type, String name, Security source) {
        this.type = type;
        this.name = name;
        this.source = source;
    }

    public ProductCategory getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public Security getSource() {
        return source;
    }
}
