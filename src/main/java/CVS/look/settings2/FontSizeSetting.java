/*
 * Holds whether a frame font size change is on and the delta handed to the font factory; the delta
 * is ignored while disabled.
 */
package CVS.look.settings2;

public class FontSizeSetting {

    boolean enabled;
    int sizeDelta;


    // CONSTRUCTION
    // ============

    public FontSizeSetting(boolean enabled, int sizeDelta) {
        this.enabled = enabled;
        this.sizeDelta = sizeDelta;
    }


    // PROPERTIES
    // ==========

    public boolean isEnabled() {
        return this.enabled;
    }

    public int getSizeDelta() {
        return this.sizeDelta;
    }
}
