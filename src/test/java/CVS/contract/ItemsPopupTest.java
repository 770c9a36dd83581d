package CVS.contract;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import CVS.collections.ObjectList;

import java.awt.event.KeyEvent;
import java.time.Duration;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ItemsPopupTest {

    /** Down in a popup whose items are none of them selectable stops; it used to spin for ever. */
    @Test
    void downOverItemsNoneSelectableReturns() throws Exception {
        JTextField field = new JTextField();
        ItemsPopup[] popup = new ItemsPopup[1];
        SwingUtilities.invokeAndWait(() -> {
            popup[0] = new ExchangeSearch("translate", ProductCategory.SEARCH, field, PopupSelectionMode.SINGLE_SELECTION, CVS.ComponentsV2.Alignment2.LEFT);
            ObjectList items = new ObjectList(2);
            items.add(new ExchangeItem((ExchangeSearch) popup[0], ".a"));
            items.add(new ExchangeItem((ExchangeSearch) popup[0], ".b"));
            popup[0].showItems(".", items.getView());
        });
        KeyEvent down = new KeyEvent(field, KeyEvent.KEY_PRESSED, 0L, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED);
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> popup[0].handleKeyPressed(down));
    }
}
