/*
 * Mac variant of OSSettings, stored in config_runtime_mac.xml, with only the inherited OpenGL
 * choice. getInstance gives the shared instance, while copySettings builds a separate one that
 * first loads the file and then takes the source's values through update.
 */
package CVS.settings;

import java.io.File;

public class MacOSSettings extends OSSettings {
    private static volatile MacOSSettings instance = null;

    public static MacOSSettings getInstance()
    {
        if (instance == null) {
            synchronized (MacOSSettings.class) {
                if (instance == null) {
                    instance = new MacOSSettings();
                }
            }
        }
        return instance;
    }

    private MacOSSettings()
    {
        super("config_runtime_mac.xml");
    }

    @Override
    protected void release()
    {
        if (isReleased2()) {
            return;
        }

        super.release();
    }

    public MacOSSettings copySettings()
    {
        MacOSSettings newSettings = new MacOSSettings();
        newSettings.update(this);

        return newSettings;
    }

    @Override
    protected boolean isDefault()
    {
        // Only when OpenGL is left at its default text does saveToFile delete the XML file instead
        // of writing it.
        return getOpenGlSetting().equals("default open gl");
    }

    @Override
    protected void saveVmOptions(File vmOptionsFile)
    {
        StringBuilder buf = new StringBuilder();
        // The vm options file gets at most one line, the OpenGL flag; with the default choice it
        // is written empty.
        appendOpenGlOption(buf);

        writeFile(vmOptionsFile, buf);
    }

    @Override
    public OSSettings copy()
    {
        return copySettings();
    }

    @Override
    public Object clone() {
        return copySettings();
    }
}
