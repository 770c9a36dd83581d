/*
 * States of the code entry: no digits, some digits, or every place filled.
 */
package CVS.login;

public
enum VerificationStatus {
	EMPTY,
	INCOMPLETE,
	COMPLETE
}
