package CVS.extension;

import CVS.util.ErrorReporter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Extension file filter, applies for the extension type input
 */
class ExtensionFileFilter extends FileFilter {

    /**
     * the extension type
     */
    private ExtensionType type;

    /**
     * Default Constructor
     *
     * @param type extension type set
     */
    public ExtensionFileFilter(final ExtensionType type) {

        this.type = type;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription() {

        // Types without a description here return null.
        String des = null;

        if (this.type == ExtensionType.JAVA) {
            des = "JAR (*.jar)";
        } else if (this.type == ExtensionType.EXECUTABLES) {
            des = "Executables (*.exe)";
        }

        return des;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean accept(final File file) {

        boolean isValid = false;

        try {
            if (file == null) {
                return false;
            }
            // allow directory to be navigated
            if (file.isDirectory()) {
                // Directories always pass so the chooser can navigate into them.
                return true;
            }
            if (this.type == ExtensionType.JAVA) {
                isValid = this.isJar(file);

            } else if (this.type == ExtensionType.EXECUTABLES) {
                isValid = this.isExecutable(file);
            }

        } catch (final Throwable e) {
            // Any error rejects the file.
            ErrorReporter.report(e, this.getClass());
            return false;
        }

        return isValid;
    }

    /**
     * File filter for jar
     *
     * @param file file
     * @return true for jar files, false otherwise
     */
    private boolean isJar(final File file) {

        final String path = file.getAbsolutePath();

        // The suffix test is case-sensitive: "tool.jar" passes and "tool.JAR" does not.
        if (path != null && path.endsWith(".jar")) {
            return true;
        }

        return false;
    }

    /**
     * Filter that holds only .net (executable) files
     *
     * @param file the file
     * @return true if the file is an .net executable file, false otherwise
     */
    private boolean isExecutable(final File file) {

        final String path = file.getAbsolutePath();

        if (path != null && path.endsWith(".exe")) {
            // Every .exe listed has its header opened and read; only files flagged as .NET pass.
            final ExecutableChecker checker = new ExecutableChecker(file);
            final boolean isDotNet = checker.isDotNet();
            checker.release();

            if (isDotNet) {
                return true;
            }
        }

        return false;
    }
}
