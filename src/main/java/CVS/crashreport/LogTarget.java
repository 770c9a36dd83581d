/*
 * Pairs a display label with a directory path; the single constant takes the APPDATA value, which
 * is null when that variable is unset.
 */
package CVS.crashreport;

public enum LogTarget {
   EXCEL_ADAPTER_LOGS("Excel Adaptor-Logs", AppDataPaths.APPDATA_DIR);

   private String label;
   private String appDataPath;

   private LogTarget(String label, String appDataPath) {
      this.label = label;
      this.appDataPath = appDataPath;
   }

   public String getLabel() {
      return this.label;
   }

   public String getAppDataPath() {
      return this.appDataPath;
   }
}
