package CVS.contractview;

/**
 * An entry of a data descriptor menu category: a quote item, a group of them, or a link.
 */
abstract class MenuNode {
    private final String name;

    MenuNode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
