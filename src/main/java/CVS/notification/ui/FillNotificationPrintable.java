package CVS.notification.ui;

import CVS.LifecycleObject;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry2.OrderList;
import CVS.print.PageRenderer;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Prints a set of notifications as wrapped text lines. countPages must run before paintPage,
 * because it builds the lines and measures the line height that paintPage uses.
 */
public class FillNotificationPrintable extends LifecycleObject implements PageRenderer {

   //---------------------------------------------------------------------------
   //  Attibutes
   //---------------------------------------------------------------------------
   private int lineHeight;
   private int linesPerPage;
   private int firstPageLines;

   private Vector lines;
   OrderList notifications;

   //-- Default font to use
   Font font;


   //---------------------------------------------------------------------------
   //  Constructor
   //---------------------------------------------------------------------------

   public FillNotificationPrintable(OrderList notifications) {
      // Keeps its own OrderList, and release() releases that list in turn.
      this.notifications = new OrderList(notifications);
      lines = new Vector();

      font = OrderEntrySettings.getInstance().getFont();
   }


   @Override
   public int countPages(Graphics g, int x, int y) {
      try {
         FontMetrics fm = g.getFontMetrics(font);


         //-- Determine line height
         lineHeight = fm.getHeight();

         //-- Determine lines per page
         int lpp = Math.max(1, y / lineHeight);
         // y is the page height. Rounding down drops a partly fitting line: y=700
         // with lineHeight=15 gives 46.67, so 46 lines. The first page holds the same number of
         // lines as every other page.
         linesPerPage = firstPageLines = lpp;

         // Cleared first so that a repeated countPages call does not append the same lines twice.
         lines.clear();

         // The separator is stored as its own entry. paintPage strips its control characters, so
         // it prints as a blank line.
         String eom = System.lineSeparator();
         int numNotifications = notifications.size();

         for (int i = 0; i < numNotifications; i++) {
            wrapLines(formatAccountName(notifications.get(i).
                                        getMessage()),
                      fm, x);

            //Print only seaparators between the notifications
            //Skip the very last one
            if (i < (numNotifications - 1)) {
               lines.addElement(eom);
            }

         }

         // For example, 95 lines at 46 per page gives 2.07, which rounds up to 3 pages. With no
         // lines the result is 0 pages.
         double numPages = ((double) lines.size()) / linesPerPage;
         int res = (int) numPages;
         if ((numPages - (int) (numPages)) > 0) { //-- Round the number up
            res++;
         }

         return res;
      }
      catch (Throwable th) {
         // On any failure the page count becomes 0, so nothing is printed.
         ErrorReporter.report(th, getClass(),
                              "FillNotificationPrintable - getNumberOfPages");
      }
      return 0;
   }


   //---------------------------------------------------------------------------
   //  Utility methods
   //---------------------------------------------------------------------------


   private void wrapLines(String value, FontMetrics fm, int x) {
      // Each word keeps a trailing space, and that space counts toward the line width. A line is
      // broken before the word that would make it reach x.
      try {

         String eol = System.lineSeparator();

         // StringTokenizer treats every character of the separator as a delimiter and never
         // returns empty tokens, so blank lines inside a message are dropped.
         StringTokenizer st = new StringTokenizer(value, eol, false);
         while (st.hasMoreTokens()) {
            String s = st.nextToken().trim();
            StringTokenizer st2 = new StringTokenizer(s, " ", false);
            String buffer = "";
            int lineWidth = 0;
            while (st2.hasMoreTokens()) {
               String t = st2.nextToken() + " ";
               int strWidth = fm.stringWidth(t);
               if ((lineWidth + strWidth) >= x) {
                  lines.addElement(buffer);
                  buffer = t;
                  lineWidth = strWidth;
               }
               else {
                  buffer += t;
                  lineWidth = lineWidth + strWidth;
               }
            }
            //-- Add the remaining buffer value
            lines.addElement(buffer);
         }
      }
      catch (Throwable th) {
         ErrorReporter.report(th, getClass(),
                              "FillNotificationPrintable - generateTextLinesforFillMsg");
      }

   }

   /**
    * Replaces only the first "\nAccount name: ", so the account name joins the preceding text on
    * one line. message must not be null.
    */
   private String formatAccountName(String message) {

      String firstDelimiter = "\nAccount name: ";
      String secondDelimiter = " - ";
      if (message.indexOf(firstDelimiter) == -1) {
         return message;
      }
      else {
         return message.replaceFirst(firstDelimiter, secondDelimiter);
      }
   }

   //---------------------------------------------------------------------------
   //  Interface implementation
   //---------------------------------------------------------------------------

   @Override
   public void paintPage(Graphics g, int x, int y, int pageIndex) {
      try {
         Graphics2D g2 = (Graphics2D) g;
         g2.setFont(font);

         g2.setColor(Color.BLACK);

         int linesToPrint = linesPerPage;
         int startIndex = 0; //-- Index of the first line to print

         //-- First page ?
         if (pageIndex == 0) {
            linesToPrint = firstPageLines;
         }
         else {
            // Page n>0 starts at (n-1)*linesPerPage + firstPageLines. At 46 lines per page, page 2
            // starts at line 92.
            startIndex += ( (pageIndex - 1) * linesPerPage + firstPageLines);
         }

         //-- Now print the lines
         int i = startIndex;
         for (int lineOnPage = 0; (i < lines.size() && lineOnPage < linesToPrint);
              lineOnPage++, i++) {

            String line = (String) lines.elementAt(i);
            for (int j = 0; j < line.length(); j++) {
               char c = line.charAt(j);
               if (Character.isISOControl(c)) {
                  // replaceAll removes every occurrence of this character at once, not just this
                  // one.
                  line = line.replaceAll("" + c, "");
                  //-- Re-check the character that moved into this position
                  j--;
               }
            }
            // Baselines sit at multiples of lineHeight, so the first line's ascent stays on the
            // page. x is always 0.
            g2.drawString(line, 0, (lineOnPage + 1) * lineHeight);

         }
      }
      catch (Throwable th) {
         ErrorReporter.report(th, getClass(),
                              "FillNotificationPrintable - paintPage");
      }
   }


   @Override
   public void release() {
      // Calling release more than once does nothing after the first call.
      if (isReleased2()) {
         return;
      }
      notifications.release();
      super.release();
   }
}
