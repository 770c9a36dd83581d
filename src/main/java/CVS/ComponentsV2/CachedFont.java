package CVS.ComponentsV2;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Objects;

/**
 * Mutable holder whose fields FontCache reads and writes under its own lock.
 */
public class CachedFont
{
	public Font font;
	public long lastAccessTime;

	CachedFont(FontCache cache)
	{
		Objects.requireNonNull(cache);
	}

	/**
	 * The cached metrics of a font; the same as FallbackFont.getMetrics.
	 */
	public static FontMetrics getMetrics(Font font)
	{
		return FallbackFont.getMetrics(font);
	}
}
