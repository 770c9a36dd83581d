package CVS.order.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The Order Activity Log's Copy to clipboard: the copy of a tab is headed with the tab
 * it was made from; OrderActivityPanel shows Live Trading as tab 0 and Paper Trading as tab 1.
 */
class ActivityLogCopyTest {

    private static String copyOfTab(int tab) throws Exception {
        TabSettings settings = new TabSettings(tab, "ES", new GridTableModel(null, new Vector<>()), new int[0], new int[0]);
        settings.export();  // as OrderActivityPanel.exportSelectedRows does
        settings.release();
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    @Test
    void theCopyOfEachTabIsHeadedWithThatTab() throws Exception {
        assertTrue(copyOfTab(1).startsWith("Selected tab\tFilter\nPaper Trading\tES\n"), "the Paper Trading tab (1)");
        assertTrue(copyOfTab(0).startsWith("Selected tab\tFilter\nLive Trading\tES\n"), "the Live Trading tab (0)");
        assertEquals(true, new TabSettings(1, "", new GridTableModel(null, new Vector<>()), null, null).showPaper);
    }
}
