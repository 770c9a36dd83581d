/*
 * Windows variant of OSSettings, stored in config_runtime_windows.xml, adding direct draw,
 * transform acceleration, triple buffering, vsync and scaling choices to the inherited OpenGL one.
 * Each choice is a string property holding either a default text or an enable/disable text.
 * saveVmOptions maps each non-default choice to sun.java2d -D flags and always writes d3d disabled
 * first. Building an instance, through getInstance or copySettings, also sets the sun.java2d.d3d
 * system property to false when unset and creates the vm options file if it is missing.
 */
package CVS.settings;

import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.properties.Property;
import CVS.xml.XmlNode;

import java.io.File;

public class WindowsSettings extends OSSettings implements Cloneable {
    private static volatile WindowsSettings instance = null;

    public static WindowsSettings getInstance()
    {
        if (instance == null) {
            synchronized (WindowsSettings.class) {
                if (instance == null) {
                    instance = new WindowsSettings();
                }
            }
        }
        return instance;
    }

    private WindowsSettings()
    {
        super("config_runtime_windows.xml");

        // Set only when unset, so a value given on the command line is kept.
        if (System.getProperty("sun.java2d.d3d") == null) {
            System.setProperty("sun.java2d.d3d", "false");
        }

        // Runs after the superclass constructor, so a newly made file reflects the values just
        // loaded.
        ensureVmOptionsFile();
    }

    @Override
    protected void release()
    {
        if (isReleased2()) {
            return;
        }

        super.release();
    }

    @Override
    protected void applyDefaults(PropertyVisitor root)
    {
        super.applyDefaults(root);

        PropertyFactory pf = PropertyFactory.getInstance();
        root.visit(pf.stringProperty("direct draw", "default direct draw"));
        root.visit(pf.stringProperty("transform acceleration", "default transform acceleration"));
        // The default text here is "default buffering" and the off text is "disable buffering",
        // matching what appendTripleBuffering checks.
        root.visit(pf.stringProperty("triple buffering", "default buffering"));
        root.visit(pf.stringProperty("vsync", "default vsync"));
        root.visit(pf.stringProperty("scaling", "default scaling"));
    }

    @Override
    protected void applySettings(XmlNode root)
    {
        super.applySettings(root);

        // A file with no version child has its direct draw choice inverted and saved at once. For
        // example, "enable direct draw" becomes "disable direct draw"; the value is no longer
        // default, so the save writes the XML with the version child and the next load leaves it
        // alone. Default text is not changed.
        if (root.getChild("version") == null) {
            if (getDirectDraw().equals("enable direct draw")) {
                setDirectDraw("disable direct draw");
                saveToFile();
            } else if (getDirectDraw().equals("disable direct draw")) {
                setDirectDraw("enable direct draw");
                saveToFile();
            }
        }
    }

    public WindowsSettings copySettings()
    {
        // The new instance reruns the constructor steps (file load, d3d property, vm options
        // check) before copying this object's values.
        WindowsSettings newSettings = new WindowsSettings();
        newSettings.update(this);

        return newSettings;
    }

    @Override
    protected boolean isDefault()
    {
        // True only when all six choices hold their default text; saveToFile then deletes the XML.
        return getDirectDraw().equals("default direct draw") &&
                getOpenGlSetting().equals("default open gl") &&
                getTransformAcceleration().equals("default transform acceleration") &&
                getTripleBuffering().equals("default buffering") &&
                getVsync().equals("default vsync") &&
                getScaling().equals("default scaling");
    }

    @Override
    protected void saveVmOptions(File vmOptionsFile)
    {
        StringBuilder buf = new StringBuilder();
        // The d3d line is unconditional, so on Windows the vm options file is never empty.
        appendDirectDrawD3d(buf);
        appendDirectDraw(buf);
        appendOpenGlOption(buf);
        appendTransformAcceleration(buf);
        appendTripleBuffering(buf);
        appendVsync(buf);
        appendScaling(buf);

        writeFile(vmOptionsFile, buf);
    }

    private static void appendDirectDrawD3d(StringBuilder buf)
    {
        buf.append("-Dsun.java2d.d3d=false").append(System.lineSeparator());
    }

    /**
     * noddraw has the opposite sense: "enable direct draw" writes noddraw=false and "disable
     * direct draw" writes noddraw=true.
     */
    private void appendDirectDraw(StringBuilder buf)
    {
        String mode = getDirectDraw();
        if ("enable direct draw".equals(mode)) {
            buf.append("-Dsun.java2d.noddraw=false").append(System.lineSeparator());
        } else if ("disable direct draw".equals(mode)) {
            buf.append("-Dsun.java2d.noddraw=true").append(System.lineSeparator());
        }
    }

    private void appendTransformAcceleration(StringBuilder buf)
    {
        String mode = getTransformAcceleration();
        if ("enable transform acceleration".equals(mode)) {
            buf.append("-Dsun.java2d.translaccel=true").append(System.lineSeparator());
        } else if ("disable transform acceleration".equals(mode)) {
            buf.append("-Dsun.java2d.translaccel=false").append(System.lineSeparator());
        }
    }

    private void appendTripleBuffering(StringBuilder buf)
    {
        String mode = getTripleBuffering();

        if ("enable triple buffering".equals(mode)) {
            buf.append("-Dsun.java2d.triplebuffer=true").append(System.lineSeparator());
        } else if ("disable buffering".equals(mode)) {
            buf.append("-Dsun.java2d.triplebuffer=false").append(System.lineSeparator());
        }
    }

    private void appendVsync(StringBuilder buf)
    {
        String mode = getVsync();
        if ("enable vsync".equals(mode)) {
            buf.append("-Dsun.java2d.vsync=true").append(System.lineSeparator());
        } else if ("disable vsync".equals(mode)) {
            buf.append("-Dsun.java2d.vsync=false").append(System.lineSeparator());
        }
    }

    private void appendScaling(StringBuilder buf)
    {
        String mode = getScaling();
        if ("enable scaling".equals(mode)) {
            // Enabling writes only dpiaware=true; disabling also pins uiScale to 1.0 while still
            // declaring DPI awareness. The default writes neither line.
            buf.append("-Dsun.java2d.dpiaware=true").append(System.lineSeparator());
        } else if ("disable scaling".equals(mode)) {
            buf.append("-Dsun.java2d.uiScale=1.0").append(System.lineSeparator());
            buf.append("-Dsun.java2d.dpiaware=true").append(System.lineSeparator());
        }
    }

    /**
     * A missing property or a null value gives the fallback text; any other value is turned into
     * text with toString.
     */
    private String getSettingValue(String settingName, String defaultDevValue) {
        Property prop = store.getModel().getProperty(settingName);
        if (prop == null) {
            return defaultDevValue;
        } else {
            Object value = prop.getValue();
            return value == null ? defaultDevValue : value.toString();
        }
    }

    public String getDirectDraw() {
        return getSettingValue("direct draw", "default direct draw");
    }

    public String getTransformAcceleration() {
        return getSettingValue("transform acceleration", "default transform acceleration");
    }

    public String getTripleBuffering() {
        return getSettingValue("triple buffering", "default buffering");
    }

    public String getVsync() {
        return getSettingValue("vsync", "default vsync");
    }

    public String getScaling() {
        return getSettingValue("scaling", "default scaling");
    }

    /**
     * A name with no registered property is ignored.
     */
    private void setSettingValue(String settingName, String value) {
        Property prop = store.getModel().getProperty(settingName);
        if (prop != null) {
            prop.setValue(value);
        }
    }

    public void setDirectDraw(String value) {
        setSettingValue("direct draw", value);
    }

    public void setTransformAcceleration(String value) {
        setSettingValue("transform acceleration", value);
    }

    public void setTripleBuffering(String value) {
        setSettingValue("triple buffering", value);
    }

    public void setVsync(String value) {
        setSettingValue("vsync", value);
    }

    public void setScaling(String value) {
        setSettingValue("scaling", value);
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
