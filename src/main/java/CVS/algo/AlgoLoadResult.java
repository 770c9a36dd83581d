package CVS.algo;

import CVS.xml.XmlNode;

import java.util.Objects;

import qst.trading.bridge.ITradingAlgo;

/**
	The result of loading an algo: the algo and its metadata, or an error message.
*/
public class AlgoLoadResult {
// properties

	private ITradingAlgo algo;
	/**
	 * Null on every error result; on success it may also be null if metadata.xml could not be
	 * read.
	 */
	private XmlNode metadata;
	private String errorMessage;

// creation

	/**
		For {@link AlgoLoader}
	*/
	AlgoLoadResult(AlgoLoader owner, ITradingAlgo algo, XmlNode metadata) {
		super();
		// Requiring a non-null AlgoLoader ties creation to the loader; the owner is not stored.
		Objects.requireNonNull(owner);
		this.algo = algo;
		this.metadata = metadata;
		this.errorMessage = null;
	}

	/**
		For {@link AlgoLoader}
	*/
	AlgoLoadResult(AlgoLoader owner, String errorMessage) {
		super();
		Objects.requireNonNull(owner);
		this.algo = null;
		this.metadata = null;
		// Error results never carry an algo or metadata.
		this.errorMessage = errorMessage;
	}
	
// getters	

	/**
		A valid algo instance on success. Else <code>null</code>.
	*/
	public ITradingAlgo getAlgo() {
		return algo;
	}
	
	/**
		The data from the metadata.xml file inside the algo's jar
		on success - else <code>null</code>. 
	*/
	public XmlNode getMetadata() {
		return metadata;
	}
	
	/**
		On error - the error message.
	*/
	public String getErrorMessage() {
		return errorMessage;
	}
}
