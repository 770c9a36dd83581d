/*
 * Turns an OrderList of notifications into clipboard content. The constructor builds an HTML table
 * with timestamp and message columns, taking each message from MessageHtmlFormatter. It also
 * builds a plain text listing from getMessage, and both skip null entries and empty messages.
 * getTransferData hands out the stored text for the String and Unicode flavors and the HTML for
 * the HTML flavor. When other content replaces this on the clipboard, lostOwnership drops both
 * strings.
 */
package CVS.notification.ui;

import CVS.orderentry2.MessageHtmlFormatter;
import CVS.orderentry2.OrderList;
import CVS.orderentry2.PositionWrapper;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.i18n.Messages;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Clipboard content for fill messages in three flavors: plain String, Unicode InputStream, and HTML
 * String. Both texts are built once in the constructor.
 */
class FillMessageTransferable implements ClipboardOwner, Transferable {


   private DataFlavor stringFlavor;
   private DataFlavor unicodeFlavor;
   private DataFlavor htmlFlavor;

   /**
    * Either string is null if building it threw, and both are null after ownership is lost.
    */
   private String textData;
   private String htmlData;


   FillMessageTransferable(FillMessageClipboard owner,
                           OrderList notifications) {
      Objects.requireNonNull(owner);

      stringFlavor = DataFlavor.stringFlavor;
      unicodeFlavor = DataFlavor.getTextPlainUnicodeFlavor();
      // The representation class is String, so this flavor returns the HTML as a String.
      htmlFlavor = new DataFlavor("text/html;class=java.lang.String", "HTML");

      htmlData = createHtmlData(notifications);
      textData = createTextData(notifications);
   }


   private String createHtmlData(OrderList notifications) {
      // The builder is borrowed from a pool and recycled after the try on success or failure, so
      // no reference to it may escape.
      StringBuilder sb = StringBuilderPool.borrow();

      String data = null;

      // The header cells, Timestamp then Message, are localized through Messages.
      ArrayList<String> headers = new ArrayList<String>(2);
      headers.add(Messages.getMessage("TableHeaders", "Timestamp"));
      headers.add(Messages.getMessage("General", "Message"));

      try {
         sb.append("<html><page><table>");

         sb.append("<THEAD>");

         sb.append("<tr>");

         for (String value : headers) {
            sb.append("<th bgcolor=\"#C0C0C0\">");
            sb.append(value);
            sb.append("</th>");
         }

         sb.append("</tr>");
         sb.append("</THEAD>");

         sb.append("<TBODY>");
         // Entries with a null wrapper or an empty formatted message are skipped, so the table can
         // have fewer rows than the list has entries.
         for (int i = 0; i < notifications.size(); i++) {
            PositionWrapper pw = notifications.get(i);
            if (pw == null) {
               continue;
            }
            String msg = MessageHtmlFormatter.format(pw);
            if (msg == null || msg.length() == 0) {
               continue;
            }
            // Breaks are flattened so each message stays on one cell line; "Filled 100<br/>at
            // 10.5" becomes "Filled 100 at 10.5".
            msg = msg.replaceAll("<br/>", " ");
            sb.append("<tr>");
            sb.append("<td>");
            long timestamp = pw.getTimestamp();
            DateTime time = new DateTime(timestamp);
            sb.append(time.toString());
            sb.append("</td>");
            sb.append("<td>");
            sb.append(msg);
            sb.append("</td>");
            sb.append("</tr>");
         }
         sb.append("</TBODY>");

         sb.append("</table></page></html>");

         data = sb.toString();
      }
      catch (Throwable th) {
         // The failure is reported and data stays null, so the HTML flavor then yields null.
         ErrorReporter.report(th, getClass(),
                              "FillMessageClipboard.DataSelection.createHTMLData()");

      }

      StringBuilderPool.recycle(sb);

      return data;
   }


   private String createTextData(OrderList notifications) {
      StringBuilder sb = StringBuilderPool.borrow();

      String data = null;

      // The header is looked up once and repeated before each entry.
      String timestampHeader = Messages.getMessage("TableHeaders",
         "Timestamp");

      try {
         for (int i = 0; i < notifications.size(); i++) {
            PositionWrapper pw = notifications.get(i);
            if (pw == null) {
               continue;
            }
            String msg = pw.getMessage();
            if (msg == null || msg.length() == 0) {
               continue;
            }
            msg = msg.replaceAll("<br/>", " ");
            // Each entry becomes "Timestamp: <time>", then the message, then an empty line, with
            // messages taken from getMessage rather than the HTML formatter.
            sb.append(timestampHeader).append(": ");
            long timestamp = pw.getTimestamp();
            DateTime time = new DateTime(timestamp);
            sb.append(time.toString());
            sb.append("\n");
            sb.append(msg);
            sb.append("\n");
            sb.append("\n");
         }

         data = sb.toString();
      }
      catch (Throwable th) {
         ErrorReporter.report(th, getClass(),
                              "FillMessageClipboard.DataSelection.createTextData()");

      }

      StringBuilderPool.recycle(sb);

      return data;
   }

   /* (non-Javadoc)
    * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
    */
   @Override
   public DataFlavor[] getTransferDataFlavors() {
      // A new array is returned on each call, ordered plain String, Unicode stream, then HTML.
      return new DataFlavor[] {
         stringFlavor, unicodeFlavor, htmlFlavor};
   }

   /* (non-Javadoc)
    * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
    */
   @Override
   public boolean isDataFlavorSupported(DataFlavor flavor) {
      // DataFlavor equality compares MIME type and representation class, so only these three
      // flavors match.
      return flavor.equals(stringFlavor) || flavor.equals(unicodeFlavor) ||
         flavor.equals(htmlFlavor);
   }

   /* (non-Javadoc)
    * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
    */
   @Override
   public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
      if (flavor.equals(stringFlavor)) {
         return textData;
      }
      if (flavor.equals(unicodeFlavor)) {
         // The Unicode plain-text flavor is read through an InputStream in the flavor's charset, so
         // each request gets a new stream.
         return new ByteArrayInputStream(textData.getBytes(Charset.forName(unicodeFlavor.getParameter("charset"))));
      }
      if (flavor.equals(htmlFlavor)) {
         return htmlData;
      }

      throw new UnsupportedFlavorException(flavor);

   }

   /* (non-Javadoc)
    * @see java.awt.datatransfer.ClipboardOwner#lostOwnership(java.awt.datatransfer.Clipboard, java.awt.datatransfer.Transferable)
    */
   @Override
   public void lostOwnership(Clipboard owner, Transferable data) {
      // Data is cleared only when the content that lost ownership is this object.
      if (data == this) {
         //-- Now free memory that we own
         textData = null;
         htmlData = null;
      }
   }

}
