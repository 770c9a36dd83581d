package CVS.chart;

import java.util.Objects;

/**
 * Chart context clipboard copy entry.
 */
class ClipboardEntry {
    /**
     * The fields are package-visible and read directly by ClipboardTransferable. Title heads the
     * column, key and format build the cell formula, and text fills the plain-text row.
     */
    String title, format, key;
    String text;

    /**
     * Constructor.
     * @param owner parent owner
     * @param key key value
     * @param title title
     * @param format format string
     * @param text text
     */
    ClipboardEntry(ClipboardCopier owner, String key, String title, String format, String text) {
        // The owner must not be null. It is only checked, never stored.
        Objects.requireNonNull(owner);
        this.key = key;
        this.title = title;
        this.format = format;
        this.text = text;
    }

}
