/*
 * Keeps the login window's last bounds and whether the two-factor field is shown, as a lazily
 * created singleton that reads login_frame.xml from the working folder's settings folder on first
 * use. saveSettings writes the same attributes back. getGraphicsConfiguration uses the stored
 * bounds to pick a screen device and makes it ScreenHelper's current one. getSettingsKey picks a
 * label by product type. Load and save failures are reported, not thrown, so getInstance still
 * returns an instance when the file is missing or bad.
 */
package CVS.settings;

import CVS.CVSApplication;
import CVS.ProductConfig;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.Rectangle;

public class LoginFrameSettings
{
    /**
     * Volatile so the double-checked lock in getInstance hands other threads a fully built object.
     */
    private static volatile LoginFrameSettings instance = null;

    public static LoginFrameSettings getInstance() {
        // The first check skips locking once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (LoginFrameSettings.class) {
                if (instance == null) {
                    instance = new LoginFrameSettings();
                }
            }
        }
        return instance;
    }

    /**
     * Null until a file loads cleanly or setBounds is called; saveSettings and
     * getGraphicsConfiguration both treat null as nothing stored.
     */
    private Rectangle bounds;
    /**
     * False by default, and stays so when the file has no show2FA attribute.
     */
    private boolean showTwoFactor;

    private LoginFrameSettings()
    {
        loadSettings();
    }

    private void loadSettings()
    {
        try {
            XmlFile file = new XmlFile(CVSApplication.getWorkingFolder() + "settings" + XmlFile.SEPARATOR + "login_frame.xml");
            XmlNode root = file.load();
            // A null root leaves bounds null and showTwoFactor false.
            if (root == null) {
                return;
            }

            // A missing or non-numeric attribute throws here and is reported below, so bounds
            // stays null and show2FA is not read. For example, width="abc" leaves nothing applied
            // even if x and y parsed.
            int x = Integer.parseInt(root.getAttribute("x"));
            int y = Integer.parseInt(root.getAttribute("y"));
            int width = Integer.parseInt(root.getAttribute("width"));
            int height = Integer.parseInt(root.getAttribute("height"));
            this.bounds = new Rectangle(x, y, width, height);
            // Optional attribute: when absent the current value stays; any text other than "true",
            // ignoring case, gives false.
            String show2FA = root.getAttribute("show2FA");
            if(show2FA != null) {
                this.showTwoFactor = Boolean.parseBoolean(show2FA);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Login - load settings");
        }
    }

    public void saveSettings()
    {
        try {
            // With no bounds nothing is written, so a show2FA change alone is not saved until
            // bounds exist.
            if (bounds == null) {
                return;
            }
            XmlFile file = new XmlFile(CVSApplication.getWorkingFolder() + "settings" + XmlFile.SEPARATOR + "login_frame.xml");
            XmlNode root = new XmlNode("login_frame");
            root.setAttribute("x", String.valueOf(bounds.x));
            root.setAttribute("y", String.valueOf(bounds.y));
            root.setAttribute("width", String.valueOf(bounds.width));
            root.setAttribute("height", String.valueOf(bounds.height));
            root.setAttribute("show2FA", String.valueOf(showTwoFactor));
            file.save(root);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Login - save settings");
        }
    }

    public GraphicsConfiguration getGraphicsConfiguration() {
        try {
            // Read into a local once so the null check and the uses below see the same rectangle
            // even if setBounds runs meanwhile.
            Rectangle currentBounds = bounds;

            if (currentBounds == null) {
                return null;
            }

            ScreenHelper screenHelper = ScreenHelper.getInstance();
            GraphicsDevice device = screenHelper.findDeviceForBounds(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);
            // Side effect: the found device becomes ScreenHelper's current device before its
            // default configuration is returned.
            screenHelper.setDevice(device);

            return device.getDefaultConfiguration();
        } catch (Throwable throwable) {
            ErrorReporter.report(throwable, getClass(), "Login - load graphics configuration");
            // Null is returned both when no bounds are stored and when lookup fails.
            return null;
        }
    }

    public String getSettingsKey() {
        // product type 25 uses the trademarked display name instead of the localized title
        if (ProductConfig.getProductType() == 25) {
            return ProductConfig.getDisplayNameTrademarked();
        } else {
            return Messages.getMessage("General", "id_settings_login");
        }
    }

    public void setBounds(Rectangle bounds) {
        // A null argument keeps the previous bounds; otherwise a copy is stored so later changes
        // to the caller's rectangle do not alter it.
        Rectangle currentBounds = bounds;
        if (currentBounds == null) {
            return;
        }

        this.bounds = new Rectangle(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);
    }

    public boolean isShowTwoFactor() {
        return showTwoFactor;
    }

    public void setShowTwoFactor(boolean showTwoFactor) {
        this.showTwoFactor = showTwoFactor;
    }
}
