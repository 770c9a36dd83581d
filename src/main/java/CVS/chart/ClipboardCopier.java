package CVS.chart;

import CVS.collections.ObjectList;

import java.awt.Toolkit;

/**
 * Clipboard copy manager.
 */
public class ClipboardCopier {

    /**
     * Entries keep their insertion order and become the columns of the copy. They are never
     * cleared, so each copy includes every entry added so far.
     */
    private ObjectList entries = new ObjectList();

    /*
     * Add entry.
     * @param key key value
     * @param title displayed title
     * @param format format string
     * @param text text entry
     */
    public void addEntry(String key, String title, String format, String text) {
        entries.add(new ClipboardEntry(this, key, title, format, text));
    }

    /*
     * Copies to clipboard.
     */
    public void copyToClipboard() {
        ClipboardTransferable trans = new ClipboardTransferable(this, entries);
        // The transferable is also the clipboard owner, so its lostOwnership is called when
        // another copy replaces it.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(trans, trans);
    }
}
