/*
 * Holds whether a font family override is on and the family name; computeFrameFont looks the name
 * up only while enabled is true.
 */
package CVS.look.settings2;

public class FontFamilySetting {

    boolean enabled;
    String familyName;


    // CONSTRUCTION
    // ============

    public FontFamilySetting(boolean enabled, String familyName) {
        this.enabled = enabled;
        this.familyName = familyName;
    }


    // PROPERTIES
    // ==========

    public boolean isEnabled() {
        return this.enabled;
    }

    public String getFamilyName() {
        return this.familyName;
    }
}
