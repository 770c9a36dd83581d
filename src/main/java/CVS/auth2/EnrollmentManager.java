/*
 * Process-wide holder of the enrollment type, loaded once from config_enrollment.xml in the
 * settings folder and written back whenever it changes. KeycloakAuthorizer switches it to
 * BIOMETRICS after a webauthn login, and BiometricsAwareInstalledApp reads it when building the
 * authorization URL.
 */
package CVS.auth2;

import CVS.CVSApplication;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

class EnrollmentManager {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed instance.
     */
    private static volatile EnrollmentManager instance = null;
    private EnrollmentType type;

    public static EnrollmentManager getInstance() {
        if (instance == null) {
            synchronized (EnrollmentManager.class) {
                if (instance == null) instance = new EnrollmentManager();
            }
        }
        return instance;
    }

    private EnrollmentManager() {
        type = loadType();
        // A missing file, a missing attribute or an unknown value all fall back to PASSWORD.
        if (type == null) type = EnrollmentType.PASSWORD;
    }

    public EnrollmentType getType() {
        return type;
    }

    public void setType(final EnrollmentType type) {
        // Setting the same type again skips the file write.
        if (this.type == type) return;
        this.type = type;
        saveType(type);
    }

    private EnrollmentType loadType() {
        final String filePath = CVSApplication.getSettingsFolder() + "config_enrollment.xml";
        final XmlFile file = new XmlFile(filePath);
        final XmlNode root = file.load();
        if (root == null) return null;
        final String typeString = root.getAttribute("type");
        if (typeString == null) return null;
        // Matching ignores case, so "Biometrics" and "BIOMETRICS" both load as BIOMETRICS.
        if (typeString.equalsIgnoreCase("biometrics")) return EnrollmentType.BIOMETRICS;
        if (typeString.equalsIgnoreCase("password")) return EnrollmentType.PASSWORD;
        return null;
    }

    private void saveType(final EnrollmentType type) {
        final String filePath = CVSApplication.getSettingsFolder() + "config_enrollment.xml";
        final XmlNode root = new XmlNode("config");
        // A null type writes a config element with no type attribute, which loads back as
        // PASSWORD.
        if (type == EnrollmentType.BIOMETRICS) root.setAttribute("type", "biometrics");
        else if (type == EnrollmentType.PASSWORD) root.setAttribute("type", "password");
        final XmlFile file = new XmlFile(filePath);
        file.save(root);
    }
}
