/*
 * Three-valued direction marker: up, down, or not yet set.
 */
package CVS.chart.gann;

enum Direction
{
	UP,
	DOWN,
	NOT_SET
}
