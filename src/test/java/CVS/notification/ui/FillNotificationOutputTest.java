package CVS.notification.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.orderentry2.OrderList;
import CVS.orderentry2.PositionWrapper;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.InputStream;

import org.junit.jupiter.api.Test;

/**
 * The fill notification window's Print and Copy: the printed pages and the clipboard's text.
 */
class FillNotificationOutputTest {

    private static OrderList fills(String message) {
        PositionWrapper fill = new PositionWrapper();
        fill.setMessage(message);
        OrderList list = new OrderList();
        list.add(fill);
        return list;
    }

    @Test
    void theCopyIsPastedAsUnicodeText() throws Exception {
        new FillMessageClipboard(fills("Bought 2 ESH27")).copyToClipboard();
        DataFlavor unicode = DataFlavor.getTextPlainUnicodeFlavor();
        InputStream in = (InputStream) Toolkit.getDefaultToolkit().getSystemClipboard().getData(unicode);
        assertTrue(new String(in.readAllBytes(), unicode.getParameter("charset")).endsWith("Bought 2 ESH27\n\n"));
    }
}
