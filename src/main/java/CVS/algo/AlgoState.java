package CVS.algo;

/**
 * Adds nothing to SetupParams; release only guards against running twice.
 */
public class AlgoState
	extends SetupParams {

/* Close the object.
*/
@Override
public void release() {
	if (isReleased2()) return;

	super.release();
}
} /* AlgoState */
