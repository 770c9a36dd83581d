/*
 * Workbook formats for an export: XLS builds an HSSF workbook, any other value XLSX.
 */
package CVS.account.risk.monitor;

enum ExcelFormat {
	XLS, XLSX;
}
