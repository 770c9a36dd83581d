package CVS.quotes;

import java.util.Objects;

// map entry for field/value pair, with a "marked" flag
class ErisFieldEntry
{
	public String key;
	public String value;
	public boolean marked;

	ErisFieldEntry(ErisFieldMap owner)
	{
		Objects.requireNonNull(owner);
	}
}
