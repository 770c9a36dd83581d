/*
 * Caches the APPDATA environment variable at class load; null when unset.
 */
package CVS.crashreport;

interface AppDataPaths {
   String APPDATA_DIR = System.getenv("APPDATA");
}
