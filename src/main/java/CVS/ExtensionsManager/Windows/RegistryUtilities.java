package CVS.ExtensionsManager.Windows;

import CVS.OperatingSystem;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The record of the installed add-ins in the Windows registry: one key per add-in under
 * HKEY_CURRENT_USER\Software\CVS\AddIns, holding its version, read and written with the "reg"
 * command. There is no registry on other systems: there an add-in is never found installed and
 * nothing is written.
 */
public class RegistryUtilities {

    private static final String ADDINS_KEY = "HKEY_CURRENT_USER\\Software\\CVS\\AddIns";
    private static final String VERSION_VALUE = "Version";

    private RegistryUtilities() {
    }

    private static boolean isWindows() {
        return OperatingSystem.detect() == OperatingSystem.WINDOWS;
    }

    public static boolean isInstalledInRegistry(String addinId) {
        return getInstalledVersion(addinId) != null;
    }

    /** The version of the installed add-in, or null when it is not installed. */
    public static String getInstalledVersion(String addinId) {
        if (!isWindows() || addinId == null) return null;
        try {
            Process process = new ProcessBuilder("reg", "query", ADDINS_KEY + "\\" + addinId, "/v", VERSION_VALUE)
                    .redirectErrorStream(true).start();
            String output = read(process.getInputStream());
            if (process.waitFor() != 0) return null;
            // The value line reads: "    Version    REG_SZ    1.2.3"
            for (String line : output.split("\\R")) {
                String[] parts = line.trim().split("\\s+", 3);
                if (parts.length == 3 && parts[0].equalsIgnoreCase(VERSION_VALUE) && parts[1].equals("REG_SZ")) {
                    return parts[2].trim();
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /** Records the add-in as installed at that version; true when it was written. */
    public static boolean setInstalledVersion(String addinId, String version) {
        if (!isWindows()) return false;
        try {
            Process process = new ProcessBuilder("reg", "add", ADDINS_KEY + "\\" + addinId, "/v", VERSION_VALUE,
                    "/t", "REG_SZ", "/d", version, "/f").redirectErrorStream(true).start();
            read(process.getInputStream());
            return process.waitFor() == 0;
        } catch (Exception e) {
            return false;
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString();
    }
}
