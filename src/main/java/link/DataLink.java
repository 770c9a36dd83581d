package link;

import CVS.K.algo.SourceProvider;

/**
 * contract between port and source provider
 */
public interface DataLink extends Link {

	/**
	 * returns source
	 */
	SourceProvider getTarget();

}
