/*
 * Kinds of report data: orders, fills and positions.
 */
package CVS.fix.orderentry;

enum ReportType {
  ORDERS,
  FILLS,
  POSITIONS;
}
