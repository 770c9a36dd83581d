/*
 * Exports one price per front-month contract into three CSV files, one per PriceRepresentation,
 * named with a shared millisecond timestamp. For each exchange it takes the securities whose rate
 * code is not a digit, resolves their front-month contracts, keeps those the server returns as
 * registered, snapshots their quotes and writes a formatted line to every file. Progress and a
 * closing summary go into a shared StringBuilder that ReportFlusher drains to the panel every 200
 * ms, and complete pushes what remains. The running flag is polled between exchanges; if it is
 * false at the end, the files are deleted instead of summarized.
 */
package CVS.E.csvexport;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ExchangesData;
import CVS.contract.Security;
import CVS.quotes.BidAskMode;
import CVS.quotes.PriceConverter;
import CVS.quotes.PriceRepresentation;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuotesApi;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.util.LargeOperation;
import CVS.util.Sorter;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.EnumMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

class ReportWriter
      extends LargeOperation {

   /**
    * Log buffer borrowed from StringBuilderPool; every access is synchronized on it because the
    * flusher reads it from the timer, and complete returns it to the pool.
    */
   final StringBuilder output;

   private final ReportFlusher flusher;

   final ReportPanel panel;

   private final File directory;

   private final AtomicBoolean running;

   /**
    * Counts securities whose rate code is not a digit, that is, those sent to front-month
    * resolution.
    */
   private int nonDigitSymbolCount = 0;

   /**
    * Counts front-month contracts that the server lookup returned as registered.
    */
   private int resolvedCount = 0;

   /**
    * Counts quotes with a non-NaN price, each of which is written to all three files.
    */
   private int registeredCount = 0;

   /**
    * Front-month contracts missing from the server lookup; listed in the final report.
    */
   private final ObjectList unresolvedSymbols = new ObjectList();

   /**
    * Underlyings whose snapshot quote gave NaN; listed in the final report.
    */
   private final ObjectList noQuoteSymbols = new ObjectList();

   public ReportWriter(ReportPanel panel, File directory,
                        AtomicBoolean running) {
      this.panel = panel;
      this.directory = directory;
      this.running = running;
      this.output = StringBuilderPool.borrow();
      flusher = new ReportFlusher(this);
      // The flusher starts at once and repeats every 200 ms until cancelSafely is called in
      // complete or after an interrupted run.
      TimerRegistry.getInstance()
            .getDefaultGroup()
            .attachRepeating(flusher, 0L, 200L);
   }

   @Override
   public void prepare() {
   }

   @Override
   public void doWork() {
      try {
         runWorkOnThread();
      } catch (Throwable e) {
         // Any Throwable from the export is reported here rather than propagated out of doWork.
         ErrorReporter.report(e, PriceReportLauncher.class,
               "Export Mass Price report to CSV file");
      }
   }

   private void runWorkOnThread() {
      // One timestamp is shared by all three file names so that the files of a single run stay
      // paired.
      final String timestamp = String.valueOf(Instant.now().toEpochMilli());
      final Map<PriceRepresentation, File> files = createFiles(timestamp);
      Map<PriceRepresentation, FileWriter> writers = createWriters(files);

      // Null means a file could not be opened; the writers already opened were closed, so nothing
      // else runs and no summary is logged.
      if (writers == null) {
         return;
      }

      try {
         writeHeaders(writers);
         exportExchanges(writers);
         // Reached only if every write succeeded; finishExport shows the done window only when
         // running is still true.
         panel.finishExport();
      } catch (IOException e) {
         ErrorReporter.report(e, getClass(),
               "Error when trying to add content to the files");
      } finally {
         // Writers are closed on every path before the summary or the deletion, so deleteFiles
         // acts on closed files.
         closeWriters(writers);
         if (running.get()) {
            log("Process completed at - " + LocalDateTime.now());
            writeSeparator();
            appendList("Unresolved: ", unresolvedSymbols);
            writeSeparator();
            appendList("No quotes: ", noQuoteSymbols);
            runCompletionStep();
         } else {
            log("Export was interrupted by the user.");
            // A stop during the run discards all three files, even ones that were fully written.
            deleteFiles(files);
            flusher.cancelSafely();
         }
      }

   }

   private void runCompletionStep() {
      writeSeparator();
      log("Export Summary\n");
      log("Symbols with non-digit PFI: " + nonDigitSymbolCount);
      log("Contracts resolved at front month: " + resolvedCount);
      log("Unresolved front month symbols: " + unresolvedSymbols.size());
      log("Contracts successfully registered: " + registeredCount);
      log("No quotes for: " + noQuoteSymbols.size());
   }

   private void writeSeparator() {
      log("\n----------------------------------------------------------------------\n");
   }

   private Map<PriceRepresentation, File> createFiles(String timestamp) {
      // EnumMap iterates in PriceRepresentation declaration order, which fixes the order in which
      // headers and price lines are written.
      Map<PriceRepresentation, File> files = new EnumMap<>(PriceRepresentation.class);
      files.put(PriceRepresentation.LEGACY,
            new File(directory, "Legacy_" + timestamp + ".csv"));
      files.put(PriceRepresentation.FRACTIONAL,
            new File(directory, "Fractional_" + timestamp + ".csv"));
      files.put(PriceRepresentation.DECIMAL,
            new File(directory, "Decimal_" + timestamp + ".csv"));
      return files;
   }

   private Map<PriceRepresentation, FileWriter> createWriters(
         Map<PriceRepresentation, File> files) {
      Map<PriceRepresentation, FileWriter> writers = new EnumMap<>(PriceRepresentation.class);
      try {
         // If the second or third FileWriter fails, the ones already in the map are closed before
         // null is returned.
         writers.put(PriceRepresentation.LEGACY,
               new FileWriter(files.get(PriceRepresentation.LEGACY)));
         writers.put(PriceRepresentation.FRACTIONAL,
               new FileWriter(files.get(PriceRepresentation.FRACTIONAL)));
         writers.put(PriceRepresentation.DECIMAL,
               new FileWriter(files.get(PriceRepresentation.DECIMAL)));
         return writers;
      } catch (IOException e) {
         ErrorReporter.report(e, getClass(), " Error creating writers for price report test");
         closeWriters(writers);
         return null;
      }
   }

   private void closeWriters(Map<PriceRepresentation, FileWriter> writers) {
      for (FileWriter writer : writers.values()) {
         try {
            writer.close();
         } catch (IOException ex) {
            ErrorReporter.report(ex, getClass(),
                  "Exception when trying to close the writers");
         }
      }
   }

   private void deleteFiles(Map<PriceRepresentation, File> files) {
      for (File f : files.values()) {
         // exists() is checked first so that a file never created is not logged as a delete
         // failure.
         if (f.exists() && !f.delete()) {
            log("Failed to delete file: " + f.getAbsolutePath());
         }
      }
   }

   private static void writeHeaders(
         Map<PriceRepresentation, FileWriter> writers) throws IOException {
      final String header =
            "QST instrument_symbol,formatted price value\n";
      // Each header is flushed at once so it reaches the file even if later writes fail.
      for (FileWriter writer : writers.values()) {
         writer.write(header);
         writer.flush();
      }
   }

   private void exportExchanges(Map<PriceRepresentation, FileWriter> writers) throws IOException {
      ExchangesData exchangesData = ExchangesData.getInstance();
      Iterator<String> exchangeIterator = exchangesData.iterateExchanges();

      while (exchangeIterator.hasNext()) {
         // The flag is checked only between exchanges, so a Stop takes effect after the current
         // exchange is finished.
         if (!running.get()) {
            log("Process stopped early.");
            return;
         }
         String exchange = exchangeIterator.next();
         exportExchange(exchange, exchangesData, writers);
      }
   }

   private void exportExchange(String exchange, ExchangesData exchangesData,
         Map<PriceRepresentation, FileWriter> writers) throws IOException {
      ObjectList securities = exchangesData.getProductsByExchange(exchange);
      // An exchange without a product list is logged and skipped; the remaining exchanges still
      // run.
      if (securities == null) {
         log("The symbols for the " + exchange + " exchange are not available");
         return;
      }
      ObjectList frontMonths = resolveFrontMonth(securities);
      log("Process data for exchange - " + exchange + " resolved " + frontMonths.size() + " contracts");
      ObjectList registeredContracts = findRegisteredContracts(frontMonths);
      writePrices((registeredContracts), writers);
   }

   private ObjectList resolveFrontMonth(ObjectList securities) {
      ObjectList frontMonths = new ObjectList();
      for (Security security : (Iterable<Security>) securities) {
         // Securities whose rate code is a digit are skipped and counted nowhere.
         if (Character.isDigit(security.getRateCode())) {
            continue;
         }
         nonDigitSymbolCount++;
         // e.g. symbol "ABC" gives the front month "ABC1-".
         String frontMonthSymbol = security.getSymbol() + "1-";
         frontMonths.add(ContractFactory.getInstance().findContract(frontMonthSymbol));
      }
      return frontMonths;
   }

   private ObjectList findRegisteredContracts(ObjectList frontMonths) {
      // One lookup covers the whole exchange; each front-month contract is looked up as a key in
      // the returned table, and a missing key marks it unresolved.
      Hashtable<Contract, Contract> registeredContracts = ServerAPI.getInstance().getContractsHandler().lookupContracts(frontMonths.getView());
      ObjectList toCheckQuotes = new ObjectList();
      for (Contract symbol : (Iterable<Contract>) frontMonths) {
         Contract registeredContract = registeredContracts.get(symbol);
         if (registeredContract != null) {
            toCheckQuotes.add(registeredContract);
            resolvedCount++;
         } else {
            unresolvedSymbols.add(symbol);
         }
      }
      return toCheckQuotes;
   }

   private void writePrices(ObjectList securities,
         Map<PriceRepresentation, FileWriter> writers)
         throws IOException {
      QuotesApi quotesApi = ServerAPI.getInstance().getQuoteHandler();
      Sorter.sort(securities);
      ObjectListView all = quotesApi.snapshotQuotes(securities.getView(), BidAskMode.NO_BID_ASK);

      Set<Map.Entry<PriceRepresentation, FileWriter>> writerEntries = writers.entrySet();
      for (QuoteModel quote : (Iterable<QuoteModel>) all) {
         double price = extractPrice(quote);
         // A NaN price sends the underlying to the no-quotes list and writes nothing for it in any
         // file.
         if (!isValidPrice(price)) {
            noQuoteSymbols.add(quote.getUnderlying());
            continue;
         }
         registeredCount++;

         for (Map.Entry<PriceRepresentation, FileWriter> entry : writerEntries) {
            // The same price is formatted once per representation, so one valid quote yields one
            // line in each of the three files and all files get the same number of data lines.
            String formattedPrice = PriceConverter.formatPriceWithType(quote.getUnderlying(), price, entry.getKey());
            entry.getValue().write(quote.getUnderlying() + "," + formattedPrice + "\n");
            // Flushing after every line keeps the files current while the export runs.
            entry.getValue().flush();
         }
      }

   }

   /**
    * Trading quotes use "ls" and fall back to "ps"; other quotes try "st", then "ls", then "ps".
    * The last fallback is returned even when it is NaN, and writePrices then rejects it.
    */
   private double extractPrice(QuoteModel quote) {
      if (quote.isTrading()) {
         double limitSettlePrice = quote.getValueFor("ls");
         if (isValidPrice(limitSettlePrice)) {
            return limitSettlePrice;
         }
         return quote.getValueFor("ps");
      }
      double staticPrice = quote.getValueFor("st");
      if (isValidPrice(staticPrice)) {
         return staticPrice;
      }
      double limitSettle = quote.getValueFor("ls");
      if (isValidPrice(limitSettle)) {
         return limitSettle;
      }
      return quote.getValueFor("ps");
   }

   private boolean isValidPrice(double price) {
      // Only NaN counts as missing; zero, negative and infinite values are all treated as prices.
      return !Double.isNaN(price);
   }

   private void log(String message) {
      synchronized (output) {
         output.append(message).append("\n");
      }
   }

   private void appendList(String title, ObjectList list) {
      synchronized (output) {
         output.append(title);
         for (Contract s : (Iterable<Contract>) list) {
            // Each entry is followed by ", ", so contracts A and B give "Unresolved: A, B, "
            // before trimming to "Unresolved: A, B".
            output.append(s).append(", ");
         }
         // only a non-empty list leaves a trailing ", "
         if (list.size() > 0) {
            trimTrailingSeparator();
         }
         output.append("\n");
      }
   }

   private void trimTrailingSeparator() {
      // Removes the last two characters, the ", " after the final entry; the caller already holds
      // the output lock.
      output.delete(output.length() - 2, output.length());
   }

   @Override
   public void complete() {
      // Runs on the Swing thread after the work: it cancels the flusher first, then appends
      // whatever text was not yet drained and returns the buffer to the pool.
      SwingUtils.invokeLater(() -> {
         flusher.cancelSafely();
         synchronized (output) {
            panel.appendOutput(output.toString());
            StringBuilderPool.recycle(output);
         }
      });
   }

}
