package CVS.K.algo;

/**
 * Validation state of an element. The meaning of each value is given beside it.
 */
public enum ValidationStatus
{
	UNKNOWN,		// validation status unknown
	VALIDATING,	// about to know the validity of the element
	INVALID,		// element is invalid and has error
	VALID		// element is valid
}
