package CVS.extension;

import CVS.OperatingSystem;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

/**
 * Type of extension
 */
public enum ExtensionType {
    /**
     * .jar type
     */
    JAVA("Java", ".jar", "Java (*.jar)"),

    /**
     * .exe (.NET) type
     */
    EXECUTABLES("Executables", ".exe", "Executables (*.exe)");

    /**
     * the description for enumeration type
     */
    private String description;

    /**
     * the enumeration type name
     */
    private String name;

    /**
     * extension string value
     */
    private String extension;

    /**
     * Constructor
     *
     * @param name the enumeration name
     * @param extension jar or .exe
     * @param description the description
     */
    ExtensionType(final String name, final String extension, final String description) {

        // getName writes name into saved settings and fromName reads it back. Stored settings with
        // an old value would no longer resolve after a change.
        this.name = name;
        this.extension = extension;
        this.description = description;
    }

    @Override
    public String toString() {
        // Returns the description, for example "Java (*.jar)", not the constant name.
        return this.description;
    }

    /**
     * @return the name
     */
    public String getName() {
        return this.name;
    }

    /**
     * @return the extension
     */
    public String getExtension() {
        return this.extension;
    }

    /**
     * List of types applicable on current os platform
     *
     * @return the available types
     */
    public static ObjectList getAvailableTypes() {

        final ExtensionType[] all = ExtensionType.values();
        final ObjectList list = new ObjectList(all.length);
        list.addAll(all);

        if (OperatingSystem.detect() != OperatingSystem.WINDOWS) {
            // Executables are offered only on Windows.
            list.removeIdentity(ExtensionType.EXECUTABLES);
        }

        return list;
    }

    /**
     * Get extension type from name
     *
     * @param name the type name
     * @return the extension type
     */
    public static ExtensionType fromName(final String name) {
        try
        {
            for (final ExtensionType val : ExtensionType.values()) {
                // Exact, case-sensitive match on the name field ("Java", "Executables"). A null or
                // unknown name returns null.
                if (val.name.equals(name)) {
                    return val;
                }
            }

        } catch (final Exception e) {
            ErrorReporter.report(e, ExtensionType.class);

        }

        return null;
    }
}
