/*
 * States each ScrollBarController axis moves between on mouse and settings events.
 */
package CVS.chart;

enum ScrollState
{ 
   HOVER_STATE,
   LOCKED_STATE,
   DRAG_STATE,
   DISABLED_STATE,
   INVISIBLE_STATE;
}
