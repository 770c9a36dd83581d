/*
 * Holds a volatile updating flag for reading across threads; the controller is only checked for
 * null.
 */
package CVS.orderentry.grid;

import java.util.Objects;

class UpdateState {

	volatile boolean updating;
	
	UpdateState(GridDataModel controller) {
		Objects.requireNonNull(controller);
	}
}
