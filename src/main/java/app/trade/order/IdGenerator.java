/*
 * Hands out ids 1, 2, 3 and so on from one static counter shared by all callers.
 */
package app.trade.order;

public class IdGenerator {
    private static int counter = 0;

    public static int nextId() {
        return ++counter;
    }
}
