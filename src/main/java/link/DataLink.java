package link;

import CVS.engine.algo.SourceProvider;

/**
 * contract between port and source provider
 */
public interface DataLink extends Link {

	/**
	 * returns source
	 */
	SourceProvider getTarget();

}
