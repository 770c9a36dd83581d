/*
 * Exposes the frame font settings of a LookSettings object through the font-settings interface,
 * reading size, family and their override flags from it, with fixed fallbacks when no settings
 * object is held. Each setter compares against the stored value and, only when it differs, builds
 * a new setting object that carries over the unchanged part, stores it, rebuilds fonts and
 * notifies the binder. release drops both references, so afterwards getters return the fallbacks
 * and setters do nothing.
 */
package CVS.pricing.binding;

import CVS.LifecycleObject;
import CVS.ComponentsV2.FontFactory;
import CVS.look.settings2.FontFamilySetting;
import CVS.look.settings2.FontSettings;
import CVS.look.settings2.FontSizeSetting;
import CVS.look.settings2.LookSettings;

class FontStyleModel extends LifecycleObject implements CVS.ComponentsV2.font.FontSettings {

    private LookSettings styleSource;
    private ValuationFormBinder listener;

    public FontStyleModel(LookSettings styleSource, ValuationFormBinder listener) {
        this.styleSource = styleSource;
        this.listener = listener;
    }

    @Override
    public void release() {

        // Returns early when isReleased2 reports the object already released, so the references
        // are cleared and the parent release runs just once.
        if (super.isReleased2())
            return;

        styleSource = null;
        listener = null;
        super.release();
    }

    @Override
    public int getSize() {
        if (styleSource != null) {
            LookSettings row = styleSource;
            FontSettings fontSettings = row.getFrameFontSettings();
            // Returns the value from getSizeDelta as stored; the 12 below is used only when no
            // settings object is held.
            return fontSettings.getSize().getSizeDelta();
        }
        return 12;
    }

    @Override
    public void setSize(int i) {
        if (styleSource != null) {
            LookSettings row = styleSource;
            FontSettings fontSettings = row.getFrameFontSettings();
            FontSizeSetting size = fontSettings.getSize();
            // An unchanged value skips the rebuild, so setting the same size twice neither
            // refreshes fonts nor notifies the binder.
            if (size.getSizeDelta() != i) {
                // Keeps the current enabled flag and changes only the number: with (enabled, 2),
                // setSize(3) stores (enabled, 3).
                FontSizeSetting newSize = new FontSizeSetting(size.isEnabled(), i);
                fontSettings.setSize(newSize);
                // Fonts are rebuilt before the binder is notified, so anything reacting to the
                // notification reads the updated settings.
                row.updateFonts();
                refresh();
            }
        }
    }

    @Override
    public String getFamily() {
        if (styleSource != null) {
            LookSettings row = styleSource;
            FontSettings fontSettings = row.getFrameFontSettings();
            return fontSettings.getFamily().getFamilyName();
        }
        return FontFactory.defaultFamily.name();
    }

    @Override
    public void setFamily(String s) {
        if (styleSource != null) {
            LookSettings row = styleSource;
            FontSettings fontSettings = row.getFrameFontSettings();
            FontFamilySetting fontFamily = fontSettings.getFamily();
            // A null argument compares unequal to the stored name, so it is stored as a new
            // family.
            if (!fontFamily.getFamilyName().equals(s)) {
                FontFamilySetting newFontFamily = new FontFamilySetting(fontFamily.isEnabled(), s);
                fontSettings.setFamily(newFontFamily);
                row.updateFonts();
                refresh();
            }
        }
    }

    /**
     * Bold is not backed by the settings: isBold always reports false and setBold ignores its
     * argument.
     */
    @Override
    public boolean isBold() {
        return false;
    }

    @Override
    public void setBold(boolean flag) {
    }

    @Override
    public boolean isOverrideSize() {
        if (styleSource != null) {
            LookSettings row = styleSource;
            FontSettings fontSettings = row.getFrameFontSettings();
            return fontSettings.getSize().isEnabled();
        }
        return false;
    }

    @Override
    public void setOverrideSize(boolean flag) {
        if (styleSource != null) {
            LookSettings row = styleSource;
            FontSettings fontSettings = row.getFrameFontSettings();
            FontSizeSetting size = fontSettings.getSize();
            if (size.isEnabled() != flag) {
                // Toggling the override keeps the stored size delta unchanged.
                FontSizeSetting newSize = new FontSizeSetting(flag, size.getSizeDelta());
                fontSettings.setSize(newSize);
                row.updateFonts();
                refresh();
            }
        }
    }

    @Override
    public boolean isOverrideFamily() {
        if (styleSource != null) {
            LookSettings row = styleSource;
            FontSettings fontSettings = row.getFrameFontSettings();
            return fontSettings.getFamily().isEnabled();
        }
        return false;
    }

    @Override
    public void setOverrideFamily(boolean flag) {
        if (styleSource != null) {
            LookSettings row = styleSource;
            FontSettings fontSettings = row.getFrameFontSettings();
            FontFamilySetting family = fontSettings.getFamily();
            if (family.isEnabled() != flag) {
                // Toggling the override keeps the stored family name unchanged.
                FontFamilySetting newFamily = new FontFamilySetting(flag, family.getFamilyName());
                fontSettings.setFamily(newFamily);
                row.updateFonts();
                refresh();
            }
        }
    }

    /**
     * After release the listener is null, so no notification goes out.
     */
    private void refresh() {
        if (listener != null) {
            listener.notifyListener();
        }
    }

}
