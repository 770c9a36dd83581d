/*
 * Base for per-OS rendering settings held in a PropertyGroup and persisted both to an XML file
 * under the settings folder and to user_vm_options.vmoptions as JVM -D flags. The constructor
 * registers defaults through applyDefaults and then loads the file, so subclasses add properties
 * by overriding applyDefaults and react to loaded data by overriding applySettings. saveToFile
 * deletes the XML when isDefault holds or writes it with a version child, and in both cases
 * rebuilds the vm options through the subclass's saveVmOptions. forCurrentOs returns the Windows
 * or Mac singleton, or null on any other system.
 */
package CVS.settings;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.OperatingSystem;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public abstract class OSSettings extends LifecycleObject implements Cloneable {
    /**
     * Built once, when the class loads, from the working folder.
     */
    static final String settingsDir = CVSApplication.getWorkingFolder() + "settings" + XmlFile.SEPARATOR;
    protected final PropertyGroup store;
    private final String fileName;

    protected abstract boolean isDefault();

    protected abstract void saveVmOptions(File vmOptionsFile);

    public static OSSettings forCurrentOs() {
        OSSettings result;
        if (OperatingSystem.detect().equals(OperatingSystem.WINDOWS)) {
            result = WindowsSettings.getInstance();
        } else if (OperatingSystem.detect().equals(OperatingSystem.MAC)) {
            result = MacOSSettings.getInstance();
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Defaults are registered before the file is read, so loaded values are applied to a model
     * that already holds every property.
     */
    public OSSettings(String fileName) {
        this.fileName = fileName;
        this.store = new PropertyGroup();
        applyDefaults(this.store.getChangeListener());
        loadFile(fileName);
    }

    @Override
    protected void release() {
        if (isReleased2()) {
            return;
        }

        store.release();
        super.release();
    }

    protected void applyDefaults(PropertyVisitor root) {
        PropertyFactory pf = PropertyFactory.getInstance();
        root.visit(pf.stringProperty("open gl", "default open gl"));
    }

    protected void loadFile(String fileName) {
        XmlFile f = new XmlFile(settingsDir + fileName);
        // A missing file leaves the defaults in place.
        if (f.exists()) {
            XmlNode root = f.load();
            applySettings(root);
        }
    }

    protected void applySettings(XmlNode root) {
        store.getModel().setPropertyKind(root);
    }

    public void update(OSSettings s) {
        // Null or this same object is a no-op; copy failures are reported, not thrown.
        if (s == null || s == this) {
            return;
        }

        try {
            store.getModel().copyFrom(s.store.getModel());
        } catch (Throwable thr) {
            ErrorReporter.report(thr, getClass(), "OSSettings - update()");
        }
    }

    public void saveToFile() {
        // On the event thread the save is posted as a SaveOSSettingsTask to the default context,
        // which calls saveToFile again when run, so file work is not done inline on that thread.
        if (SwingUtils.isOnEventThread()) {
            ContextRegistry.getOrCreateInstance().getDefaultContext().post(new SaveOSSettingsTask(this));
        } else {
            try {
                XmlFile f = new XmlFile(settingsDir + fileName);
                File vmOptionsFile = new File(settingsDir + "user_vm_options.vmoptions");

                // Default settings leave no XML behind, so the next load keeps the coded defaults.
                if (isDefault()) {
                    if (f.exists()) {
                        f.delete();
                    }
                } else {
                    XmlNode root = store.getModel().getPropertyKind();
                    // WindowsSettings.applySettings checks for this version child to decide
                    // whether to invert the loaded direct draw choice.
                    XmlNode versionNode = new XmlNode("version");
                    versionNode.setAttribute("version", "1");
                    root.addChild(versionNode);

                    f.saveWithRetry(root, true);
                }
                // Runs in both branches, so the vm options follow the current values even when the
                // XML was deleted.
                saveVmOptions(vmOptionsFile);
            } catch (Throwable thr) {
                ErrorReporter.report(thr, getClass(), "OSSettings - saveToFile()");
            }
        }
    }

    protected void appendOpenGlOption(StringBuilder buf) {
        String mode = getOpenGlSetting();
        // The default mode adds no line, so the JVM's own OpenGL choice stands.
        if ("enable open gl".equals(mode)) {
            buf.append("-Dsun.java2d.opengl=true").append(System.lineSeparator());
        } else if ("disable open gl".equals(mode)) {
            buf.append("-Dsun.java2d.opengl=false").append(System.lineSeparator());
        }
    }

    public String getOpenGlSetting() {
        Property prop = store.getModel().getProperty("open gl");
        // A missing property reads as the default text; a value that is not a String gives null.
        if (prop == null) {
            return "default open gl";
        }

        if (prop.getValue() instanceof String) {
            return (String) prop.getValue();
        }

        return null;
    }

    public void setOpenGlSetting(String value) {
        // The "open gl" property is registered in applyDefaults, which the constructor runs first.
        store.getModel().getProperty("open gl").setValue(value);
    }

    public abstract OSSettings copy();

    @Override
    public Object clone() {
        return copy();
    }

    protected void writeFile(File vmOptionsFile, StringBuilder buf) {
        try {
            File parentDir = vmOptionsFile.getParentFile();
            if (parentDir != null
                    && !parentDir.exists()) {

                parentDir.mkdirs();
            }

            // CREATE with TRUNCATE_EXISTING replaces any earlier content. Only IOException is
            // caught, and the mkdirs result is not checked, so a directory that could not be made
            // shows up as this write's error.
            Files.writeString(
                    vmOptionsFile.toPath(),
                    buf.toString(),
                    StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING
            );
        } catch (IOException e) {
            ErrorReporter.report(e, getClass(), "Can't write into the user vm options file");
        }
    }

    /**
     * Writes only when the file is absent; an existing file is left as it is.
     */
    protected void ensureVmOptionsFile() {
        File vmOptionsFile = new File(settingsDir + "user_vm_options.vmoptions");
        if (!vmOptionsFile.exists()) {
            saveVmOptions(vmOptionsFile);
        }
    }
}
