package CVS.equivalents;

/**
 * How a contract's rate is quoted, which picks the converter: direct, indirect or index.
 */
public enum RateType {
	DIRECT,
	INDIRECT,
	INDEX
}
