/*
 * Lists four directions; ResizeGrip treats both horizontal values alike and both vertical values
 * alike.
 */
package CVS.chart;

enum Orientation {
  LEFT_TO_RIGHT, RIGHT_TO_LEFT, UP_TO_DOWN, DOWN_TO_UP
}
