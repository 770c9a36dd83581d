/*
 * Scans command-line arguments for version-type and build-type flags and stores any match in
 * ProductConfig. Unless the version type is console-only, it then calls shutdownHelpers before
 * passing the unchanged arguments to CVSApplication.main.
 */
package CVS;

import CVS.test.InstanceMonitor;
import CVS.settings.OSSettings;

import java.awt.Component;

public class Main {

    public static void main(String[] args) {
        // Arguments are compared exactly and case-sensitively, and unrecognized ones are ignored;
        // when a flag of the same kind appears twice the later one wins, e.g. "-beta -prod" leaves
        // the prod version type.
        for (int i = 0; i < args.length; ++i) {
            String item = args[i];
            if (item == null) {
                // skip
            } else if (item.equals("-instances_monitor")) {
                InstanceMonitor.getInstance().showMonitor((Component) null);
            } else if (item.equals(VersionType.VERSION_TYPE_PROD.getValue())) {
                ProductConfig.setVersionType(VersionType.VERSION_TYPE_PROD);
            } else if (item.equals(VersionType.VERSION_TYPE_PREPROD.getValue())) {
                ProductConfig.setVersionType(VersionType.VERSION_TYPE_PREPROD);
            } else if (item.equals(VersionType.VERSION_TYPE_BETA.getValue())) {
                ProductConfig.setVersionType(VersionType.VERSION_TYPE_BETA);
            } else if (item.equals(VersionType.VERSION_TYPE_ALPHA.getValue())) {
                ProductConfig.setVersionType(VersionType.VERSION_TYPE_ALPHA);
            } else if (item.equals(VersionType.VERSION_TYPE_DEVEL.getValue())) {
                ProductConfig.setVersionType(VersionType.VERSION_TYPE_DEVEL);
            } else if (item.equals(VersionType.VERSION_TYPE_TEST.getValue())) {
                ProductConfig.setVersionType(VersionType.VERSION_TYPE_TEST);
            } else if (item.equals(VersionType.VERSION_TYPE_CONSOLE_ONLY.getValue())) {
                ProductConfig.setVersionType(VersionType.VERSION_TYPE_CONSOLE_ONLY);
            } else if (item.equals(BuildType.BUILD_TYPE_EXCELSIOR.getSuffix())) {
                ProductConfig.setBuildType(BuildType.BUILD_TYPE_EXCELSIOR);
            } else if (item.equals(BuildType.BUILD_TYPE_WEBSTART.getSuffix())) {
                ProductConfig.setBuildType(BuildType.BUILD_TYPE_WEBSTART);
            } else if (item.equals(BuildType.BUILD_TYPE_INSTALL4J.getSuffix())) {
                ProductConfig.setBuildType(BuildType.BUILD_TYPE_INSTALL4J);
            } else if (item.equals(BuildType.BUILD_TYPE_ECLIPSE.getSuffix())) {
                ProductConfig.setBuildType(BuildType.BUILD_TYPE_ECLIPSE);
            }
        }

        // Runs after the loop so that a "-console" argument is already recorded when the check is
        // made.
        if (ProductConfig.isNotConsoleOnly()) {
            shutdownHelpers();
        }

        // The same array is passed on, including the flags consumed above.
        CVSApplication.main(args);
    }

    private static void shutdownHelpers() {
        OSSettings.forCurrentOs();
    }
}
