/*
 * Minimal Algorithm named "test", version V1, stamped with its creation time, whose XML lookups go
 * to a NullSignalSource.
 */
package algo.mock;

import CVS.K.algo.Algorithm;
import CVS.K.algo.AlgoDescriptor;

public class DefaultMockAlgo extends Algorithm {

	public DefaultMockAlgo() {
		super("test", new AlgoDescriptor("test", "V1", System.currentTimeMillis()), new NullSignalSource());
	}

	@Override
	public void release() {
		super.release();
	}
}
