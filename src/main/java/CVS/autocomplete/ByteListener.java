/*
 * Contract for a receiver that is handed one byte per accept call.
 */
package CVS.autocomplete;

public interface ByteListener
{
	public void accept(byte b);
}
