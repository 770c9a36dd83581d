/*
 * Packages one account's values for the system clipboard as a plain string, a plain text byte
 * stream and an HTML table. Both texts are built once in the constructor from the account
 * manager's data provider for the current trading mode, so the clipboard holds a snapshot taken at
 * copy time. For each feed source the provider supports, the fields shown are the keys of that
 * feed's nested table in options. When another owner takes the clipboard, lostOwnership drops both
 * texts.
 */
package CVS.account.ui;

import CVS.OperatingSystem;
import CVS.Provisioning;
import CVS.util.ErrorReporter;
import CVS.excel.ExcelLinker;
import CVS.orderentry2.AccountDataProvider;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.order.AccountField;
import CVS.order.FeedSource;
import CVS.order.text.codec.BuySellCodec;
import CVS.contract.Money;
import CVS.collections.NullSafeHashtable;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;

/**
 * Generates program representations of copied account info.
 */
class AccountTransferable implements ClipboardOwner, Transferable {
    private DataFlavor stringFlavor, plainTextFlavor, htmlFlavor;

    private String plainText, htmlText;

    AccountTransferable(ClipboardCopyAction action,
                        OrderEntryAPI accountManager,
                        AccountDescription account,
                        boolean showValues,
                        NullSafeHashtable options) {
        stringFlavor = DataFlavor.stringFlavor;
        plainTextFlavor = DataFlavor.getTextPlainUnicodeFlavor();
        // HTML is offered as a String-class flavor, so getTransferData can hand back htmlText
        // directly.
        htmlFlavor = new DataFlavor("text/html;class=java.lang.String", "HTML");

        htmlText = buildHtml(accountManager, account, showValues, options);
        plainText = buildPlainText(accountManager, account, showValues, options);
    }

    private String buildPlainText(OrderEntryAPI accountManager, AccountDescription account, boolean showValues,
                                  NullSafeHashtable options) {
        // Writes a heading line, the account, and a blank line, then one tab-separated name and
        // value line per selected field, using N/A where the account or a value is missing. A
        // field whose value is $0.00 becomes its name, a tab, $0.00 and a newline.
        StringBuffer text = new StringBuffer();
        try {
            text.append("Account");
            text.append('\n');
            text.append(account != null ? account.toString() : "N/A");
            text.append('\n');
            text.append('\n');

            AccountDataProvider provider = accountManager.getAccountSettings(account, OrderEntryController.getInstance().getTradingMode());
            FeedSource[] feeds = FeedSource.values();
            for (int i = 0; i < feeds.length; i++) {
                FeedSource feed = feeds[i];
                if (provider != null && provider.supports(feed)) {
                    // Only the keys of the nested table are used; a feed with no entry in options
                    // adds nothing.
                    NullSafeHashtable ht = (NullSafeHashtable) options.get(feed);
                    if (ht != null) {
                        Enumeration keys = ht.keys();
                        while (keys.hasMoreElements()) {
                            AccountField field = (AccountField) keys.nextElement();
                            Money val = provider.getValue(feed, field, showValues);

                            text.append(field);
                            text.append('\t');
                            text.append(val != null ? val.toString() : "N/A");
                            text.append("\n");
                        }
                    }
                }
            }
        } catch (Throwable th) {
            // Failures are reported, and whatever was appended before them is still returned.
            ErrorReporter.report(th, getClass(), "create text clipboard content");
        }
        return text.toString();
    }

    private String buildHtml(OrderEntryAPI accountManager, AccountDescription account, boolean showValues,
                             NullSafeHashtable options) {
        boolean windows = OperatingSystem.detect().equals(OperatingSystem.WINDOWS);
        // Formulas replace values only on Windows and only when the provisioning feature flag is
        // granted.
        boolean excelFormulas = windows && Provisioning.getInstance().hasFeature(4611686018427387906L);

        StringBuffer text = new StringBuffer();
        try {
            // The table has a header row reading Account, a body holding the account, an empty row
            // as a spacer, then a second body with one name and value row per selected field.
            text.append("<html><page><table>");

            text.append("<THEAD>");

            // Name cell.
            text.append("<tr>");

            text.append("<th bgcolor=\"#C0C0C0\">");
            text.append("Account");
            text.append("</th>");

            text.append("</tr>");

            text.append("</THEAD>");

            text.append("<TBODY>");

            // account number cell
            text.append("<tr>");

            text.append("<td>");
            text.append(account != null ? account.toString() : "N/A");
            text.append("</td>");

            text.append("</tr>");

            text.append("</TBODY>");
            text.append("<tr/>");

            text.append("<TBODY>");

            AccountDataProvider provider = accountManager.getAccountSettings(account, OrderEntryController.getInstance().getTradingMode());
            FeedSource[] feeds = FeedSource.values();
            for (int i = 0; i < feeds.length; i++) {
                FeedSource feed = feeds[i];
                if (provider != null && provider.supports(feed)) {
                    NullSafeHashtable ht = (NullSafeHashtable) options.get(feed);
                    if (ht != null) {
                        Enumeration keys = ht.keys();
                        while (keys.hasMoreElements()) {
                            AccountField field = (AccountField) keys.nextElement();
                            Money val = provider.getValue(feed, field, showValues);

                            // account information row
                            text.append("<tr>");

                            // param name (column 1)
                            text.append("<td>");
                            text.append(field);
                            text.append("</td>");

                            // param value (column 2)
                            text.append("<td>");

                            if (excelFormulas) {
                                // In formula mode the cell holds a formula that ExcelLinker builds
                                // from the account id and the codec-encoded field instead of the
                                // current value, so showValues has no effect on it.
                                String accountField = BuySellCodec.encode(field);

                                text.append(ExcelLinker.buildRangeFormula(account.getId(), accountField));
                            } else {
                                text.append(val != null ? val.toString() : "N/A");
                            }

                            text.append("</td>");

                            text.append("</tr>");
                        }
                    }
                }
            }

            text.append("</TBODY>");

            text.append("</table></page></html>");
        } catch (Throwable th) {
            ErrorReporter.report(th, getClass(), "create html clipboard content");
        }
        return text.toString();
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        // A new array is made on each call, so callers cannot change the stored flavors through
        // it.
        DataFlavor[] flavors = {stringFlavor, plainTextFlavor, htmlFlavor};
        return flavors;
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return flavor.equals(stringFlavor) || flavor.equals(plainTextFlavor) || flavor.equals(htmlFlavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (flavor.equals(stringFlavor)) {
            return plainText;
        }
        if (flavor.equals(plainTextFlavor)) {
            // A new stream is made for each request, so every paste reads from the start.
            return new ByteArrayInputStream(plainText.getBytes(Charset.forName(plainTextFlavor.getParameter("charset"))));
        }
        if (flavor.equals(htmlFlavor)) {
            return htmlText;
        }
        throw new UnsupportedFlavorException(flavor);
    }

    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
        // Clears the texts only when the displaced contents are this object, which frees them once
        // a newer copy takes the clipboard.
        if (contents == this) {
            plainText = null;
            htmlText = null;
        }
    }

}
