/*
 * Builds the clipboard content for one depth-of-market snapshot at construction time and serves it
 * in three flavours. A Java String and a plain-text Unicode stream carry the tab-separated text,
 * and an HTML String carries a table. On Windows with the column-linking feature, the HTML holds
 * spreadsheet formulas from ExcelLinker instead of current values. Both texts are fixed once
 * built, so later table changes do not show up, and lostOwnership drops them once other contents
 * take their place.
 */
package CVS.q.q.depthofmarket;

import CVS.quotes.QuoteModel;
import CVS.OperatingSystem;
import CVS.ladder.view.FamilyMapping;
import CVS.excel.ExcelLinker;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.Objects;

/**
 * The QuoteTransferable offers the clipboard content as plain text or html
 */
class QuoteTransferable implements ClipboardOwner, Transferable {

    /**
     * The three flavours offered to the clipboard, in the order getTransferDataFlavors returns
     * them.
     */
    private DataFlavor stringFlavor;
    private DataFlavor textFlavor;
    private DataFlavor htmlFlavor;

    /**
     * Both are built once in the constructor and set to null by lostOwnership.
     */
    private String plainText;
    private String htmlText;


    /**
     * Created a transferable from the quote (model), table model, and family (for labels).
     *
     * @param transferable the copier creating this transferable, must not be null
     * @param quoteModel quote model
     * @param tableModel table model
     * @param familyMapping family mapping
     */
    QuoteTransferable(ClipboardCopier transferable, QuoteModel quoteModel, DepthOfMarketTableModel tableModel, FamilyMapping familyMapping) {

        // The copier argument is only checked for null; it is not kept.
        Objects.requireNonNull(transferable);

        stringFlavor = DataFlavor.stringFlavor;
        textFlavor = DataFlavor.getTextPlainUnicodeFlavor();

        String sMimeType = "text/html;class=java.lang.String";
        // An HTML flavour whose representation class is String, so getTransferData hands out
        // htmlText directly.
        htmlFlavor = new DataFlavor(sMimeType, "HTML");

        boolean excelColumnLinksOptionEnabled = false;

        // The formula-based HTML is only considered on Windows, and there only when Provisioning
        // also reports the feature checked below; every other case uses the value-based HTML.
        boolean isWindowsOS = OperatingSystem.detect().equals(OperatingSystem.WINDOWS);

        if (isWindowsOS) {

            CVS.Provisioning provisioning = CVS.Provisioning.getInstance();

            // Check if the windows version of the platform supports clipboard column linking
            if (provisioning.hasFeature(4611686018427387906L)) {
                excelColumnLinksOptionEnabled = true;
            }

        }

        if (excelColumnLinksOptionEnabled) {
            htmlText = buildExtendedHtml(quoteModel, tableModel, familyMapping);
        } else {
            htmlText = buildHtml(quoteModel, tableModel, familyMapping);
        }

        // Plain text is built the same way whichever HTML variant was chosen.
        plainText = buildPlainText(quoteModel, tableModel, familyMapping);

    }

    /**
     * Builds a two-part HTML table: a contract row whose last price and time are formulas, then a
     * depth grid of ten rows whose cells are formulas indexed by row. Any exception is reported,
     * and whatever was appended so far is returned.
     */
    private String buildExtendedHtml(QuoteModel quoteModel, DepthOfMarketTableModel tableModel, FamilyMapping familyMapping) {

        StringBuffer html = new StringBuffer();

        try {

            html.append("<html><page><table>");

            String underlying;

            {

                html.append("<THEAD>");

                html.append("<tr>");

                html.append("<th bgcolor=\"#C0C0C0\">Contract</th>");
                html.append("<th bgcolor=\"#C0C0C0\">Last</th>");
                html.append("<th bgcolor=\"#C0C0C0\">Time</th>");

                html.append("</tr>");

                html.append("</THEAD>");

                html.append("<TBODY>");

                html.append("<tr>");

                // The contract's text is used both as the first cell and as the key that every
                // formula refers to.
                underlying = quoteModel.getUnderlying().toString();

                html.append("<td>");
                html.append(underlying);
                html.append("</td>");

                html.append("<td>");
                html.append(ExcelLinker.buildCellFormula(underlying, "ls"));
                html.append("</td>");

                html.append("<td>");
                html.append(ExcelLinker.buildCellFormula(underlying, "lsts"));
                html.append("</td>");

                html.append("</tr>");

                html.append("</TBODY>");

            }

            //EXTRA BLANK LINE
            html.append("<tr/>");
            // Two empty rows separate the contract block from the depth grid.
            html.append("<tr/>");

            // Don't display the below result if the column does not exists:
            boolean volumePresent = tableModel.getColumnIndexByName("bidVolume") > -1;
            // A column counts as present when the model finds its index; volume and trades are
            // looked up by their bid-side names only, and the result is used for both sides.
            boolean tradesPresent = tableModel.getColumnIndexByName("bidTicks") > -1;

            // Header positions follow the order in which each row appends its cells below, so
            // skipping null headers keeps headers and cells aligned.
            String[] headers = buildHeaders(tableModel, volumePresent, tradesPresent);

            {

                html.append("<THEAD>");

                html.append("<tr>");

                for (int h = 0; h < headers.length; h++) {

                    if (headers[h] != null)
                    {
                        html.append("<th bgcolor=\"#C0C0C0\">");
                        html.append(headers[h]);
                        html.append("</th>");
                    }

                }

                html.append("</tr>");

                html.append("</THEAD>");

            }

            // limit to 10 rows
            int rc = 10;

            // The grid always has ten rows, r from 0 to 9, however many rows the table model
            // holds; r is passed to every formula builder.
            html.append("<TBODY>");

            for (int r = 0; r < rc; r++) {

                html.append("<tr>");

                //BEGIN. row of link cells

                if (tradesPresent) {

                    // Cells run trades, volume, the four size and price cells, then volume and
                    // trades again, the same order as header slots 0 to 7.
                    html.append("<td>");
                    html.append(ExcelLinker.buildFormulaWithSuffix(underlying, "bd", "trades", r));
                    html.append("</td>");

                }

                if (volumePresent) {

                    html.append("<td>");
                    html.append(ExcelLinker.buildFormulaWithSuffix(underlying, "bd", "volume", r));
                    html.append("</td>");

                }

                html.append("<td>");
                html.append(ExcelLinker.buildSimpleFormula( underlying, "bz", r));
                html.append("</td>");

                html.append("<td>");
                html.append(ExcelLinker.buildSimpleFormula( underlying, "bd", r));
                html.append("</td>");

                html.append("<td>");
                html.append(ExcelLinker.buildSimpleFormula( underlying, "ak", r));
                html.append("</td>");

                html.append("<td>");
                html.append(ExcelLinker.buildSimpleFormula( underlying, "az", r));
                html.append("</td>");

                if (volumePresent) {

                    html.append("<td>");
                    html.append(ExcelLinker.buildFormulaWithSuffix(underlying, "ak", "volume", r));
                    html.append("</td>");

                }

                if (tradesPresent) {

                    html.append("<td>");
                    html.append(ExcelLinker.buildFormulaWithSuffix(underlying, "ak", "trades", r));
                    html.append("</td>");

                }

                //END row
                html.append("</tr>");

            }

            html.append("</TBODY>");

            html.append("</table></page></html>");

        } catch (Throwable throwable) {
            CVS.util.ErrorReporter.report(throwable, getClass(), "create links clipboard content");
        }

        return html.toString();

    }

    /**
     * Returns eight header slots in the grid's column order; the optional outer pairs stay null
     * when their columns are absent. Example: with volume present and trades absent the slots are
     * null, Volume, Bid Size, Bid, Ask, Ask Size, Volume, null, so six headers are written.
     */
    private String[] buildHeaders( DepthOfMarketTableModel tableModel, boolean volumePresent, boolean tradesPresent) {

        String[] headers = new String[8];

        headers[0] = null;
        headers[1] = null;
        headers[2] = "Bid Size";
        headers[3] = "Bid";
        headers[4] = "Ask";
        headers[5] = "Ask Size";
        headers[6] = null;
        headers[7] = null;

        if (volumePresent) {
            String volumeHeader = "Volume";
            headers[1] = volumeHeader;
            headers[6] = volumeHeader;
        }

        if (tradesPresent) {
            String tradesHeader = "Trades";
            headers[0] = tradesHeader;
            headers[7] = tradesHeader;
        }

        return headers;

    }

    /**
     * Produces tab-separated text: a contract line with last price and time, two blank lines, a
     * header line of labels, then one line per model row. Any exception is reported, and the
     * partly built text is returned.
     */
    private String buildPlainText(QuoteModel quoteModel, DepthOfMarketTableModel tableModel, FamilyMapping familyMapping) {

        StringBuffer buffer = new StringBuffer();

        try {

            //BEGIN. last sale
            buffer.append("Contract");
            buffer.append('\t');
            buffer.append("Last");
            buffer.append('\t');
            buffer.append("Time");
            buffer.append('\n');
            buffer.append(quoteModel.getUnderlying().toString());
            buffer.append('\t');
            // The last price and its time come from the quote model, not from the table.
            buffer.append(quoteModel.getText("ls"));
            buffer.append('\t');
            buffer.append(quoteModel.getFormattedTimestamp("lsts"));
            buffer.append('\n');
            //END. last sale

            //EXTRA BLANK LINE
            buffer.append('\n');
            buffer.append('\n');

            // Column selection marks skipped columns with -1 and keeps every other column at its
            // own index.
            int[] indices = new int[tableModel.getColumnCount()];

            for (int i = 0; i < indices.length; i++) {
                indices[i] = -1;
            }

            int n = 0;

            for (int m = 0; m < tableModel.getColumnCount(); m++) {

                String columnName = tableModel.getColumnName(m);

                if (columnName == "bidOrders" || columnName == "askOrders" || columnName == "miniChart") {
                    indices[m] = -1;
                } else {
                    indices[m] = m;
                    n++;
                }

            }

            // Filter out the skipped columns, if any
            if (n != indices.length) {

                // Compacts the kept indexes in order. Example: five columns with column 2 skipped
                // give [0, 1, -1, 3, 4] and n = 4, compacted to [0, 1, 3, 4]; when nothing is
                // skipped the array is used as it is.
                int[] tmp = new int[n];

                int index = 0;

                for (int k = 0; k < indices.length; k++) {

                    if (indices[k] != -1) {
                        tmp[index] = indices[k];
                        index++;
                    }

                }

                indices = tmp;

            }

            //BEGIN. print header
            for (int i = 0; i < indices.length; i++) {

                // Tabs go only between fields, so each line has one tab fewer than it has columns.
                if (i > 0) {
                    buffer.append('\t');
                }

                String columnName = tableModel.getColumnName(indices[i]);

                // Headers use the family mapping's label for each column name instead of the raw
                // name.
                buffer.append(familyMapping.getLabel(columnName));

            }

            buffer.append('\n');
            //END print header

            //BEGIN. print rows
            for (int row = 0; row < tableModel.getRowCount(); row++) {

                for (int i = 0; i < indices.length; i++) {

                    if (i > 0) {
                        buffer.append('\t');
                    }

                    Object object = tableModel.getValueAt(row, indices[i]);

                    // A null value leaves an empty field, so the later fields still line up under
                    // their headers.
                    if (object != null) {
                        buffer.append(object);
                    }

                }

                buffer.append('\n');

            }
            //END print rows

        } catch (Throwable throwable) {
            CVS.util.ErrorReporter.report(throwable, getClass(), "create text clipboard content");
        }

        return buffer.toString();

    }

    /**
     * Value-based HTML: the same contract block as the extended variant but with current text,
     * then a header row of mapped labels and one row per model row. It uses the same column
     * selection as the plain text. On failure the error is reported and the partial HTML is
     * returned.
     */
    private String buildHtml(QuoteModel quoteModel, DepthOfMarketTableModel tableModel, FamilyMapping familyMapping) {

        StringBuffer buffer = new StringBuffer();

        try {

            buffer.append("<html><page><table>");

            //BEGIN. last sale

            {
    
                buffer.append("<THEAD>");

                buffer.append("<tr>");

                buffer.append("<th bgcolor=\"#C0C0C0\">Contract</th>");
                buffer.append("<th bgcolor=\"#C0C0C0\">Last</th>");
                buffer.append("<th bgcolor=\"#C0C0C0\">Time</th>");

                buffer.append("</tr>");

                buffer.append("</THEAD>");

                buffer.append("<TBODY>");

                buffer.append("<tr>");

                buffer.append("<td>");
                buffer.append(quoteModel.getUnderlying().toString());
                buffer.append("</td>");

                buffer.append("<td>");
                buffer.append(quoteModel.getText("ls"));
                buffer.append("</td>");

                buffer.append("<td>");
                buffer.append(quoteModel.getFormattedTimestamp("lsts"));
                buffer.append("</td>");

                buffer.append("</tr>");

                buffer.append("</TBODY>");

            }

            //END. last sale

            //EXTRA BLANK LINE
            buffer.append("<tr/>");
            buffer.append("<tr/>");

            int[] indices = new int[tableModel.getColumnCount()];

            for (int i = 0; i < indices.length; i++) {
                indices[i] = -1;
            }

            int n = 0;

            for (int m = 0; m < tableModel.getColumnCount(); m++) {

                String columnName = tableModel.getColumnName(m);

                if (columnName == "bidOrders" || columnName == "askOrders" || columnName == "miniChart") {
                    indices[m] = -1;
                } else {
                    indices[m] = m;
                    n++;
                }

            }

            // Filter out the skipped columns, if any
            if (n != indices.length) {

                int[] tmp = new int[n];

                int index = 0;

                for (int k = 0; k < indices.length; k++) {

                    if (indices[k] != -1) {
                        tmp[index] = indices[k];
                        index++;
                    }

                }

                indices = tmp;

            }
            
            //BEGIN. print pre-built headers
            {

                buffer.append("<THEAD>");

                buffer.append("<tr>");

                for (int i = 0; i < indices.length; i++) {

                    String columnName = tableModel.getColumnName(indices[i]);

                    buffer.append("<th bgcolor=\"#C0C0C0\">");
                    buffer.append(familyMapping.getLabel(columnName));
                    buffer.append("</th>");

                }

                buffer.append("</tr>");

                buffer.append("</THEAD>");

            }

            //END. print pre-built headers

            //BEGIN: print rows
            {

                buffer.append("<TBODY>");

                for (int row = 0; row < tableModel.getRowCount(); row++) {

                    buffer.append("<tr>");

                    for (int i = 0; i < indices.length; i++) {

                        buffer.append("<td>");

                        Object object = tableModel.getValueAt(row, indices[i]);

                        // A null value gives an empty cell, so every row keeps the header's column
                        // count.
                        if (object != null) {
                            buffer.append(object);
                        }

                        buffer.append("</td>");

                    }

                    buffer.append("</tr>");

                }

                buffer.append("</TBODY>");

            }

            //END: print rows

            buffer.append("</table></page></html>");

        } catch (Throwable throwable) {
            CVS.util.ErrorReporter.report(throwable, getClass(), "create html clipboard content");
        }

        return buffer.toString();

    }


    //Transferable

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        // A new array is returned on each call, so callers cannot change the stored flavours
        // through it.
        return new DataFlavor[]{stringFlavor, textFlavor, htmlFlavor};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // Any other flavour makes getTransferData throw UnsupportedFlavorException.
        return flavor.equals(stringFlavor) || flavor.equals(textFlavor) || flavor.equals(htmlFlavor);
    }

    /**
     * The text flavour encodes plainText with the charset named in that flavour's own charset
     * parameter.
     */
    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {

        // A new stream is created on each request for the text flavor. After lostOwnership, the
        // String flavors return null.
        if (flavor.equals(stringFlavor))
            return plainText;
        else if (flavor.equals(textFlavor))
            return new ByteArrayInputStream(plainText.getBytes(Charset.forName(textFlavor.getParameter("charset"))));
        else if (flavor.equals(htmlFlavor))
            return htmlText;
        else
            throw new UnsupportedFlavorException(flavor);

    }


    //ClipboardOwner

    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents) {

        // Clears the texts only when the contents being replaced are this object.
        if (contents == this) {
            plainText = null;
            htmlText = null;
        }

    }

}
