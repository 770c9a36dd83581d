/*
 * Static entry points for Excel links. Topic adds and removes always go to the QelServer instance,
 * and also to DdePriceServer when it exists. Formula builders read the linking-method setting on
 * each call and format through RtdLinks for methods 0 and 2, or through DdePriceServer otherwise.
 * The grid writers pick an export by method and operating system.
 */
package CVS.excel;

import CVS.GeneralSettings;
import CVS.OperatingSystem;
import CVS.dde.DdePriceServer;
import CVS.dde.RtdLinkFile;
import CVS.k.server.QelServer;
import CVS.k.server.RtdLinks;
import CVS.properties.Property;
import CVS.chart.AttributeSource;
import CVS.chart.ColumnSource;
import CVS.util.ErrorReporter;

public class ExcelLinker {
   private ExcelLinker() {
   }

   public static int getLinkingMethod() {
      Property p = GeneralSettings.getInstance().getProperties().getProperty("Excel linking method");
      // When the setting is missing, the error is reported and 0 is returned, the method the
      // message names as the fallback.
      if (p == null) {
         ErrorReporter.report(new Exception("Cannot retrieve Excel linking method. MS_RTD is used!"), ExcelLinker.class);
         return 0;
      } else {
         // The property value must be an Integer, or the cast throws.
         return (Integer)p.getValue();
      }
   }

   public static void addTopic(ColumnSource source) {
      QelServer.getInstance().addChartSubscription(source);
      // Each DdePriceServer call checks getInstance again, so a missing server only skips the DDE
      // side.
      if (DdePriceServer.getInstance() != null) {
         DdePriceServer.getInstance().addSubscriber(source);
      }

   }

   public static void removeTopic(ColumnSource source) {
      QelServer.getInstance().removeChartSubscription(source);
      if (DdePriceServer.getInstance() != null) {
         DdePriceServer.getInstance().removeSubscriber(source);
      }

   }

   public static void addTopicWithParams(ColumnSource source, AttributeSource link) {
      QelServer.getInstance().addListener(source, link);
      if (DdePriceServer.getInstance() != null) {
         DdePriceServer.getInstance().addSubscriber(source, link);
      }

   }

   public static void removeTopicWithParams(ColumnSource source, AttributeSource link) {
      QelServer.getInstance().removeListener(source, link);
      if (DdePriceServer.getInstance() != null) {
         DdePriceServer.getInstance().removeSubscriber(source, link);
      }

   }

   // linking methods 0 and 2 are served through RtdLinks, the others through the DDE server
   private static boolean usesComBridge() {
      int method = getLinkingMethod();
      return method == 0 || method == 2;
   }

   public static String buildCellFormula(String instrument, String rangeKey) {
      // Method 1, or any value other than 0 and 2, gets a DDE link.
      return usesComBridge() ? RtdLinks.rtdQuote(instrument, rangeKey) : DdePriceServer.formatLink(instrument, rangeKey);
   }

   public static String buildRangeFormula(String instrument, String rangeKey) {
      return usesComBridge() ? RtdLinks.accountBalanceRtd(instrument, rangeKey) : DdePriceServer.formatAccountBalance(instrument, rangeKey);
   }

   public static String buildAddressFormula(String a1, String a2) {
      return usesComBridge() ? RtdLinks.rtdFormula(a1, a2) : DdePriceServer.formatBtLink(a1, a2);
   }

   public static String buildOptionFormula(String instrument, String id, String rangeKey, String param, String operation, String exchange, String error, int maintainOrder, String isBond, double cell, double param1) {
      // Everything from the first opening parenthesis on is dropped, so "bid(2)" becomes "bid".
      String baseKey = rangeKey.replaceFirst("\\(.*", "");
      if (usesComBridge()) {
         return RtdLinks.rtdFieldByType(instrument, id, baseKey, param, operation, exchange, error, maintainOrder, isBond);
      } else {
         // On the DDE path, exchange and isBond are only compared with fixed strings, ignoring
         // case, to form flags.
         boolean blocked = !exchange.equalsIgnoreCase("volIMP");
         return DdePriceServer.formatRequest(instrument, id, baseKey, maintainOrder, isBond.equalsIgnoreCase("fvUND"), false, false, blocked, param1, cell);
      }
   }

   public static String buildSimpleFormula(String source, String key, int uniqueid) {
      // Delegates with a null suffix; the DDE branch does not use the suffix in any case.
      return buildFormulaWithSuffix(source, key, (String)null, uniqueid);
   }

   public static String buildFormulaWithSuffix(String source, String key, String keysuffix, int uniqueid) {
      return usesComBridge() ? RtdLinks.rtdDomain(source, key, keysuffix, uniqueid) : DdePriceServer.formatIndexedRef(source, key, uniqueid);
   }

   public static void writeGrid(int method, int handle, int data, int rangeKey, String[][] instrument) {
      int id = getLinkingMethod();
      // Methods 0 and 1 export only on Windows, and method 2 on any system. For example, method 0
      // on Linux, or any other method value, writes nothing.
      if (id == 0 && OperatingSystem.detect() == OperatingSystem.WINDOWS) {
         RtdLinks.exportCsv(method, handle, data, rangeKey, instrument);
      } else if (id == 2) {
         RtdLinks.exportCsvToCalc(method, handle, data, rangeKey, instrument);
      } else if (id == 1 && OperatingSystem.detect() == OperatingSystem.WINDOWS) {
         RtdLinkFile.writeCsv(method, handle, data, rangeKey, instrument);
      }

   }

   public static void writeGridAgain(int from, int source, int key, int keysuffix, String[][] uniqueid) {
      // Repeats writeGrid's dispatch with the same arguments in the same order.
      int id = getLinkingMethod();
      if (id == 0 && OperatingSystem.detect() == OperatingSystem.WINDOWS) {
         RtdLinks.exportCsv(from, source, key, keysuffix, uniqueid);
      } else if (id == 2) {
         RtdLinks.exportCsvToCalc(from, source, key, keysuffix, uniqueid);
      } else if (id == 1 && OperatingSystem.detect() == OperatingSystem.WINDOWS) {
         RtdLinkFile.writeCsv(from, source, key, keysuffix, uniqueid);
      }

   }
}
