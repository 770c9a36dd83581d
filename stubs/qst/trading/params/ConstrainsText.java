// Stand-in for the qst.trading parameter API, which no registry serves: written from this project's calls.
package qst.trading.params;

/** The texts a text parameter may take. */
public class ConstrainsText {
    private final ValueText[] items;

    public ConstrainsText(ValueText[] items) {
        this.items = items;
    }

    public int size() {
        return items.length;
    }

    public ValueText itemAt(int index) {
        return items[index];
    }
}
