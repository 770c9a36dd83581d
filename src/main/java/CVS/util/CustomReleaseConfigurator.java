package CVS.util;

import CVS.CVSApplication;
import CVS.GeneralSettings;
import CVS.ProductConfig;
import CVS.web_support.CVSCustomRelease;

import java.io.File;

public class CustomReleaseConfigurator {

    /**
     * Hidden constructor
     */
    private CustomReleaseConfigurator() {
    }

    /**
     * Applies all configurations needed by
     * custom release module.
     */
    public static void applyConfiguration() {
        CVSCustomRelease customRelease = CVSCustomRelease.getInstance();

        // set version of the application
        customRelease.setVersion(ProductConfig.getFullVersion());

        // set version type
        customRelease.setVersionType(CVSCustomRelease.VersionType.fromString(ProductConfig.getVersionType().toString()));

        // set custom id of the application
        customRelease.setClientId(ProductConfig.getClientCode());

        // set the client name
        customRelease.setClient(ProductConfig.getProductType());

        // set releaseDate
        customRelease.setLastUpdateDate(ProductConfig.getReleaseDate());

        // set title of the app
        customRelease.setTitle(ProductConfig.getDisplayNameWithVersion());

        // set path to logger
        customRelease.setLoggerPath(LogManager2.getInstance().getCurrentDirectory());

        // set installation path
        String installationPath = getInstallationPath();
        // This path already ends in the browser version folder, for example <root>/JX/<version>.
        customRelease.setInstallationPath(installationPath);

        // set the browser profile
        File installationPathDir = new File(installationPath);
        String version = BrowserHelper.getVersion();

        // The resolver gets the same directory and version as the installation path. It must not
        // be used after release, which is the last step.
        JxProfileTransfer dsResolver = new JxProfileTransfer(installationPathDir, version);

        // transfer the browser profile
        dsResolver.transferProfile();

        // delete old version/versions of the JX
        dsResolver.deleteOldVersions();

        // release resolver
        dsResolver.release();
    }

    /**
     * Informs JX whether the local browser should be used for opening '*.pdf' files.
     */
    public static void configureLocalBrowserForPdf() {
        // Throws NullPointerException if the property is missing and ClassCastException if its
        // value is not a Boolean. A null value is passed on as null.
        Boolean useLocalBrowserForPdf = (Boolean) GeneralSettings.getInstance().getProperties().getProperty("Use local browser to open '*.pdf' files").getValue();
        CVSCustomRelease.setUse_localBrowser_forPDF(useLocalBrowserForPdf);
    }

    /**
     * Gets the root of installation path.
     *
     * @return {@link String} that contains the path
     */
    public static String getInstallationPath() {
        // get path of the folder where the CVS resides
        String path = CVSApplication.getInstallFolder();

        // if the install path is a file or the 'bin' folder,
        // we use its parent as installation path
        File dir = new File(path);
        // A path that is not a directory (a file or a missing path) and a folder named exactly
        // "bin" both step up to the parent. For example, /opt/app/bin becomes
        // /opt/app/JX/<version>. If there is no parent, dir is null and the result is the relative
        // path JX/<version>.
        if (!dir.isDirectory()) {
            // install folder is a file
            // return parent folder
            dir = dir.getParentFile();
        } else if (dir.getName().equals("bin")){
            // install folder is 'bin' folder
            // return parent folder
            dir = dir.getParentFile();
        }

        // append the path of the JX folder
        File jxDir = new File(dir, "JX");
        // append the path of the version folder
        File installationPath = new File(jxDir, BrowserHelper.getVersion());

        return installationPath.getPath();
    }

}
