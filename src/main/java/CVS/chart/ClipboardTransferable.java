/*
 * Packages clipboard entries in two flavors. The HTML flavor is a table whose header row holds the
 * titles and whose body row holds Excel cell formulas. The plain-text flavor holds tab-separated
 * titles and texts. Both strings are built once in the constructor and handed back unchanged by
 * getTransferData.
 */
package CVS.chart;

import CVS.collections.ObjectList;
import CVS.excel.ExcelLinker;
import CVS.util.ErrorReporter;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Objects;

/**
 * Identifies the data we're going to pass to the clipboard
 */
class ClipboardTransferable implements ClipboardOwner, Transferable {

    private DataFlavor stringFlavor, htmlFlavor;
    private String plainText, htmlText;

    ClipboardTransferable(ClipboardCopier copier, ObjectList entries) {
        Objects.requireNonNull(copier);
        stringFlavor = DataFlavor.stringFlavor;
        // The class parameter makes this flavor deliver a String, which matches the htmlText field
        // that getTransferData returns for it.
        htmlFlavor = new DataFlavor("text/html;class=java.lang.String", "RTD in HTML");
        htmlText = buildHtml(entries);
        plainText = buildPlainText(entries);
    }

    private String buildHtml(ObjectList entries) {
        StringBuffer sb = new StringBuffer();
        try {
            sb.append("<html><page><table>");
            sb.append("<THEAD>");

            sb.append("<tr>");
            for (ClipboardEntry e: (Iterable<ClipboardEntry>) entries) {
                sb.append("<th bgcolor=\"#C0C0C0\">");
                sb.append(e.title);
                sb.append("</th>");
            }
            sb.append("</tr>");
            sb.append("</THEAD>");

            sb.append("<TBODY>");
            sb.append("<tr>");
            for (ClipboardEntry e: (Iterable<ClipboardEntry>) entries) {
                sb.append("<td>");
                // Body cells hold the formula built from each entry's key and format, not the
                // entry's text; only the plain-text form carries the text.
                sb.append(ExcelLinker.buildCellFormula(
                        e.key, e.format));
                sb.append("</td>");
            }
            sb.append("</tr>");
            sb.append("</TBODY>");
            sb.append("</table></page></html>");
        }
        catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "create html data to clipboard");
        }

        return sb.toString();
    }

    private String buildPlainText(ObjectList entries) {
        StringBuffer sb = new StringBuffer();
        // Each field is preceded by a tab. Entries titled A and B with texts a and b give tab, A,
        // tab, B, newline, tab, a, tab, b, with no trailing newline. No entries give a lone
        // newline.
        for (ClipboardEntry e: (Iterable<ClipboardEntry>) entries) {
            sb.append("\t");
            sb.append(e.title);
        }
        sb.append("\n");
        for (ClipboardEntry e: (Iterable<ClipboardEntry>) entries) {
            sb.append("\t");
            sb.append(e.text);
        }
        return sb.toString();
    }

    // ClipboardOwner method
    public void lostOwnership(Clipboard clip, Transferable trans) {
        // do nothing
    }

    // Transferable methods
    public DataFlavor [] getTransferDataFlavors() {
        // HTML is offered ahead of plain text, and getTransferData refuses any other flavor with
        // UnsupportedFlavorException.
        return new DataFlavor[] {htmlFlavor, stringFlavor};
    }
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return flavor.equals(htmlFlavor) || flavor.equals(stringFlavor);
    }
    public Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException{
        if (flavor.equals(stringFlavor)) {
            return plainText;
        }
        if (flavor.equals(htmlFlavor)) {
            return htmlText;
        }
        throw new UnsupportedFlavorException(flavor);
    }
}
