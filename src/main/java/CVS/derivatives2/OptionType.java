/*
 * Lists the two option rights, put and call, held by the CBB, DW and SW derivatives.
 */
package CVS.derivatives2;

public enum OptionType {

	//--------------------------------------------------------------------------------

	PUT, CALL;

	//--------------------------------------------------------------------------------
}
