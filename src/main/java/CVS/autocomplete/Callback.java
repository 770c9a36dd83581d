/*
 * Callback with no arguments and no result, run through invoke.
 */
package CVS.autocomplete;

interface Callback
{
	public void invoke();
}
