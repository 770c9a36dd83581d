/*
 * Turns the quote board into a clipboard snapshot in two text forms, tab-separated plain text and
 * an HTML table, and hands them out through the AWT Transferable interface. The constructor builds
 * both strings once from the board's rows, so later board changes do not alter what was copied.
 * Each builder walks the rows, leaves out the block for rows in which no cell has an instrument,
 * and writes instrument names followed by open, high, low, last and net-change lines. On Windows
 * with a provisioned feature, the HTML cells hold ExcelLinker link formulas instead of formatted
 * prices. The object acts as its own clipboard owner.
 */
package CVS.quoteboard;

import CVS.OperatingSystem;
import CVS.Provisioning;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.excel.ExcelLinker;
import CVS.util.ErrorReporter;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.Objects;

/**
 * Serves as both Transferable and ClipboardOwner, so ClipboardCopyAction passes the same instance
 * for both roles when it sets the system clipboard.
 */
class ClipboardContents implements ClipboardOwner, Transferable
{
    /**
     * The three flavors offered, in the order getTransferDataFlavors lists them; only the HTML one
     * is built here, and the other two come from DataFlavor.
     */
    private DataFlavor stringFlavor;
    private DataFlavor plainTextFlavor;
    private DataFlavor htmlFlavor;
    /**
     * Filled once in the constructor and only read afterwards; the plain text serves both the
     * String flavor and the byte-stream flavor.
     */
    private String plainText;
    private String htmlText;
    
    /**
     * The action is only null-checked, not kept. The board is read right away; a null board makes
     * each builder fail inside its own try block, so the error is reported and the strings come
     * out empty or holding only the HTML opening tags.
     */
    ClipboardContents(final ClipboardCopyAction action, final QuoteBoard table) {
        this.stringFlavor = DataFlavor.stringFlavor;
        this.plainTextFlavor = DataFlavor.getTextPlainUnicodeFlavor();
        // The class parameter means consumers of this flavor receive a String, which matches what
        // getTransferData returns for it.
        this.htmlFlavor = new DataFlavor("text/html;class=java.lang.String", "RTD in HTML");
        Objects.requireNonNull(action);
        this.plainText = this.buildPlainText(table);
        // on Windows with the link feature, the HTML flavor carries link formulas instead of values
        final boolean dataLink = OperatingSystem.detect().equals(OperatingSystem.WINDOWS) && Provisioning.getInstance().hasFeature(4611686018427387906L);
        if (dataLink) {
            this.htmlText = this.buildLinkHtml(table);
        }
        else {
            this.htmlText = this.buildHtml(table);
        }
    }
    
    /**
     * Writes one block per board row: a name line that starts with a tab, then five lines labelled
     * O, H, L, T and D, each label followed by a tab and the tab-separated cell texts, then a
     * blank line. For a row with cells A and B whose open texts are 1.5 and 2.0, the block starts
     * with tab, A, tab, B, newline, then O, tab, 1.5, tab, 2.0, newline.
     */
    private String buildPlainText(final QuoteBoard table) {
        final StringBuffer buffer = new StringBuffer();
        try {
            final ObjectList rows = table.getRows();
            // A board with no rows yields an empty string rather than an error.
            if (rows == null) {
                return buffer.toString();
            }
            for (int row = 0; row < rows.size(); ++row) {
                // Every row must be an ItemList with non-null cells; a wrong type or a null cell
                // throws and lands in the catch below, which keeps only the text built so far.
                final ItemList itemList = (ItemList)rows.get(row);
                final int numberOfCells = itemList.size();
                if (numberOfCells > 0) {
                    boolean isEmtptyRow = true;
                    // A row counts as empty only when none of its cells has an instrument; such a
                    // row is skipped whole, including the blank separator line.
                    for (int cell = 0; cell < numberOfCells; ++cell) {
                        final OptionCell item = itemList.getItem(cell);
                        if (item.getInstrument() != null) {
                            isEmtptyRow = false;
                            break;
                        }
                    }
                    if (isEmtptyRow) {
                        continue;
                    }
                    // The leading tab leaves the first column free, so each name sits above its
                    // values, which follow the one-letter labels.
                    buffer.append('\t');
                    for (int cell2 = 0; cell2 < numberOfCells; ++cell2) {
                        if (cell2 > 0) {
                            buffer.append('\t');
                        }
                        final String instrument = itemList.getItem(cell2).getInstrumentName();
                        // A missing text leaves an empty field, but the separating tab is still
                        // written, so columns stay aligned across the lines of a block.
                        if (instrument != null) {
                            buffer.append(instrument);
                        }
                    }
                    buffer.append('\n');
                    buffer.append('O');
                    buffer.append('\t');
                    for (int cell2 = 0; cell2 < numberOfCells; ++cell2) {
                        if (cell2 > 0) {
                            buffer.append('\t');
                        }
                        final String open = itemList.getItem(cell2).getOpenText();
                        if (open != null) {
                            buffer.append(open);
                        }
                    }
                    buffer.append('\n');
                    buffer.append('H');
                    buffer.append('\t');
                    for (int cell2 = 0; cell2 < numberOfCells; ++cell2) {
                        if (cell2 > 0) {
                            buffer.append('\t');
                        }
                        final String high = itemList.getItem(cell2).getHighText();
                        if (high != null) {
                            buffer.append(high);
                        }
                    }
                    buffer.append('\n');
                    buffer.append('L');
                    buffer.append('\t');
                    for (int cell2 = 0; cell2 < numberOfCells; ++cell2) {
                        if (cell2 > 0) {
                            buffer.append('\t');
                        }
                        final String low = itemList.getItem(cell2).getLowText();
                        if (low != null) {
                            buffer.append(low);
                        }
                    }
                    buffer.append('\n');
                    buffer.append('T');
                    buffer.append('\t');
                    for (int cell2 = 0; cell2 < numberOfCells; ++cell2) {
                        if (cell2 > 0) {
                            buffer.append('\t');
                        }
                        final String last = itemList.getItem(cell2).getLastText();
                        if (last != null) {
                            buffer.append(last);
                        }
                    }
                    buffer.append('\n');
                    // The net-change line uses the label D in plain text, while both HTML forms
                    // write a character reference for the same row.
                    buffer.append('D');
                    buffer.append('\t');
                    for (int cell2 = 0; cell2 < numberOfCells; ++cell2) {
                        if (cell2 > 0) {
                            buffer.append('\t');
                        }
                        final String net = itemList.getItem(cell2).getNcText();
                        if (net != null) {
                            buffer.append(net);
                        }
                    }
                    buffer.append('\n');
                }
                // Reached for rows with zero cells too, so such rows still add one blank line;
                // only the empty-row skip above avoids it.
                buffer.append('\n');
            }
        }
        catch (final Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "create plain text clipboard content");
        }
        return buffer.toString();
    }
    
    /**
     * Returns the link formula for one field of a cell's instrument, or null for a null cell or a
     * cell without an instrument. It passes the contract's own name, not the normalized name that
     * getInstrumentName may show in the header.
     */
    private String cellValue(final OptionCell cell, final String fieldName) {
        final Contract instrument = (cell == null) ? null : cell.getInstrument();
        return (instrument == null) ? null : ExcelLinker.buildCellFormula(instrument.getName(), fieldName);
    }
    
    /**
     * Same row walk and table layout as buildHtml, but each data cell holds an ExcelLinker formula
     * for the fields op, hg, lw, ls and nc instead of formatted text. The fields are fixed, so the
     * open row does not follow the opening-range setting, and the last row does not fall back to
     * st or ps as getLastText does.
     */
    private String buildLinkHtml(final QuoteBoard table) {
        final StringBuffer buffer = new StringBuffer();
        try {
            buffer.append("<html><page><table>");
            final ObjectList rows = table.getRows();
            if (rows != null) {
                for (int row = 0; row < rows.size(); ++row) {
                    final ItemList itemList = (ItemList)rows.get(row);
                    final int numberOfCells = itemList.size();
                    // Unlike the plain text, a row with zero cells adds nothing here.
                    if (numberOfCells == 0) {
                        continue;
                    }
                    boolean isEmtptyRow = true;
                    for (int cell = 0; cell < numberOfCells; ++cell) {
                        final OptionCell item = itemList.getItem(cell);
                        if (item.getInstrument() != null) {
                            isEmtptyRow = false;
                            break;
                        }
                    }
                    if (isEmtptyRow) {
                        continue;
                    }
                    // Each board row becomes its own THEAD and TBODY pair; the first header cell
                    // is an empty grey th so the names line up over the data columns that follow
                    // the label column.
                    buffer.append("<THEAD>");
                    buffer.append("<tr>");
                    buffer.append("<th bgcolor=\"#C0C0C0\"/>");
                    for (int cell2 = 0; cell2 < numberOfCells; ++cell2) {
                        buffer.append("<th bgcolor=\"#C0C0C0\">");
                        final String instrument = itemList.getItem(cell2).getInstrumentName();
                        if (instrument != null) {
                            buffer.append(instrument);
                        }
                        buffer.append("</th>");
                    }
                    buffer.append("</tr>");
                    buffer.append("</THEAD>");
                    buffer.append("<TBODY>");
                    buffer.append("<tr>");
                    buffer.append("<th bgcolor=\"#C0C0C0\">O</th>");
                    for (int cell2 = 0; cell2 < numberOfCells; ++cell2) {
                        buffer.append("<td>");
                        final String open = this.cellValue(itemList.getItem(cell2), "op");
                        if (open != null) {
                            buffer.append(open);
                        }
                        buffer.append("</td>");
                    }
                    buffer.append("</tr>");
                    buffer.append("<tr>");
                    buffer.append("<th bgcolor=\"#C0C0C0\">H</th>");
                    for (int cell2 = 0; cell2 < numberOfCells; ++cell2) {
                        buffer.append("<td>");
                        final String high = this.cellValue(itemList.getItem(cell2), "hg");
                        if (high != null) {
                            buffer.append(high);
                        }
                        buffer.append("</td>");
                    }
                    buffer.append("</tr>");
                    buffer.append("<tr>");
                    buffer.append("<th bgcolor=\"#C0C0C0\">L</th>");
                    for (int cell2 = 0; cell2 < numberOfCells; ++cell2) {
                        buffer.append("<td>");
                        final String low = this.cellValue(itemList.getItem(cell2), "lw");
                        if (low != null) {
                            buffer.append(low);
                        }
                        buffer.append("</td>");
                    }
                    buffer.append("</tr>");
                    buffer.append("<tr>");
                    buffer.append("<th bgcolor=\"#C0C0C0\">T</th>");
                    for (int cell2 = 0; cell2 < numberOfCells; ++cell2) {
                        buffer.append("<td>");
                        final String last = this.cellValue(itemList.getItem(cell2), "ls");
                        if (last != null) {
                            buffer.append(last);
                        }
                        buffer.append("</td>");
                    }
                    buffer.append("</tr>");
                    buffer.append("<tr>");
                    buffer.append("<th bgcolor=\"#C0C0C0\">&#916;</th>");
                    for (int cell2 = 0; cell2 < numberOfCells; ++cell2) {
                        buffer.append("<td>");
                        final String net = this.cellValue(itemList.getItem(cell2), "nc");
                        if (net != null) {
                            buffer.append(net);
                        }
                        buffer.append("</td>");
                    }
                    buffer.append("</tr>");
                    // An empty table row separates one row's block from the next.
                    buffer.append("<tr/>");
                    buffer.append("</TBODY>");
                }
            }
            buffer.append("</table></page></html>");
        }
        catch (final Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "create link data to clipboard");
        }
        return buffer.toString();
    }
    
    /**
     * Builds the same table as buildLinkHtml from the cells' formatted texts, the same getters the
     * plain text uses, so last prices keep their fallback and suffix, for example the formatted ps
     * value followed by " P" when only ps is set.
     */
    private String buildHtml(final QuoteBoard table) {
        final StringBuffer buffer = new StringBuffer();
        try {
            buffer.append("<html><page><table>");
            final ObjectList rows = table.getRows();
            if (rows != null) {
                for (int row = 0; row < rows.size(); ++row) {
                    final ItemList itemList = (ItemList)rows.get(row);
                    final int numberOfCells = itemList.size();
                    if (numberOfCells == 0) {
                        continue;
                    }
                    boolean isEmtptyRow = true;
                    for (int cell = 0; cell < numberOfCells; ++cell) {
                        final OptionCell item = itemList.getItem(cell);
                        if (item.getInstrument() != null) {
                            isEmtptyRow = false;
                            break;
                        }
                    }
                    if (isEmtptyRow) {
                        continue;
                    }
                    buffer.append("<THEAD>");
                    buffer.append("<tr>");
                    buffer.append("<th bgcolor=\"#C0C0C0\"/>");
                    for (int cell2 = 0; cell2 < numberOfCells; ++cell2) {
                        buffer.append("<th bgcolor=\"#C0C0C0\">");
                        final String instrument = itemList.getItem(cell2).getInstrumentName();
                        if (instrument != null) {
                            buffer.append(instrument);
                        }
                        buffer.append("</th>");
                    }
                    buffer.append("</tr>");
                    buffer.append("</THEAD>");
                    buffer.append("<TBODY>");
                    buffer.append("<tr>");
                    buffer.append("<th bgcolor=\"#C0C0C0\">O</th>");
                    for (int cell2 = 0; cell2 < numberOfCells; ++cell2) {
                        buffer.append("<td>");
                        final String open = itemList.getItem(cell2).getOpenText();
                        if (open != null) {
                            buffer.append(open);
                        }
                        buffer.append("</td>");
                    }
                    buffer.append("</tr>");
                    buffer.append("<tr>");
                    buffer.append("<th bgcolor=\"#C0C0C0\">H</th>");
                    for (int cell2 = 0; cell2 < numberOfCells; ++cell2) {
                        buffer.append("<td>");
                        final String high = itemList.getItem(cell2).getHighText();
                        if (high != null) {
                            buffer.append(high);
                        }
                        buffer.append("</td>");
                    }
                    buffer.append("</tr>");
                    buffer.append("<tr>");
                    buffer.append("<th bgcolor=\"#C0C0C0\">L</th>");
                    for (int cell2 = 0; cell2 < numberOfCells; ++cell2) {
                        buffer.append("<td>");
                        final String low = itemList.getItem(cell2).getLowText();
                        if (low != null) {
                            buffer.append(low);
                        }
                        buffer.append("</td>");
                    }
                    buffer.append("</tr>");
                    buffer.append("<tr>");
                    buffer.append("<th bgcolor=\"#C0C0C0\">T</th>");
                    for (int cell2 = 0; cell2 < numberOfCells; ++cell2) {
                        buffer.append("<td>");
                        final String last = itemList.getItem(cell2).getLastText();
                        if (last != null) {
                            buffer.append(last);
                        }
                        buffer.append("</td>");
                    }
                    buffer.append("</tr>");
                    buffer.append("<tr>");
                    buffer.append("<th bgcolor=\"#C0C0C0\">&#916;</th>");
                    for (int cell2 = 0; cell2 < numberOfCells; ++cell2) {
                        buffer.append("<td>");
                        final String net = itemList.getItem(cell2).getNcText();
                        if (net != null) {
                            buffer.append(net);
                        }
                        buffer.append("</td>");
                    }
                    buffer.append("</tr>");
                    buffer.append("<tr/>");
                    buffer.append("</TBODY>");
                }
            }
            buffer.append("</table></page></html>");
        }
        catch (final Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "create html data to clipboard");
        }
        return buffer.toString();
    }
    
    /**
     * Returns a new array on each call.
     */
    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { this.stringFlavor, this.plainTextFlavor, this.htmlFlavor };
    }
    
    @Override
    public boolean isDataFlavorSupported(final DataFlavor flavor) {
        // Matches by DataFlavor.equals, which compares MIME type and representation class; the
        // flavor passed in must not be null.
        return flavor.equals(this.stringFlavor) || flavor.equals(this.plainTextFlavor) || flavor.equals(this.htmlFlavor);
    }
    
    /**
     * A new stream is returned on each request so every consumer reads the text from the start.
     */
    @Override
    public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException {
        if (flavor.equals(this.stringFlavor)) {
            return this.plainText;
        }
        if (flavor.equals(this.plainTextFlavor)) {
            // Encodes with the charset named in the flavor's own charset parameter, so the bytes
            // match the encoding the flavor advertises.
            return new ByteArrayInputStream(this.plainText.getBytes(Charset.forName(this.plainTextFlavor.getParameter("charset"))));
        }
        if (flavor.equals(this.htmlFlavor)) {
            return this.htmlText;
        }
        // Any flavor not listed by getTransferDataFlavors is refused with the standard exception.
        throw new UnsupportedFlavorException(flavor);
    }
    
    /**
     * Nothing needs cleaning up when another owner takes the clipboard; the strings stay with this
     * object.
     */
    @Override
    public void lostOwnership(final Clipboard clipboard, final Transferable contents) {
    }
}
