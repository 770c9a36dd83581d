package CVS.ComponentsV2.common;

import CVS.ComponentsV2.FontFactory;

/**
 * The caches that the components share for the whole process; released once at shutdown.
 */
public final class ComponentCache {

    private ComponentCache() {
    }

    /**
     * Drops the derived and built fonts that the components share.
     */
    public static void release() {
        FontFactory.resetFontCache();
    }
}
