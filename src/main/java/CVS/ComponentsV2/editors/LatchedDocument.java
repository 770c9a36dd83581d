package CVS.ComponentsV2.editors;


/**
 *
 * A {@link PlainDocument} that carries a one-way "latched" flag.
 */
public class LatchedDocument extends EditorDocument
{
	/**
	 *
	 * Whether or not the document has been latched.
	 */
	private boolean latched = false;

	/**
	 *
	 * Sets the "latched" flag.<br>
	 * <br>
	 * There is no way to clear the flag again.
	 */
	public void latch()
	{
		// Latching is one-way; repeated calls leave the flag set and change nothing else.
		if (latched)	{return ;		}

		latched = true;
	}

	/**
	 *
	 * Returns whether or not the document is "latched".
	 *
	 *
	 * @return	true if is latched; false otherwise.
	 */
	public boolean isLatched()
	{
		return latched;
	}
}
