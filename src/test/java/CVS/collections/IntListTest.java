package CVS.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Appending a list's own view to it, in IntList and the sibling lists with the same addAll.
 */
class IntListTest {

    @Test
    void aListAppendsItsOwnViewToItself() {
        IntList ints = new IntList();
        ints.add(4);
        ints.add(7);
        ints.addAll(ints.getView());
        assertEquals("CVS.collections.IntList:[4, 7, 4, 7]", ints.toString());

        DoubleList doubles = new DoubleList();
        doubles.add(1.5);
        doubles.add(2.5);
        doubles.addAll(doubles.getView());
        assertEquals(4, doubles.size());
        assertEquals(2.5, doubles.get(3));

        ObjectList<String> names = new ObjectList<>();
        names.add("ES");
        names.add("NQ");
        names.addAll(names.getView());
        assertEquals(4, names.size());
        assertEquals("NQ", names.get(3));
    }
}
