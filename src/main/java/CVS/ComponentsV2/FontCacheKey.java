package CVS.ComponentsV2;

import CVS.ProductConfig;
import CVS.util.TextUtils;

import java.awt.Font;
import java.util.Objects;

/**
 * Shortcut for the last system font found: a token plus the cache entry that produced it.
 */
class FontCacheKey
{
	/** active language token */
	public String token;
	/** font entry */
	public CachedFont entry;

	public FontCacheKey(FontCache cache, CachedFont entry)
	{
		this(cache, ProductConfig.getLanguage().toString(), entry);
	}

	/**
	 * constructor
	 */
	public FontCacheKey(FontCache cache, String token, CachedFont entry)
	{
		Objects.requireNonNull(cache);
		this.token   = token;
		this.entry   = entry;
	}

	/**
	 * returns the contained font
	 */
	public Font getFont()
	{
		return entry.font;
	}

	/**
	 * checks is the font instance is matching the passed parameters
	 */
	public boolean matches(String name, int format, float size)
	{
		// This compares the token with the current language string, so a language change makes it
		// miss.
		return matchesFamily(ProductConfig.getLanguage().toString(), name, format, size);
	}

	/** 
	 * checks is the result is matching the passed parameters
	 */
	public boolean matchesFamily(String fontFamily, String name, int format, float size)
	{
		Font font = getFont();
		// Style and size are read from the cached font. Size uses exact float equality, so 12.0f
		// and 12.5f never match.
		return TextUtils.isEqual(token, fontFamily) 
        && TextUtils.isEqual(font.getFamily(), name) 
        && font.getStyle() == format && font.getSize2D() == size;
	}
}
