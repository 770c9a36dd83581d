package CVS.algo.install;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for the algo jars that AlgoInstallPanel installs (*.jar).
 */
class AlgoJarFileFilter extends FileFilter {

    final AlgoInstallPanel owner;

    AlgoJarFileFilter(AlgoInstallPanel owner) {
        this.owner = owner;
    }

    @Override
    public boolean accept(File f) {
        // Directories stay visible so the chooser can navigate into them.
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".jar");
    }

    @Override
    public String getDescription() {
        return "Java Archives (*.jar)";
    }
}
