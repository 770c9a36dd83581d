/*
 * Builds clipboard content from a price ladder table as tab-separated text and as an HTML table,
 * and serves it as a Transferable in string, plain-unicode-text and HTML flavours. Both strings
 * are built once in the constructor from the quote and the table model. Each starts with a block
 * holding contract, last and time, followed by the ladder rows, leaving out columns whose names
 * match a skip list. On Windows with a given provisioning feature, the HTML instead holds
 * ExcelLinker formulas for ten levels per side. Losing clipboard ownership drops both strings.
 */
package CVS.ladder.view2;

import CVS.OperatingSystem;
import CVS.Provisioning;
import CVS.excel.ExcelLinker;
import CVS.ladder.view.ColumnTitleProvider;
import CVS.quotes.QuoteModel;
import CVS.util.ErrorReporter;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.Objects;

class TableClipboardContent
implements ClipboardOwner, Transferable
{
    /**
     * The three offered flavours, fixed in the constructor and compared by value in every lookup.
     */
    private DataFlavor stringFlavor;
    private DataFlavor textFlavor;
    private DataFlavor htmlFlavor;

    /**
     * Built once at construction, returned as stored by getTransferData and cleared in
     * lostOwnership.
     */
    private String textContent;
    private String htmlContent;

    TableClipboardContent(final ClipboardExporter exporter, final QuoteModel quote, final PriceLadderTableModel model, final ColumnTitleProvider formatter)
    {
        super();
        Objects.requireNonNull(exporter);
        stringFlavor = DataFlavor.stringFlavor;
        textFlavor = DataFlavor.getTextPlainUnicodeFlavor();
        // The HTML flavour uses String as its representation class, matching the String that
        // getTransferData returns for it.
        htmlFlavor = new DataFlavor("text/html;class=java.lang.String", "HTML");

        // Formulas are exported only when both conditions hold: the platform is Windows and
        // provisioning reports the feature with this id.
        final boolean exportExcelFormulas = 
            OperatingSystem.detect().equals(OperatingSystem.WINDOWS) &&
            Provisioning.getInstance().hasFeature(4611686018427387906L);
        
        htmlContent = 
            exportExcelFormulas ? buildLinksHtml(quote, model, formatter)                // Link formulas instead of values
            : buildHtml(quote, model, formatter);
        // The text form always carries current values, even when the HTML carries formulas.
        textContent = buildText(quote, model, formatter);
    }

    private String buildLinksHtml(final QuoteModel quote, final PriceLadderTableModel model, final ColumnTitleProvider formatter)
    {
        // A failure partway through is reported, and whatever the buffer holds so far is still
        // returned.
        final StringBuffer buffer = new StringBuffer();
        try{
            buffer.append("<html><page><table>");

            buffer.append("<THEAD>");
            buffer.append("<tr>");
            buffer.append("<th bgcolor=\"#C0C0C0\">Contract</th>");
            buffer.append("<th bgcolor=\"#C0C0C0\">Last</th>");
            buffer.append("<th bgcolor=\"#C0C0C0\">Time</th>");
            buffer.append("</tr>");
            buffer.append("</THEAD>");

            buffer.append("<TBODY>");
            buffer.append("<tr>");

            // The contract's string form is shown in the first cell and is also the key passed to
            // every formula builder below.
            final String contract = quote.getUnderlying().toString();
            buffer.append("<td>");
            buffer.append(contract);
            buffer.append("</td>");

            buffer.append("<td>");
            buffer.append(ExcelLinker.buildCellFormula(contract, "ls"));
            buffer.append("</td>");

            buffer.append("<td>");
            buffer.append(ExcelLinker.buildCellFormula(contract, "lsts"));
            buffer.append("</td>");

            buffer.append("</tr>");
            buffer.append("</TBODY>");

            // Two empty rows separate the quote block from the ladder block, as in buildHtml.
            buffer.append("<tr/>");
            buffer.append("<tr/>");

            // An index of -1 means the table lacks that column, so volume and trades cells appear
            // only when the column is shown.
            final boolean showVolume = (model.getColumnIndexByName("volume") > -1);
            final boolean showTrades = (model.getColumnIndexByName("ticks") > -1);
            final String[] headers = columnHeaders(model, showVolume, showTrades);

            buffer.append("<THEAD>");
            buffer.append("<tr>");

            // Null slots from columnHeaders are skipped, so the header row has three to five
            // cells.
            for(int i = 0; i < headers.length; i++)
            {
                if(headers[i] != null)
                {
                    buffer.append("<th bgcolor=\"#C0C0C0\">");
                    buffer.append(headers[i]);
                    buffer.append("</th>");
                }
            }
            buffer.append("</tr>");
            buffer.append("</THEAD>");

            // Ten levels per side: ask rows run from index 9 down to 0 and bid rows from 0 up to
            // 9, so the two index-0 rows meet in the middle.
            final int maxOrders = 10;
            buffer.append("<TBODY>");
            for(int i = maxOrders-1; i >= 0; i--)
            {
                buffer.append("<tr>");

                // Cells follow the header order Bid Size, Price, Ask Size: ask rows leave the
                // first cell blank and fill the other two from "ak" and "az".
                buffer.append("<td> </td>");

                buffer.append("<td>");
                buffer.append(ExcelLinker.buildSimpleFormula(contract, "ak", i));
                buffer.append("</td>");

                buffer.append("<td>");
                buffer.append(ExcelLinker.buildSimpleFormula(contract, "az", i));
                buffer.append("</td>");

                if(showVolume)
                {
                    buffer.append("<td>");
                    // Volume and trades formulas are keyed on "ak" in ask rows and on "bd" in bid
                    // rows, the same field each side puts under Price.
                    buffer.append(ExcelLinker.buildFormulaWithSuffix(contract, "ak", "volume", i));
                    buffer.append("</td>");
                }

                if(showTrades)
                {
                    buffer.append("<td>");
                    buffer.append(ExcelLinker.buildFormulaWithSuffix(contract, "ak", "trades", i));
                    buffer.append("</td>");
                }
                buffer.append("</tr>");
            }

            for(int i = 0; i < maxOrders; i++)
            {
                buffer.append("<tr>");

                buffer.append("<td>");
                // Bid rows fill Bid Size and Price from "bz" and "bd" and leave Ask Size blank.
                buffer.append(ExcelLinker.buildSimpleFormula(contract, "bz", i));
                buffer.append("</td>");

                buffer.append("<td>");
                buffer.append(ExcelLinker.buildSimpleFormula(contract, "bd", i));
                buffer.append("</td>");

                buffer.append("<td> </td>");

                if(showVolume)
                {
                    buffer.append("<td>");
                    buffer.append(ExcelLinker.buildFormulaWithSuffix(contract, "bd", "volume", i));
                    buffer.append("</td>");
                }

                if(showTrades)
                {
                    buffer.append("<td>");
                    buffer.append(ExcelLinker.buildFormulaWithSuffix(contract, "bd", "trades", i));
                    buffer.append("</td>");
                }
                buffer.append("</tr>");
            }
            buffer.append("</TBODY>");
            buffer.append("</table></page></html>");
        }catch(Throwable t) { ErrorReporter.report(t, getClass(), "create links clipboard content"); }

        return buffer.toString();
    }

    private String[] columnHeaders(final PriceLadderTableModel model, final boolean showVolume, final boolean showTrades)
    {
        // Always five slots in display order; the slots for absent volume or trades stay null.
        String[] headings = new String[5];
        headings[0] = "Bid Size";
        headings[1] = "Price";
        headings[2] = "Ask Size";
        headings[3] = null;
        headings[4] = null;
        if (showVolume) {
            headings[3] = "Volume";
        }
        if (showTrades) {
            headings[4] = "Trades";
        }
        return headings;
    }

    private String buildText(final QuoteModel quote, final PriceLadderTableModel model, final ColumnTitleProvider formatter)
    {
        final StringBuffer buffer = new StringBuffer();
        try{
            buffer.append("Contract");
            buffer.append('\t');
            buffer.append("Last");
            buffer.append('\t');
            buffer.append("Time");
            buffer.append('\n');

            buffer.append(quote.getUnderlying().toString());
            buffer.append('\t');
            buffer.append(quote.getText("ls"));
            buffer.append('\t');
            buffer.append(quote.getFormattedTimestamp("lsts"));
            buffer.append('\n');
            // Together with the quote line's own newline, these leave two blank lines between the
            // quote block and the ladder block.
            buffer.append('\n');
            buffer.append('\n');

            // Each model column gets its own index, or -1 when its name matches the skip list. The
            // kept indexes are then compacted in order; for example, dropping columns 0 and 2 of
            // four gives [1, 3].
            int[] columns = new int[model.getColumnCount()];
            for(int i = 0; i < columns.length; i++) { columns[i] = -1; }

            int inCount = 0;

            for(int i = 0; i < model.getColumnCount(); i++)
            {
                final String header = model.getColumnName(i);

                if(header == "bidOrders" ||                                                 // Skip these columns
                   header == "askOrders" ||
                   header == "miniChart")
                {
                    columns[i] = -1;
                }
                else
                {
                    columns[i] = i; inCount++;
                }
            }

            // Compaction runs only when something was dropped; otherwise columns already holds 0
            // to n-1.
            if(inCount != columns.length)
            {
                int[] revisedColumns = new int[inCount];
                int index = 0;
                for(int i = 0; i < columns.length; i++)
                {
                    if(columns[i] != -1) { revisedColumns[index++] = columns[i]; }
                }

                columns = revisedColumns;
            }

            for(int i = 0; i < columns.length; i++)
            {
                // Tabs go only between cells, so no line ends with a trailing tab.
                if(i > 0) { buffer.append('\t'); }
                // Titles come from the provider for each model column name, not from the raw name.
                buffer.append(formatter.getTitle(model.getColumnName(columns[i])));
            }
            buffer.append('\n');

            for(int i = 0; i < model.getRowCount(); i++)
            {
                for(int j=0; j < columns.length; j++)
                {
                    if(j > 0) { buffer.append('\t'); }
                    final Object value = model.getValueAt(i, columns[j]);
                    // Null cells become empty fields, so every row keeps the same number of tabs.
                    if(value != null) { buffer.append(value); }
                }
                buffer.append('\n');
            }
        }catch(Throwable t) { ErrorReporter.report(t, getClass(), "create text clipboard content"); }

        return buffer.toString();
    }

    private String buildHtml(final QuoteModel quote, final PriceLadderTableModel model, final ColumnTitleProvider formatter)
    {
        final StringBuffer buffer = new StringBuffer();
        try{
            buffer.append("<html><page><table>");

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
            buffer.append(quote.getUnderlying().toString());
            buffer.append("</td>");

            // Unlike buildLinksHtml, Last and Time hold current values from the quote, not
            // formulas.
            buffer.append("<td>");
            buffer.append(quote.getText("ls"));
            buffer.append("</td>");

            buffer.append("<td>");
            buffer.append(quote.getFormattedTimestamp("lsts"));
            buffer.append("</td>");

            buffer.append("</tr>");
            buffer.append("</TBODY>");

            buffer.append("<tr/>");
            buffer.append("<tr/>");

            // Same column selection as buildText, so the text and HTML copies hold the same
            // columns in the same order.
            int[] columns = new int[model.getColumnCount()];
            for(int i = 0; i < columns.length; i++) { columns[i] = -1; }

            int inCount = 0;
            for(int i = 0; i < model.getColumnCount(); i++)
            {
                final String header = model.getColumnName(i);
                if(header == "bidOrders" ||                                                 // Skip these columns
                   header == "askOrders" ||
                   header == "miniChart")
                {
                    columns[i] = -1;
                }
                else
                {
                    columns[i] = i; inCount++;
                }
            }

            if(inCount != columns.length)
            {
                int[] revisedColumns = new int[inCount];
                int index = 0;
                for(int i = 0; i < columns.length; i++)
                {
                    if(columns[i] != -1) { revisedColumns[index++] = columns[i]; }
                }

                columns = revisedColumns;
            }

            buffer.append("<THEAD>");
            buffer.append("<tr>");
            // Header cells use the provider's titles, with the same grey background as the quote
            // block headers.
            for(int j=0; j < columns.length; j++)
            {
                final String header = model.getColumnName(columns[j]);
                buffer.append("<th bgcolor=\"#C0C0C0\">");
                buffer.append(formatter.getTitle(header));
                buffer.append("</th>");
            }
            buffer.append("</tr>");
            buffer.append("</THEAD>");

            buffer.append("<TBODY>");
            for(int i = 0; i < model.getRowCount(); i++)
            {
                buffer.append("<tr>");
                for(int j=0; j < columns.length; j++)
                {
                    buffer.append("<td>");
                    final Object value = model.getValueAt(i, columns[j]);
                    // Null cells become empty td elements, so every row has one cell per kept
                    // column.
                    if(value != null) { buffer.append(value); }
                    buffer.append("</td>");
                }
                buffer.append("</tr>");
            }
            buffer.append("</TBODY>");

            buffer.append("</table></page></html>");
        }catch(Throwable t) { ErrorReporter.report(t, getClass(), "create html clipboard content"); }

        return buffer.toString();
    }

    @Override
    public DataFlavor[] getTransferDataFlavors()
    {
        // A new array on each call, listing string, plain text and HTML in that order.
        final DataFlavor[] flavors = new DataFlavor[] {
            stringFlavor, textFlavor, htmlFlavor
        };

        return flavors;
    }

    @Override
    public boolean isDataFlavorSupported(final DataFlavor flavor) {
        // DataFlavor.equals compares by value, so an equal flavour built elsewhere also matches.
        return
            flavor.equals(stringFlavor) ||
            flavor.equals(textFlavor) ||
            flavor.equals(htmlFlavor);
    }

    /**
     * The strings are returned as built. The text/plain flavor gets a new stream over the same
     * text on each call.
     */
    @Override
    public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException
    {
        if(flavor.equals(stringFlavor)) {
            return textContent;
        } else if(flavor.equals(textFlavor)) {
            // Encodes with the charset named in the flavour's own charset parameter, so the bytes
            // match what the flavour declares.
            return new ByteArrayInputStream(textContent.getBytes(Charset.forName(textFlavor.getParameter("charset"))));
        } else if(flavor.equals(htmlFlavor)) {
            return htmlContent;
        }
        // Any other flavour is rejected, as the Transferable contract requires.
        throw new UnsupportedFlavorException(flavor);
    }

    @Override
    public void lostOwnership(final Clipboard clipboard, final Transferable content)
    {
        // Clears only when the content being replaced is this object; afterwards, string and HTML
        // requests return null.
        if(content == this)
        {
            textContent = null;
            htmlContent = null;
        }
    }
}
