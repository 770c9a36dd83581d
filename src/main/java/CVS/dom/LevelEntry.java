/*
 * One price level and its hit count for LevelCounter, starting at zero. The parent is only checked
 * for null, not kept, and increment and decrement apply no bounds of their own.
 */
package CVS.dom;

import java.util.Objects;

class LevelEntry {

    private int price;
    private int count;


    public LevelEntry(LevelCounter parent, int price) {
        Objects.requireNonNull(parent);

        this.price = price;
        this.count = 0;
    }

    public int getPrice() {
        return this.price;
    }

    public void increment() {
        this.count++;
    }

    public void decrement() {
        this.count--;
    }

    public int getCount() {
        return this.count;
    }
}
