/*
 * Three drawer states of the side trade pad; applyBarState matches their constant names.
 */
package CVS.chart.orderentry;

enum BarState {
   COMPRESSED_TYPE, EXPANDED_TYPE, INACTIVE;
}
