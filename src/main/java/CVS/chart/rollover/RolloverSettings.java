/*
 * Holds the single user option of whether rollover icons are shown. It is on by default, can be
 * copied, and is persisted as the XML attribute "icons_enabled". Each path that can change the
 * value calls the inherited restart(). RolloverStyle.applyTheme reads the flag through
 * isIconsEnabled.
 */
package CVS.chart.rollover;

import CVS.TimedObject;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

/**
 * Class that hold settings for Rollover Icons feature.
 *
 */
public class RolloverSettings extends TimedObject {
    private boolean iconsEnabled;

    public RolloverSettings() {
        iconsEnabled = true;
    }

    public RolloverSettings(RolloverSettings src) {
        this();
        copyFrom(src);
    }

    @Override
    public void release() {
        if (isReleased2()) return;
        super.release();
    }

    public void copyFrom(RolloverSettings src) {
        // A null source or self-copy changes nothing and skips restart().
        if ((src == null) || (src == this)) return;
        else {
            iconsEnabled = src.iconsEnabled;
            restart();
        }
    }

    public boolean isIconsEnabled() {
        return iconsEnabled;
    }

    public void setIconsEnabled(boolean val) {
        // Setting the same value returns early, so restart() runs only on a real change.
        if (iconsEnabled == val) return;
        iconsEnabled = val;
        restart();
    }

    public void saveSettings(XmlNode node) {
        node.setAttribute("icons_enabled", String.valueOf(iconsEnabled));
    }

    public void loadSettings(XmlNode node) {
        try {
            String value = node.getAttribute("icons_enabled");
            // A missing attribute keeps the current value. parseBoolean yields true only for
            // "true" in any case, and any other text gives false.
            if (value != null)  iconsEnabled = Boolean.parseBoolean(value);
        }
        catch(Throwable error) {
            ErrorReporter.report(error, getClass(), "load settings from xml");
        }

        // restart() runs even when the attribute was missing or reading it failed.
        restart();
    }
}
