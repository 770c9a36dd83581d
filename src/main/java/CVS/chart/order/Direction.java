/*
 * Package-private enum with three direction constants: up, down and square.
 */
package CVS.chart.order;

enum Direction {UP, DOWN, SQUARE}
