package CVS.dom;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DomBookLogTest {

    /** A book cleared and filled again, as a snapshot reload does, reports its levels in order. */
    @Test
    void aReloadedBookLogsItsLevelsInAscendingOrder() {
        DomBook2 book = new DomBook2(DomQuoteMode.OUTRIGHT, null, null);
        List<Integer> levels = new ArrayList<>();
        book.addListener((b, fields, bids, offers) -> {
            for (int i = 0; i < bids.size(); i++) {
                levels.add(bids.levelAt(i).quantity());
            }
        });
        for (int level = 0; level < 3; level++) {
            book.logAsk(level, 100 - level, 5);
        }
        book.notifyListeners();
        levels.clear();

        book.clearSides();
        for (int level = 0; level < 3; level++) {
            book.logAsk(level, 99 - level, 5);
        }
        book.notifyListeners();
        assertEquals(List.of(0, 0, 1, 1, 2, 2), levels);
    }
}
