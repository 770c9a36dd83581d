/*
 * Horizontal placements a ProgressBar applies when positioning its text label.
 */
package CVS.orderentry3;

public enum Alignment
{
   LEFT_ALIGNMENT,
   CENTER_ALIGNMENT,
   RIGHT_ALIGNMENT
}
