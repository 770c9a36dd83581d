/*
 * Writes a text debug report of the order-entry state to the order-entry log. dumpOrderEntryFrames
 * is the entry point. It dumps each foreground orders frame's toolbar model, then the cache of
 * positions and orders, then the contingencies section. ReportSection objects write into a
 * StringBuffer that is then logged as one block. The static helpers (banner, heading, repeat,
 * padOrTruncate) give the sections a shared layout.
 */
package CVS.orderentry.dump;

import CVS.FeatureGate;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contentpanes.CVSModulesFactory;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.contentpanes.positions.monitor.OrdersPositionsFrame;
import CVS.order.columns.OrderSnapshot;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.order.text.OeLogger;
import CVS.r.order.MessageView;
import CVS.order.OrderStatus;
import CVS.order.TradingMode;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ColorRole;

import java.util.Iterator;

public final class CacheDump
{
   /**
    * Prebuilt runs of 120 characters that repeat copies from, so it does not append one character
    * at a time.
    */
   private static final char[]  spaces = new char[120]; 
   private static final char[]  stars = new char[120]; 
   private static final char[]  dashes = new char[120]; 

   public static final String lineSeparator()
   {
      return System.getProperty("line.separator");
   }
   
   /**
    * All three arrays have the same length, so one loop over stars fills every one of them.
    */
   static
   {
      for (int i = 0 ; i < stars.length ; i++)
      {
         spaces[i] = ' ';
         stars[i] = '*';
         dashes[i] = '-';
      }
   }
   
   public static final void printText(String text)
   {
      OeLogger.logger.logLine(text, false);
   }
   
   /**
    * The section writes into a new buffer, and the whole text is logged with a single printText
    * call.
    */
   public static final void dumpReport(ReportSection section)
   {
      StringBuffer buffer = new StringBuffer();
      section.appendTo(buffer);
      printText(buffer.toString());
   }
   
   public static void dumpOrderEntryFrames()
   {
     try
      {
       ObjectListView frames = CVSModulesFactory.getInstance().getWorkspaceInfo();  
 
       // Dump order model slot for each order entry panel.
       for (int i = 0; i < frames.size(); i++)
       {
          AbstractContentPane frame = (AbstractContentPane) frames.get(i);
          // Only OrdersPositionsFrame panes with the FORE ground are dumped, and only if they have
          // a toolbar model.
          if (frame instanceof OrdersPositionsFrame && frame.getGround() == ColorRole.FORE)
          {
             OrdersPositionsFrame ordersFrame =  (OrdersPositionsFrame) frame;
             OrderSnapshot toolbarModel = ordersFrame.getToolbarModel();
             if (toolbarModel != null)
               dumpReport(toolbarModel);
          }
       }

       // Written after the frames: the cache report goes out as text, the contingencies as a
       // ReportSection.
       printText(buildOrderEntryCacheReport());
       dumpReport(new ContingenciesSection());
      }
      catch (Throwable t)
      {
         ErrorReporter.report(t, CacheDump.class, "Error on dumping OPM frames.");
      }
   }
   
   // Cache of positions and orders for the current account.
   public static String buildOrderEntryCacheReport()
   {
      StringBuffer buffer = new StringBuffer();
      appendBanner("ORDER ENTRY CACHE", buffer);
      buffer.append(lineSeparator());
      
      OrderEntryAPI oeApi = OrderEntryAPI.getInstance();
      // Without an OrderEntryAPI instance the report is only the banner and a line break.
      if (oeApi == null)
         return buffer.toString();
      
      OrderEntryController oeController = OrderEntryController.getInstance();
      MessageView account = oeController.getCurrentAccount();
      AccountDescription curAccount = oeController.getCurrentAccountState();
      TradingMode tradingMode = oeController.getTradingMode();
      ObjectListView positions = oeApi.getPositions(account, tradingMode);
      appendHeading("a) Positions", buffer);
      for (int i = 0 ; i < positions.size() ; i++)
      {
         NetPosition np = (NetPosition) positions.get(i);
         ObjectListView posSnapshot = np.getPositionSnapshot();
         // Iterates while holding the snapshot's underlying list as the lock, so code that locks
         // the same list cannot change it during the loop.
         synchronized (posSnapshot.getList())
         {
            Iterator iter = posSnapshot.iterator();
            while (iter.hasNext())
            {
               OrderEntry o = (OrderEntry) iter.next();
               buffer.append(o.toDebugString());
               buffer.append(" - uid =");
               buffer.append(o.getOrderIdValue());
               buffer.append(lineSeparator());
            }
         }
      }
      
      appendHeading("b) Orders", buffer);
      buffer.append(lineSeparator());
      ObjectListView workingOrders = oeApi.getWorkingOrders(curAccount, tradingMode);
      // Working orders are copied into a new list, so the new orders below can be added without
      // touching the API's view.
      ObjectList ordersToDump = new ObjectList();
      ordersToDump.addAll(workingOrders);
      
      // New orders are included only when this feature gate is on. Orders in the UNPLACED_DELETED
      // state are skipped.
      if (FeatureGate.isDevOrEclipseFeatureOn())
      {
         ObjectListView newOrders = oeApi.getNewOrders(curAccount, tradingMode);
         for (int i = 0 ; i < newOrders.size() ; i++)
         {
            CVSOrder order = (CVSOrder) newOrders.get(i);
            if (order.getState() == OrderStatus.UNPLACED_DELETED)
               continue;
            ordersToDump.add(order);
         }
      }
      
      // at this point, the new orders that are
      // deleted locally are not dumped
      ObjectListView toDump = ordersToDump.getView();
      if (toDump != null)
      {
         // If an order fails to describe itself, the stack trace is printed and the orders listed
         // up to that point are still returned.
         try
         {
            Iterator iter = toDump.iterator();
            while(iter.hasNext())
            {
               CVSOrder o = (CVSOrder) iter.next();
               buffer.append(o.describe());
               buffer.append(lineSeparator());
            }
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
      }
      
      return buffer.toString();
   }
   
   public static void appendBanner(String text, StringBuffer buffer)
   {
      // The star rows are 4 longer than the text to cover the "* " and " *" framing. Example:
      // "Contingencies" has 13 characters, so each star row has 17 characters, the same as the
      // framed middle line.
      buffer.append(CacheDump.repeat('*', text.length() + 4));
      buffer.append(lineSeparator());
      buffer.append("* ").append(text).append(" *");
      buffer.append(lineSeparator());
      buffer.append(CacheDump.repeat('*', text.length() + 4));
      buffer.append(lineSeparator());
   }   

   public static void appendHeading(String text, StringBuffer buffer)
   {
      buffer.append(lineSeparator());
      buffer.append(text);
      buffer.append(lineSeparator());
      buffer.append(CacheDump.repeat('-', text.length()));
      buffer.append(lineSeparator());
   }   

   /**
    * Returns "" for a count of zero or less.
    */
   public static String repeat(char c, int count)
   {
       if (count <= 0)
           return "";
       
       StringBuffer ret = new StringBuffer(count);
       
       // The prebuilt arrays are used only when count is below 120. Any other character, or a
       // longer run, is built by the loop.
       if (c == ' ' && count < spaces.length)
           ret.append(spaces, 0, count);
       else if (c == '*' && count < stars.length)
           ret.append(stars, 0,count);
       else if (c == '-' && count < dashes.length)
           ret.append(dashes, 0,count);
       else
           for (int i = 0 ; i < count ; i++)
               ret = ret.append(c);
       
       return ret.toString();
   }

      
   /**
    * Pads with spaces or cuts to exactly size characters. A null val prints as "null". Example:
    * ("AB", 5) gives "AB" plus three spaces; ("ABCDEFG", 3) gives "ABC". A negative size makes
    * substring throw.
    */
   public static final String padOrTruncate(Object val, int size) 
   {
       StringBuffer buf = new StringBuffer();
       buf.append(String.valueOf(val));
       if (buf.length() < size)
           buf.append(CacheDump.repeat(' ', size - buf.length()));
       
       return buf.substring(0, size);
   }
}
