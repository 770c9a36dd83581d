package CVS.contractview;

import java.awt.Font;
import java.util.EnumMap;

/**
 * The fonts of a data descriptor menu, one per FontKey.
 */
class Theme {
    private final EnumMap fonts = new EnumMap(FontKey.class);

    /** The font set for the key, or null before one was set. */
    public synchronized Font getFont(FontKey key) {
        return (Font) fonts.get(key);
    }

    public synchronized void setFont(FontKey key, Font font) {
        fonts.put(key, font);
    }

    public synchronized void release() {
        fonts.clear();
    }
}
