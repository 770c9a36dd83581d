package CVS.extension;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

/**
 * The input data for the extension
 */
class ExtensionData extends LifecycleObject {

    /**
     * The class to execute
     */
    private String mainClass;

    /**
     * The extension type
     */
    private ExtensionType type;

    /**
     * The extension path
     */
    private String path;

    /**
     * Constructor
     */
    public ExtensionData() {
        // A new instance starts as JAVA, with every string field null.
        this.setDefaults();
    }

    /**
     * Release the resources
     */
    @Override
    public void release() {

        // Repeated release calls do nothing.
        if (this.isReleased2()) {
            return;
        }

        super.release();
    }

    /**
     * Set the default settings
     */
    private void setDefaults() {

        this.type = ExtensionType.JAVA;
    }

    /**
     * Overwrite properties with other properties
     *
     * @param a the properties to copy
     */
    public void copyFrom(final ExtensionData a) {

        // Copying from null or from itself changes nothing.
        if (a == null || a == this) {
            return;
        }

        try {
            // All fields are strings or an enum constant, both immutable, so the copy shares no
            // mutable state.
            this.mainClass = a.mainClass;
            this.type = a.type;
            this.path = a.path;
            this.parameters = a.parameters;
            this.workingFolder = a.workingFolder;

        } catch (final Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Extension - update the data settings");
        }
    }

    /**
     * @return a clone of the props
     */
    @Override
    public Object clone() {

        // Does not call super.clone; a fresh instance is built and the fields are copied into it.
        final ExtensionData copy = new ExtensionData();
        copy.copyFrom(this);
        return copy;
    }

    /**
     * Load the settings from an Xml tree
     *
     * @param node the tree
     */
    public void loadFromXml(final XmlNode node) {

        try {
            final XmlNode data = node.getChild("data");
            // Without a data child nothing changes. Likewise, each child missing below leaves its
            // field as it was.
            if (data == null) {
                return;
            }

            XmlNode ustream = data.getChild("java");
            if (ustream != null) {
                this.mainClass = ustream.getValue();
            }

            ustream = data.getChild("extensionType");
            if (ustream != null) {
                final String name = ustream.getAttribute("id");
                if (name != null) {
                    // Lookup uses the type's name ("Java"), not the constant name. An unknown or
                    // missing id keeps the current type.
                    final ExtensionType type11 = ExtensionType.fromName(name);
                    if (type11 != null) {
                        this.type = type11;
                    }
                }
            }

            ustream = data.getChild("extensionPath");
            if (ustream != null) {
                this.path = ustream.getValue();
            }

            ustream = data.getChild("inlineParameters");
            if (ustream != null) {
                this.parameters = ustream.getValue();
            }

            ustream = data.getChild("workingFolder");
            if (ustream != null) {
                this.workingFolder = ustream.getValue();
            }

        } catch (final Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Extension - load the data settings from XML");
        }
    }

    /**
     * Save the settings in an Xml tree
     *
     * @param node the data tree
     */
    public void saveToXml(final XmlNode node) {

        try {
            final XmlNode java = new XmlNode("java");
            // When no class is set, the element is written empty.
            if (this.mainClass != null) {
                java.setCdata(this.mainClass);
            }

            final XmlNode extType = new XmlNode("extensionType");
            // A null type throws here. The catch reports it and node is left unchanged, because
            // data is attached only at the end.
            extType.setAttribute("id", this.type.getName());

            final XmlNode extPath = new XmlNode("extensionPath");
            extPath.setCdata(this.path);

            final XmlNode parameters11 = new XmlNode("inlineParameters");
            parameters11.setCdata(this.parameters);

            final XmlNode workingFolder11 = new XmlNode("workingFolder");
            workingFolder11.setCdata(this.workingFolder);

            // loadFromXml finds children by name, so it does not depend on this order.
            final XmlNode data = new XmlNode("data");
            data.addChild(java);
            data.addChild(extType);
            data.addChild(extPath);
            data.addChild(parameters11);
            data.addChild(workingFolder11);

            node.addChild(data);

        } catch (final Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Extension - save the data settings to XML");
        }
    }

    /**
     * The input parameters
     */
    private String parameters;

    /**
     * The default working folder
     */
    private String workingFolder;

    /**
     * @return the main class
     */
    public String getMainClass() {
        return this.mainClass;
    }

    /**
     * @param mainClass the main class to set
     */
    public void setMainClass(final String mainClass) {
        this.mainClass = mainClass;
    }

    /**
     * @return the extension type
     */
    public ExtensionType getType() {
        return this.type;
    }

    /**
     * @param type the extension type to set
     */
    public void setType(final ExtensionType type) {
        this.type = type;
    }

    /**
     * @return the extension path
     */
    public String getPath() {
        return this.path;
    }

    /**
     * @param path the extension path to set
     */
    public void setPath(final String path) {
        this.path = path;
    }

    /**
     * @return the input parameters
     */
    public String getParameters() {
        return this.parameters;
    }

    /**
     * @param parameters the input parameters to set
     */
    public void setParameters(final String parameters) {
        this.parameters = parameters;
    }

    /**
     * @return the default working folder
     */
    public String getWorkingFolder() {
        return this.workingFolder;
    }

    /**
     * @param workingFolder the default working folder to set
     */
    public void setWorkingFolder(final String workingFolder) {
        this.workingFolder = workingFolder;
    }
}
