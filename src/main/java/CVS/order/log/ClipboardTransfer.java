/*
 * Builds a clipboard payload for a grid table selection, as tab-separated plain text and as HTML,
 * and hands it to the AWT data transfer machinery. Each constructor renders both strings at once.
 * First comes a header block, for either a trading tab (tab 0 is labelled paper trading, any other
 * value live trading) or a named session with its show-live and show-paper settings. Then comes
 * the table body from the shared plainTableText or htmlTableText. Model column 0 is never copied.
 * getTransferData serves the stored strings, and lostOwnership drops them once this object is
 * replaced on the clipboard.
 */
package CVS.order.log;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.Objects;
import CVS.AppContext;

/**
 * Clipboard transferable
 */
class ClipboardTransfer implements ClipboardOwner, Transferable {
    /**
     * Both constructors set the three flavors identically; getTransferDataFlavors lists them in
     * declaration order: string, plain unicode text, HTML.
     */
    private DataFlavor stringFlavor;
    private DataFlavor plainTextFlavor;
    private DataFlavor htmlFlavor;

    /**
     * Computed once in the constructor and set to null by lostOwnership when the clipboard moves
     * on to other contents.
     */
    private String plainContent;
    private String htmlContent;

    /**
     * Must be non-null; only the session variants read it, for the showLive and showPaper values.
     */
    final TabSettings settings;

    /**
     * Tab variant: the header names the tab and the filter, and rows and columns select what to
     * copy from the model.
     */
    ClipboardTransfer(TabSettings settings, int tab, String filter, GridTableModel model, int[] rows, int[] columns) {
        this.settings = Objects.requireNonNull(settings);

        stringFlavor = DataFlavor.stringFlavor;
        plainTextFlavor = DataFlavor.getTextPlainUnicodeFlavor();
        // The class=java.lang.String parameter makes this an HTML flavor whose data is a String,
        // so getTransferData can return htmlContent directly.
        htmlFlavor = new DataFlavor("text/html;class=java.lang.String", "HTML");

        // Each builder catches its own failures, so a rendering error leaves partial or empty
        // content rather than aborting construction.
        this.htmlContent = htmlForTab(tab, filter, model, rows, columns);
        this.plainContent = plainTextForTab(tab, filter, model, rows, columns);
    }

    /**
     * Session variant: same as the tab constructor, but the header names the session and shows the
     * live and paper visibility settings.
     */
    ClipboardTransfer(TabSettings settings, String sessionName, String filter, GridTableModel model, int[] rows, int[] columns) {
        this.settings = Objects.requireNonNull(settings);

        stringFlavor = DataFlavor.stringFlavor;
        plainTextFlavor = DataFlavor.getTextPlainUnicodeFlavor();
        htmlFlavor = new DataFlavor("text/html;class=java.lang.String", "HTML");

        this.htmlContent = htmlForSession(sessionName, filter, model, rows, columns);
        this.plainContent = plainTextForSession(sessionName, filter, model, rows, columns);
    }

    /**
     * Produces "Selected tab\tFilter", a value line such as "Live Trading\tES" for tab 1 and
     * filter ES, a blank line, then the table text.
     */
    private String plainTextForTab(int tab, String filter, GridTableModel model, int[] rows, int[] columns) {
        StringBuffer content = new StringBuffer();
        try {
            content.append("Selected tab").append('\t').append("Filter").append('\n');
            if (tab == 0) {
                content.append("Paper Trading");
            } else {
                content.append("Live Trading");
            }
            content.append('\t').append(filter).append('\n');
            content.append('\n');
            content.append(plainTableText(model, rows, columns));
        } catch (Throwable e) {
            // Whatever was appended before the failure is still returned.
            AppContext.ErrorReporter.report(e, getClass(), "create text clipboard content");
        }
        return content.toString();
    }

    /**
     * Produces a tab-separated session line, two "name = value" lines for the visibility settings,
     * the filter line, a blank line, then the table.
     */
    private String plainTextForSession(String sessionName, String filter, GridTableModel model, int[] rows, int[] columns) {
        StringBuffer content = new StringBuffer();
        try {
            content.append("Selected session").append('\t').append(sessionName).append('\n');
            content.append("Show Live Trading").append(" = ").append(settings.showLive).append('\n');
            content.append("Show Paper Trading").append(" = ").append(settings.showPaper).append('\n');
            content.append("Filter").append('\t').append(filter).append('\n');
            content.append('\n');
            content.append(plainTableText(model, rows, columns));
        } catch (Throwable e) {
            AppContext.ErrorReporter.report(e, getClass(), "create text clipboard content");
        }
        return content.toString();
    }

    /**
     * With no selection (rows or columns null or empty) every model row and every column from 1
     * upward is copied. Otherwise only the listed row and column indices are copied, passed
     * straight to the model, and any column index 0 is skipped. Lines end with '\n' and cells are
     * joined by tabs, with the header line first.
     */
    private String plainTableText(GridTableModel model, int[] rows, int[] columns) {
        StringBuffer content = new StringBuffer();
        if (columns == null || 0 == columns.length || rows == null || 0 == rows.length) {
            StringBuilder sb = new StringBuilder();
            // Starting at 1 leaves model column 0 out of every copy.
            for (int i = 1; i < model.getColumnCount(); i++) {
                if(sb.length() > 0)
                    sb.append('\t');
                sb.append(model.getColumnName(i));
            }
            sb.append('\n');
            content.append(sb);
            for (int i = 0; i < model.getRowCount(); i++) {
                for (int j = 1; j < model.getColumnCount(); j++) {
                    // Column 1 is the first copied cell, so only later cells need a leading tab.
                    if (j > 1) {
                        content.append('\t');
                    }
                    Object value = model.getValueAt(i, j);
                    // A null cell becomes an empty field, so the tabs still keep later cells in
                    // their columns.
                    if (value != null) {
                        content.append(value);
                    }
                }

                content.append('\n');
            }
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < columns.length; i++) {
                // Column 0 is filtered here and again in the row loop, so the header and the data
                // lines list the same columns.
                if (columns[i] != 0) {
                    if (sb.length() > 0) {
                        sb.append('\t');
                    }
                    sb.append(model.getColumnName(columns[i]));
                }
            }
            sb.append('\n');
            content.append(sb);
            for (int i = 0; i < rows.length; i++) {
                StringBuilder sbc = new StringBuilder();
                for (int j = 0; j < columns.length; j++) {
                    if (columns[j] != 0) {
                        // The separator depends on whether the line already holds text, which is
                        // why an empty first cell gets a placeholder below.
                        if (sbc.length() > 0) {
                            sbc.append('\t');
                        }
                        Object value = model.getValueAt(rows[i], columns[j]);

                        if (value != null) {
                            sbc.append(value);
                        }
                        // With columns {2,3} and a null value in column 2, the line would still be
                        // empty when column 3 is reached, so no tab would precede it and its value
                        // would slide into the first column. The single space keeps the line as "
                        // \tX".
                        if (sbc.length() == 0) {
                            sbc.append(" ");
                        }
                    }

                }
                content.append(sbc);
                content.append('\n');
            }
        }

        return content.toString();
    }

    /**
     * Wraps everything in one table: a grey header row for "Selected tab" and "Filter", a body row
     * with their values, then the grid rows from htmlTableText.
     */
    private String htmlForTab(int tab, String filter, GridTableModel model, int[] rows, int[] columns) {
        StringBuffer content = new StringBuffer();
        try {
            content.append("<html><page><table>");
            content.append("<THEAD>");
            content.append("<tr>");
            content.append("<th bgcolor=\"#C0C0C0\">");
            content.append("Selected tab");
            content.append("</th>");

            content.append("<th bgcolor=\"#C0C0C0\">");
            content.append("Filter");
            content.append("</th>");
            content.append("</tr>");
            content.append("</THEAD>");

            content.append("<TBODY>");
            content.append("<tr>");
            content.append("<td>");
            if (tab == 0) {
                content.append("Paper Trading");
            } else {
                content.append("Live Trading");
            }
            content.append("</td>");
            content.append("<td>");
            content.append(filter);
            content.append("</td>");
            content.append("</tr>");
            content.append("</TBODY>");
            // An empty row separates the tab description from the copied grid inside the same
            // table.
            content.append("<tr/>");
            content.append(htmlTableText(model, rows, columns));
            content.append("</table></page></html>");
        } catch (Throwable e) {
            AppContext.ErrorReporter.report(e, getClass(), "create html clipboard content");
        }
        return content.toString();
    }

    /**
     * Same layout as htmlForTab, with four header cells: session name, live setting, paper setting
     * and filter.
     */
    private String htmlForSession(String sessionName, String filter, GridTableModel model, int[] rows, int[] columns) {
        StringBuffer content = new StringBuffer();
        try {
            content.append("<html><page><table>");
            content.append("<THEAD>");
            content.append("<tr>");
            content.append("<th bgcolor=\"#C0C0C0\">");
            content.append("Selected session");
            content.append("</th>");

            content.append("<th bgcolor=\"#C0C0C0\">");
            content.append("Show Live Trading");
            content.append("</th>");

            content.append("<th bgcolor=\"#C0C0C0\">");
            content.append("Show Paper Trading");
            content.append("</th>");

            content.append("<th bgcolor=\"#C0C0C0\">");
            content.append("Filter");
            content.append("</th>");
            content.append("</tr>");
            content.append("</THEAD>");

            content.append("<TBODY>");
            content.append("<tr>");
            content.append("<td>");
            content.append(sessionName);
            content.append("</td>");
            content.append("<td>");
            content.append(settings.showLive);
            content.append("</td>");
            content.append("<td>");
            content.append(settings.showPaper);
            content.append("</td>");
            content.append("<td>");
            content.append(filter);
            content.append("</td>");
            content.append("</tr>");
            content.append("</TBODY>");
            content.append("<tr/>");
            content.append(htmlTableText(model, rows, columns));
            content.append("</table></page></html>");
        } catch (Throwable e) {
            AppContext.ErrorReporter.report(e, getClass(), "create html clipboard content");
        }
        return content.toString();
    }

    /**
     * Mirrors plainTableText's two selection modes and its skipping of column 0, but emits th
     * header cells and td data cells. Empty cells need no placeholder because each value sits
     * inside its own td tags.
     */
    private String htmlTableText(GridTableModel model, int[] rows, int[] columns) {
        StringBuffer content = new StringBuffer();
        if (columns == null || 0 == columns.length || rows == null || 0 == rows.length) {
            StringBuilder sb = new StringBuilder();
            sb.append("<THEAD>");
            sb.append("<tr>");
            // Starts at 1, matching the plain text copy, so model column 0 is omitted.
            for (int i = 1; i < model.getColumnCount(); i++) {
                String columnName = model.getColumnName(i);
                sb.append("<th bgcolor=\"#C0C0C0\">");
                sb.append(columnName);
                sb.append("</th>");
            }
            sb.append("</tr>");
            sb.append("</THEAD>");
            content.append(sb);
            content.append("<TBODY>");
            for (int i = 0; i < model.getRowCount(); i++) {
                content.append("<tr>");

                for (int j = 1; j < model.getColumnCount(); j++) {
                    content.append("<td>");

                    Object value = model.getValueAt(i, j);
                    if (value != null) {
                        content.append(value);
                    }
                    content.append("</td>");
                }
                content.append("</tr>");

            }
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("<THEAD>");
            sb.append("<tr>");
            for (int i = 0; i < columns.length; i++) {
                // Skips index 0 for the header, as the row loop below does for cells, keeping
                // header and data columns aligned.
                if (columns[i] != 0) {
                    String columnName = model.getColumnName(columns[i]);
                    sb.append("<th bgcolor=\"#C0C0C0\">");
                    sb.append(columnName);
                    sb.append("</th>");
                }
            }
            sb.append("</tr>");
            sb.append("</THEAD>");
            content.append(sb);
            content.append("<TBODY>");
            for (int i = 0; i < rows.length; i++) {
                StringBuilder sbc = new StringBuilder();
                sbc.append("<tr>");
                for (int j = 0; j < columns.length; j++) {
                    if (columns[j] != 0) {
                        sbc.append("<td>");
                        Object value = model.getValueAt(rows[i], columns[j]);

                        if (value != null) {
                            sbc.append(value);
                        }
                        sbc.append("</td>");
                    }
                }
                sbc.append("</tr>");
                content.append(sbc);
            }
        }
        // Closes the TBODY that each branch opened after its header.
        content.append("</TBODY>");
        return content.toString();
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        // A new array is returned on each call, so callers cannot change the stored flavor order.
        return new DataFlavor[]{stringFlavor, plainTextFlavor, htmlFlavor};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // Accepts exactly the three flavors that getTransferDataFlavors advertises.
        return flavor.equals(stringFlavor) || flavor.equals(plainTextFlavor) || flavor.equals(htmlFlavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        // The plain Java string flavor gets the tab-separated text itself.
        if (flavor.equals(stringFlavor)) {
            return plainContent;
        }
        // The unicode plain text flavor carries a charset parameter, and the bytes are encoded in
        // that charset, so a reader decodes them with the charset named in the flavor it asked
        // for.
        if (flavor.equals(plainTextFlavor)) {
            // A new stream is created per request, so every caller reads from the start.
            return new ByteArrayInputStream(plainContent.getBytes(Charset.forName(plainTextFlavor.getParameter("charset"))));
        }
        // The HTML flavor was declared with a String class, so the markup is returned as is.
        if (flavor.equals(htmlFlavor)) {
            return htmlContent;
        }
        // Any other flavor is rejected, as the Transferable contract requires.
        throw new UnsupportedFlavorException(flavor);
    }

    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
        // The identity check limits the cleanup to the case where this very object was the one
        // replaced.
        if (contents == this) {
            plainContent = null;
            htmlContent = null;
        }
    }
}
