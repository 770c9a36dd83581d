package CVS.notification.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.orderentry2.OrderList;
import CVS.orderentry2.PositionWrapper;

import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;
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
    void aPageHoldsOnlyTheLinesThatFitItsHeight() {
        FillNotificationPrintable printable = new FillNotificationPrintable(fills("one\ntwo\nthree"));
        Graphics g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
        int lineHeight = g.getFontMetrics(printable.font).getHeight();
        // two and a half lines high: the third line goes to a second page
        assertEquals(2, printable.countPages(g, 500, lineHeight * 5 / 2));
    }

    @Test
    void theCopyIsPastedAsUnicodeText() throws Exception {
        new FillMessageClipboard(fills("Bought 2 ESH27")).copyToClipboard();
        DataFlavor unicode = DataFlavor.getTextPlainUnicodeFlavor();
        InputStream in = (InputStream) Toolkit.getDefaultToolkit().getSystemClipboard().getData(unicode);
        assertTrue(new String(in.readAllBytes(), unicode.getParameter("charset")).endsWith("Bought 2 ESH27\n\n"));
    }
}
