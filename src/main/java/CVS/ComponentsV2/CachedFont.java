package CVS.ComponentsV2;

import java.awt.Font;
import java.util.Objects;

/**
 * Mutable holder whose fields FontCache reads and writes under its own lock.
 */
class CachedFont
{
	public Font font;
	public long lastAccessTime;

	CachedFont(FontCache cache)
	{
		Objects.requireNonNull(cache);
	}
}
