/*
 * Exports one language's translation resources to a JSON file or an Excel workbook as a
 * long-running operation, reporting progress into a popup. prepare shows the popup, doWork chooses
 * the format from the file extension and writes the file, and complete stops the log flushing and
 * appends what remains of the log. Every step appends to a shared StringBuilder under its lock,
 * while LogFlushTask drains it into the popup each second. A successful write queues
 * ExportCompleteTask on the Swing thread; failures go to ErrorReporter instead of being thrown.
 */
package CVS.translation.dialogs;

import CVS.Language;
import CVS.i18n.LocalizedResources;
import CVS.util.ErrorReporter;
import CVS.util.LargeOperation;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;

import javax.swing.JComponent;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

class ResourceExporter extends LargeOperation {
   private final LogFlushTask flushTask;
   private final String filePath;
   private final Language language;
   private final List sheetNames;
   /**
    * Package-visible because LogFlushTask appends the flushed log text to it.
    */
   final ExportResourcesPanel progressDialog;
   private final JComponent parentComponent;
   /**
    * Borrowed from StringBuilderPool here and returned to the pool in complete. LogFlushTask also
    * reads and empties it, so every access holds its lock.
    */
   final StringBuilder log;

   public ResourceExporter(String filePath, Language language, List sheetNames, JComponent parentComponent) {
      this.filePath = filePath;
      this.language = language;
      this.sheetNames = sheetNames;
      this.parentComponent = parentComponent;
      this.progressDialog = new ExportResourcesPanel(language);
      this.flushTask = new LogFlushTask(this);
      this.log = StringBuilderPool.borrow();
      // The flush task is attached at construction with a 1000 ms initial delay and a 1000 ms
      // period, and complete cancels it.
      TimerRegistry.getInstance().getDefaultGroup().attachRepeating(this.flushTask, 1000L, 1000L);
   }

   @Override
   public void prepare() {
      this.progressDialog.setResizable(true);
      // The false flag is passed to showPopupOnTop, unlike ExportCompleteTask, which passes true.
      this.progressDialog.showPopupOnTop(this.parentComponent, false);
   }

   @Override
   public void doWork() {
      try {
         this.exportByExtension(this.filePath, this.language, this.sheetNames);
      } catch (Exception exception) {
         // Any exception from either export path ends up here. It is reported with ExportLauncher
         // as the source class, and the message carries the file path and language.
         ErrorReporter.report(exception, ExportLauncher.class, "ExportResourcesToXLSUtils - exportToExcel() - " + this.filePath + " " + this.language);
      }
   }

   private void exportByExtension(String filePath, Language language, List sheetNames) {
      // The suffix check is case-sensitive, so "data.JSON" or a path with no extension is written
      // as an Excel workbook.
      if (filePath.endsWith(".json")) {
         this.exportJson(filePath, language, sheetNames);
      } else {
         this.exportExcel(filePath, language, sheetNames);
      }
   }

   private void exportJson(String filePath, Language language, List sheetNames) {
      // Sorts the caller's list in place, so the caller sees the new order too; the TreeMap below
      // also keeps sheet names sorted.
      sheetNames.sort(Comparator.naturalOrder());
      this.logExportStart(language, sheetNames);
      Map map = new TreeMap();

      for (String sheetName : (List<String>) sheetNames) {
         this.logExportingFile(sheetName);
         // Each sheet name maps to its own map of English value to translation.
         map.put(sheetName, this.buildTranslationMap(sheetName, language));
      }

      this.writeJsonFile(filePath, this.toJson(map));
   }

   /**
    * Maps each English value to its translation for one sheet. Entries of the target language are
    * kept only when their key also exists in the English resources. For English, each value maps
    * to itself. When two keys share an English value, the later entry's translation replaces the
    * earlier one in the HashMap.
    */
   private Map buildTranslationMap(String sheetName, Language language) {
      LocalizedResources resources = LocalizedResources.load(sheetName, language);
      LocalizedResources enResources = LocalizedResources.load(sheetName, Language.LANGUAGE_EN);
      // fails early when the language has no display name
      this.languageName(language);
      Map map = new HashMap();
      int entryCount = resources.getEntryCount();

      for (int i = 0; i < entryCount; i++) {
         // -1 means the key has no English counterpart, and the entry is skipped.
         int enIndex = enResources.indexOfKey(resources.getKey(i));
         if (enIndex != -1) {
            String enValue = enResources.getValue(enIndex);
            String value = language.equals(Language.LANGUAGE_EN) ? enValue : resources.getTranslation(i);
            this.logTranslationPair(enValue, value);
            map.put(enValue, value);
         }
      }

      return map;
   }

   /**
    * Builds one nested object per sheet. Pairs with a null key or value are dropped, because
    * JsonObjectBuilder.add rejects nulls.
    */
   private JsonObject toJson(Map sheetMap) {
      JsonObjectBuilder builder = Json.createObjectBuilder();

      for (Map.Entry sheetEntry : (Set<Map.Entry>) sheetMap.entrySet()) {
         JsonObjectBuilder sheetBuilder = Json.createObjectBuilder();

         // Inner maps are HashMaps, so entries are visited in no fixed order.
         for (Map.Entry entry : (Set<Map.Entry>) ((Map) sheetEntry.getValue()).entrySet()) {
            String key = (String)entry.getKey();
            String value = (String)entry.getValue();
            if (key != null && value != null) {
               sheetBuilder.add(key, value);
            }
         }

         builder.add((String) sheetEntry.getKey(), sheetBuilder);
      }

      return builder.build();
   }

   private void writeJsonFile(String filePath, JsonObject jsonObject) {
      // The file is always encoded as UTF-8.
      try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), StandardCharsets.UTF_8))) {
         writer.write(jsonObject.toString());
      } catch (Throwable exception) {
         ErrorReporter.report(exception, this.getClass(), "Exception writing json file when exporting resources");
         return;
      }

      this.onExportComplete(filePath);
   }

   /**
    * Writes one header line: timestamp, the language's display name, then each sheet name followed
    * by a space.
    */
   private void logExportStart(Language language, List sheetNames) {
      synchronized (this.log) {
         this.log
            .append(LocalDateTime.now())
            .append(" Exporting ")
            .append(language.getDisplayName())
            .append(" ");
         sheetNames.forEach((Consumer<String>) sheetName -> this.log.append(sheetName).append(" "));
         this.log.append("\n");
      }
   }

   private void logExportingFile(String sheetName) {
      synchronized (this.log) {
         this.log.append("\n");
         this.log.append(LocalDateTime.now()).append(" Exporting ").append(sheetName);
         this.log.append("\n");
      }
   }

   private void logTranslationPair(String englishValue, String translation) {
      synchronized (this.log) {
         this.log.append(LocalDateTime.now()).append(" ").append(englishValue).append(" <-> ").append(translation);
         this.log.append("\n");
      }
   }

   /**
    * Logs the missing mapping before throwing, so the log carries the reason even though the
    * exception ends the export in doWork.
    */
   private String languageName(Language language) {
      String name = (String)LanguageNames.LANGUAGE_NAMES.get(language);
      if (name == null) {
         this.logMissingMapping(language);
         throw new RuntimeException("The language chosen cannot be mapped: " + language);
      } else {
         return name;
      }
   }

   private void logMissingMapping(Language language) {
      synchronized (this.log) {
         this.log
            .append(LocalDateTime.now())
            .append(language.getDisplayName())
            .append(" ")
            .append("mapping is null");
         this.log.append("\n\n");
      }
   }

   private void exportExcel(String filePath, Language language, List sheetNames) {
      sheetNames.sort(Comparator.naturalOrder());
      // ".xls" selects the binary HSSF format. Any other extension, such as ".xlsx", gets an XSSF
      // workbook.
      boolean isXLSFormat = filePath.endsWith(".xls");
      Workbook workbook = this.createWorkbook(isXLSFormat);
      this.logExportStart(language, sheetNames);

      for (String sheetName : (List<String>) sheetNames) {
         LocalizedResources localizedResources = LocalizedResources.load(sheetName, language);
         LocalizedResources enResources = LocalizedResources.load(sheetName, Language.LANGUAGE_EN);
         Sheet sheet = workbook.createSheet(sheetName);
         this.logExportingFile(sheetName);
         // Resolved inside the loop, after the sheet is created, so a missing mapping throws on
         // the first sheet before any rows are written and the workbook is never saved.
         String languageDisplayName = this.languageName(language);
         // POI widths are in 1/256ths of a character: 16000 is about 62 characters for Id, and
         // 32000 is about 125 for each text column.
         sheet.setColumnWidth(0, 16000);
         sheet.setColumnWidth(1, 32000);
         sheet.setColumnWidth(2, 32000);
         // Header cells get bold 10-point Arial on a solid orange fill with thin borders; body
         // cells get plain 10-point Arial. New fonts and styles are created for each sheet.
         Font headerFont = workbook.createFont();
         headerFont.setFontName("Arial");
         headerFont.setFontHeightInPoints((short)10);
         headerFont.setBold(true);
         CellStyle headerStyle = workbook.createCellStyle();
         headerStyle.setFont(headerFont);
         headerStyle.setBorderTop(BorderStyle.THIN);
         headerStyle.setBorderBottom(BorderStyle.THIN);
         headerStyle.setBorderLeft(BorderStyle.THIN);
         headerStyle.setBorderRight(BorderStyle.THIN);
         headerStyle.setFillForegroundColor(IndexedColors.ORANGE.getIndex());
         headerStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
         Font bodyFont = workbook.createFont();
         bodyFont.setFontName("Arial");
         bodyFont.setFontHeightInPoints((short)10);
         bodyFont.setBold(false);
         CellStyle bodyStyle = workbook.createCellStyle();
         bodyStyle.setFont(bodyFont);
         
         // Create header row
         Row headerRow = sheet.createRow(0);
         Cell idCell = headerRow.createCell(0);
         idCell.setCellValue("Id");
         idCell.setCellStyle(headerStyle);
         Cell enHeaderCell = headerRow.createCell(1);
         enHeaderCell.setCellValue("English");
         enHeaderCell.setCellStyle(headerStyle);
         Cell langHeaderCell = headerRow.createCell(2);
         langHeaderCell.setCellValue(languageDisplayName);
         langHeaderCell.setCellStyle(headerStyle);

         // Row 0 is the header, and currentRowIndex advances only when a row is written, so
         // skipped keys leave no blank rows. For example, entries 0 to 3 with entry 1 missing in
         // English fill rows 1, 2 and 3.
         int currentRowIndex = 1;
         int totalEntries = localizedResources.getEntryCount();

         for (int i = 0; i < totalEntries; i++) {
            String id = localizedResources.getKey(i);
            int enIndex = enResources.indexOfKey(id);
            if (enIndex != -1) {
               String enValue = enResources.getValue(enIndex);
               // English output repeats the English value in the third column instead of reading
               // the translation.
               String value = language.equals(Language.LANGUAGE_EN)
                  ? enValue
                  : localizedResources.getTranslation(i);
               this.logTranslationPair(enValue, value);
               
               // Create data row
               Row dataRow = sheet.createRow(currentRowIndex);
               Cell idDataCell = dataRow.createCell(0);
               idDataCell.setCellValue(id);
               idDataCell.setCellStyle(bodyStyle);
               Cell enDataCell = dataRow.createCell(1);
               enDataCell.setCellValue(enValue);
               enDataCell.setCellStyle(bodyStyle);
               Cell valueDataCell = dataRow.createCell(2);
               valueDataCell.setCellValue(value);
               valueDataCell.setCellStyle(bodyStyle);
               
               currentRowIndex++;
            }
         }
      }

      // The file is written once, after every sheet is filled, and writeWorkbook also closes the
      // workbook.
      this.writeWorkbook(filePath, workbook);
   }

   /**
    * Logs completion, then queues the completion popup to run later on the Swing thread.
    */
   private void onExportComplete(String filePath) {
      synchronized (this.log) {
         this.log
            .append(LocalDateTime.now())
            .append(" ")
            .append("completed export for file path ")
            .append(filePath);
         this.log.append("\n");
      }

      SwingUtils.invokeLater(new ExportCompleteTask(this, filePath));
   }

   private Workbook createWorkbook(boolean isXLS) {
      return isXLS ? new HSSFWorkbook() : new XSSFWorkbook();
   }

   /**
    * Write failures are logged and reported but not rethrown, and give no completion notice. The
    * finally block closes the workbook either way.
    */
   private void writeWorkbook(String filePath, Workbook Workbook) {
      // The start line is logged before the stream opens, so a failed open still leaves the path
      // in the log.
      synchronized (this.log) {
         this.log.append(LocalDateTime.now()).append(" ").append("writing to file path ").append(filePath);
         this.log.append("\n");
      }

      try {
         // The inner try-with-resources closes the stream before the catch or finally runs. The
         // finally then closes the workbook, whether the write succeeded or failed.
         try (FileOutputStream stream = new FileOutputStream(filePath)) {
            Workbook.write(stream);
         }
      } catch (IOException exception) {
         synchronized (this.log) {
            this.log
               .append(LocalDateTime.now())
               .append(" ")
               .append("writing failed ")
               .append("exception thrown ")
               .append(exception);
            this.log.append("\n");
         }

         this.logExportError("Exception at write", exception);
         return;
      } finally {
         this.closeWorkbook(Workbook);
      }

      // Reached only after a successful write, once the finally block has closed the workbook.
      this.onExportComplete(filePath);
   }

   private void logExportError(String errorCause, IOException e) {
      ErrorReporter.report(e, this.getClass(), "Export to Excel - " + errorCause);
   }

   /**
    * A close failure is reported and logged but not rethrown, so after a successful write,
    * writeWorkbook still goes on to the completion notice.
    */
   private void closeWorkbook(Workbook Workbook) {
      try {
         synchronized (this.log) {
            // Appends the workbook's toString text to identify it in the log.
            this.log.append(LocalDateTime.now()).append(" ").append("closing workbook ").append(Workbook);
            this.log.append("\n");
         }

         Workbook.close();
      } catch (IOException exception) {
         this.logExportError("Exception at closing the workbook", exception);
         synchronized (this.log) {
            this.log
               .append(LocalDateTime.now())
               .append(" ")
               .append("failed to close workbook, exception thrown ")
               .append(exception);
            this.log.append("\n");
         }
      }
   }

   @Override
   public void complete() {
      // Stops further scheduled flushes before the final drain. The remaining text goes straight
      // to the popup, and the builder returns to the pool.
      this.flushTask.cancelSafely();

      synchronized (this.log) {
         this.progressDialog.appendText(this.log.toString());
         StringBuilderPool.recycle(this.log);
      }
   }
}
