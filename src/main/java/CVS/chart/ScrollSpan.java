/*
 * Mutable price, bar index and row fields that ScrollBarController writes directly; the
 * constructor only null-checks the controller.
 */
package CVS.chart;

import java.util.Objects;

class ScrollSpan
{
	  double position;
	  int index;
	  int size;
				
	   ScrollSpan(ScrollBarController controller, double position, int index, int size)
	   {
		  Objects.requireNonNull(controller);
	      this.position = position;
	      this.index = index;
	      this.size = size;
       }
}
