/*
 * Builds one clipboard payload for a table of strings. The constructor renders the
 * OrderClipboard's orders list as a header row and its selected list as data rows, once as
 * tab-separated text and once as an HTML table, and keeps both strings. getTransferData hands out
 * the text as a String or as an encoded byte stream, and the HTML as a String. When the clipboard
 * reports that this object's contents were replaced, lostOwnership drops both strings.
 */
package CVS.M.pages;

import CVS.util.ErrorReporter;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

class ClipboardContent implements ClipboardOwner, Transferable {
    private DataFlavor stringFlavor;
    private DataFlavor plainTextFlavor;
    private DataFlavor htmlFlavor;
    private String textContent;
    private String htmlContent;

    /**
     * Both strings are built here, once, so later changes to the source lists do not reach them.
     */
    ClipboardContent(final OrderClipboard clipboard) {
        super();
        Objects.requireNonNull(clipboard);
        this.stringFlavor = DataFlavor.stringFlavor;
        this.plainTextFlavor = DataFlavor.getTextPlainUnicodeFlavor();
        this.htmlFlavor = new DataFlavor("text/html;class=java.lang.String", "HTML");
        this.htmlContent = this.createHtmlContent(clipboard.orders, clipboard.selected);
        this.textContent = this.createTextContent(clipboard.orders, clipboard.selected);
    }

    /**
     * Every cell, including the last in a row, is followed by a tab, and every row by a newline,
     * so headers [A, B] and one row [1, 2] give "A\tB\t\n1\t2\t\n". Each row must itself be an
     * ArrayList of Strings; any other element type throws a ClassCastException, which is reported,
     * and whatever was appended before it is returned.
     */
    private String createTextContent(final ArrayList headers, final ArrayList data) {
        StringBuffer temp = new StringBuffer();
        try {
            final Iterator i = headers.iterator();
            while (i.hasNext()) {
                temp.append((String) i.next()).append('\t');
            }
            temp.append('\n');
            for (final Object o : data) {
                for (final Object o2 : ((ArrayList) o)) {
                    temp.append((String) o2).append('\t');
                }
                temp.append('\n');
            }
        }
        catch (Throwable x) {
            ErrorReporter.report(x, this.getClass(), "create text clipboard content");
        }
        return temp.toString();
    }

    /**
     * Same layout as the text form, as a table whose header cells have a grey background and whose
     * data rows go into the body; on a failure the partly built markup is returned after
     * reporting.
     */
    private String createHtmlContent(final ArrayList headers, final ArrayList data) {
        StringBuffer temp = new StringBuffer();
        try {
            temp.append("<html><page><table>");
            temp.append("<THEAD>");
            temp.append("<tr>");
            for (final Object o : headers) {
                temp.append("<th bgcolor=\"#C0C0C0\">");
                temp.append((String) o);
                temp.append("</th>");
            }
            temp.append("</tr>");
            temp.append("</THEAD>");
            temp.append("<TBODY>");
            for (final Object o2 : data) {
                temp.append("<tr>");
                for (final Object o3 : ((ArrayList) o2)) {
                    temp.append("<td>");
                    temp.append((String) o3);
                    temp.append("</td>");
                }
                temp.append("</tr>");
            }
            temp.append("</TBODY>");
            temp.append("</table></page></html>");
        }
        catch (Throwable x) {
            ErrorReporter.report(x, this.getClass(), "create html clipboard content");
        }
        return temp.toString();
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        // The order is the String flavor first, then the platform's Unicode plain-text stream,
        // then HTML.
        return new DataFlavor[] { this.stringFlavor, this.plainTextFlavor, this.htmlFlavor };
    }

    @Override
    public boolean isDataFlavorSupported(final DataFlavor flavor) {
        return flavor.equals(this.stringFlavor) || flavor.equals(this.plainTextFlavor) || flavor.equals(this.htmlFlavor);
    }

    @Override
    public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException {
        if (flavor.equals(this.stringFlavor)) {
            return this.textContent;
        }
        // This flavor is served as an InputStream. A new stream is made on every call, so each
        // read starts at the beginning.
        if (flavor.equals(this.plainTextFlavor)) {
            // The bytes use the charset named in that flavor's own charset parameter, so the
            // stream matches what a reader of that flavor decodes.
            return new ByteArrayInputStream(this.textContent.getBytes(Charset.forName(this.plainTextFlavor.getParameter("charset"))));
        }
        if (flavor.equals(this.htmlFlavor)) {
            return this.htmlContent;
        }
        throw new UnsupportedFlavorException(flavor);
    }

    @Override
    public void lostOwnership(final Clipboard clipboard, final Transferable contents) {
        // Clears only when the replaced contents are this object; after that both strings are
        // null.
        if (contents == this) {
            this.htmlContent = (this.textContent = null);
        }
    }
}
