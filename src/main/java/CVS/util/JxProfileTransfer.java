package CVS.util;

import CVS.ProductConfig;

import java.io.File;

/**
 * Transfers the JX browser user profile from a previous version folder and deletes the old version folders.
 */
class JxProfileTransfer extends CVS.LifecycleObject
{
    /**
     * The File object representing the current JX browser profile, in the current version.
     */
    private File profileDir;

    /**
     * The folder name (name of directory, not full path) of the current version.
     */
    private String currentVersion;

    /**
     * Flag indicating that the current profile folder did not exist yet
     * when this object was created.
     */
    private boolean firstRun;

    /**
     * Creates a JxProfileTransfer for the given profile folder.
     *
     * @param profileDir     the File object representing the current JX browser profile, in the current version
     * @param currentVersion the folder name (name of directory, not full path) of the current version
     */
    public JxProfileTransfer(File profileDir, String currentVersion)
    {
        this.profileDir = profileDir;
        this.currentVersion = currentVersion;

        // Captured once. Both transferProfile and deleteOldVersions act only if the profile folder
        // was missing when this object was built. profileDir must not be null.
        firstRun = !profileDir.exists();
    }

    /**
     * Releases the resources acquired by this object, if it was not already released.
     * If it was already released, do nothing.
     */
    @Override
    public void release()
    {
        if (isReleased2())
        {
            return;
        }
        super.release();
    }

    /**
     * Must run before deleteOldVersions, which removes the folders this method copies from.
     */
    public void transferProfile()
    {
        try
        {
            if (!firstRun)
            {
                // the current profile already exists, preserve it then!
                return;
            }

            // look for a previous version next to the current profile folder
            File jxBase = profileDir.getParentFile();
            // The newest sibling folder other than currentVersion. Its "data" folder is copied
            // into profileDir/data.
            File source = findPreviousVersion(jxBase);

            if (source != null)
            {
                File profileTarget = new File(profileDir, "data");
                profileTarget.mkdirs();

                File profileSource = new File(source, "data");

                EventReporter.report("JX - transfer profile from: " + profileSource, this.getClass());
                FileUtils2.copyFolder(profileSource, profileTarget);
            }
            else
            {// no previous version next to the profile - look in the JxBrowser folder of the operating system
                // Null on systems other than Windows and Mac; findPreviousVersion then returns
                // null and this method returns early.
                jxBase = getJxBrowserDir();
                File oldVersion = findPreviousVersion(jxBase);
                if (oldVersion == null)
                {
                    return;
                }
                File profileTarget = new File(profileDir, "data");
                profileTarget.mkdirs();

                // In the operating system folder the data folder name carries the client code
                // suffix, unlike the sibling layout.
                File profileSource = new File(oldVersion, "data" + ProductConfig.getClientCode());

                EventReporter.report("JX - transfer profile from: " + profileSource, this.getClass());
                FileUtils2.copyFolder(profileSource, profileTarget);
            }
        }
        catch (Throwable err)
        {
            // Failures are reported and swallowed, so a copy may stop part way.
            ErrorReporter.report(err, CustomReleaseConfigurator.class, "Tansfer the JX profile");
        }
    }

    public void deleteOldVersions()
    {
        try
        {
            // Removes every entry beside the current version, plain files included, then empties
            // the whole operating system JxBrowser folder regardless of version.
            if (!firstRun)
            {
                // the profile was already present, nothing to clean up
                return;
            }

            // A profileDir without a parent makes jxBase null. The exception is caught below and
            // the operating system cleanup is skipped.
            File jxBase = profileDir.getParentFile();
            // delete all files and folders next to the current profile, except the current version

            File[] allFiles = jxBase.listFiles();
            if (allFiles != null)
            {
                for (File f : allFiles)
                {
                    // The name must match exactly, case included.
                    if (!f.getName().equals(currentVersion))
                    {
                        EventReporter.report("JX - delete: " + f, this.getClass());
                        if (f.isDirectory())
                        {
                            FileUtils2.deleteFolder(f);
                        }
                        else
                        {
                            f.delete();
                        }
                    }
                }
            }

            // delete all files and folders from the JxBrowser folder of the operating system
            jxBase = getJxBrowserDir();
            // On other systems jxBase is null here. The NullPointerException is caught below,
            // after the sibling cleanup has already run.
            File[] remnantFiles = jxBase.listFiles();
            if (remnantFiles != null)
            {
                for (File f : remnantFiles)
                {
                    EventReporter.report("JX - delete: " + f, this.getClass());
                    if (f.isDirectory())
                    {
                        FileUtils2.deleteFolder(f);
                    }
                    else
                    {
                        f.delete();
                    }
                }
            }
        }
        catch (Throwable err)
        {
            ErrorReporter.report(err, CustomReleaseConfigurator.class, "Delete the old JX versions");
        }
    }

    /**
     * Returns the JxBrowser folder according to the operating system.
     * On Windows, the path is: %LOCALAPPDATA%\JxBrowser
     * On Mac, the path is: ~/Library/Application Support/JxBrowser
     *
     * @return the File object representing the JxBrowser folder, or null on other systems
     */
    private File getJxBrowserDir()
    {
        // Also returns null when LOCALAPPDATA or user.home is unset or empty.
        CVS.OperatingSystem os = CVS.OperatingSystem.detect();
        if (os == CVS.OperatingSystem.WINDOWS)
        {
            String appdata = System.getenv("LOCALAPPDATA");
            if (appdata != null && !appdata.isEmpty())
            {
                File appDataFolder = new File(appdata);
                return new File(appDataFolder, "JxBrowser");
            }
        }
        else if (os == CVS.OperatingSystem.MAC)
        {
            String userDir = System.getProperty("user.home");
            if (userDir != null && !userDir.isEmpty())
            {
                File homeFolder = new File(userDir);
                homeFolder = new File(homeFolder, "Library");
                homeFolder = new File(homeFolder, "Application Support");
                return new File(homeFolder, "JxBrowser");
            }
        }

        return null;
    }

    /**
     * Finds the most recent version folder inside the given folder.
     * Ignores the current version and anything that is not a folder.
     *
     * @param top the File representing the folder under which to find a recent version
     * @return the most recent version folder inside top, or null if there is none
     */
    private File findPreviousVersion(File top)
    {
        File result = null;

        if (top != null && top.exists() && top.isDirectory())
        {
            try
            {
                String ourVersion = currentVersion;
                File[] siblings = top.listFiles();
                if (siblings != null)
                {
                    for (File folder : siblings)
                    {
                        if (folder.isDirectory() && !folder.getName().equals(ourVersion))
                            // version folder, is not current
                        {
                            // On a tie the first folder listed wins, and listFiles gives no
                            // guaranteed order.
                            if (result == null)
                            {
                                result = folder;
                            }
                            else if (compareVersions(result.getName(), folder.getName()) < 0)
                            {// this version is newer than the previous
                                result = folder;
                            }
                        }
                    }
                }
            }
            catch (Throwable err)
            {
                ErrorReporter.report(err, CustomReleaseConfigurator.class,
                        "Identify the previous JX version in location: " + top);
            }
        }

        return result;
    }

    /**
     * Compares the version numbers from version1 to version2, component by component.
     *
     * @param version1 may be any version string
     * @param version2 may be any version string
     * @return negative number, if version1 is older than version2.
     * returns zero if the two compared version strings are equal.
     * returns positive number if version1 is newer than version2.
     */
    private int compareVersions(String version1, String version2)
    {
        int rv = 0;
        // Example: "1.10.2" against "1.9" compares 1 with 1, then "10.2" against "9", which
        // compares 10 with 9 and is positive. When only one side has a dot, only its first
        // component is compared, so "2.0" and "2" are equal. A dot at index 0 does not count as a
        // split point.
        int dot1 = version1.indexOf('.');
        int dot2 = version2.indexOf('.');

        if (dot1 < 0 && dot2 < 0)
        {// no dots, compare as numbers
            return compareNumeric(version1, version2);
        }
        else if (dot1 > 0 && dot2 > 0)
        {// both versions can be dissected
            rv = compareNumeric(version1.substring(0, dot1), version2.substring(0, dot2));
            if (rv == 0)
            {// the first components are equal, try to compare the rest:
                rv = compareVersions(version1.substring(dot1 + 1), version2.substring(dot2 + 1));
            }
        }
        else if (dot1 > 0)
        {
            rv = compareNumeric(version1.substring(0, dot1), version2);
        }
        else if (dot2 > 0)
        {
            rv = compareNumeric(version1, version2.substring(0, dot2));
        }
        else
        {// fall back to plain string comparison
            rv = version1.compareTo(version2);
        }

        return rv;
    }

    /**
     * Compares the integer values of the two given strings.
     * If any of the given strings can't be parsed as an integer, it compares their leading digits,
     * and falls back to regular String comparison if those are equal.
     *
     * @param value1 any string
     * @param value2 any string
     * @return negative, if value1 < value2.
     * 0, if value1 is equal to value2.
     * positive, if value1 > value2.
     */
    private int compareNumeric(String value1, String value2)
    {
        // Numeric comparison comes first, so "10" ranks above "9", unlike plain string order.
        // Values that are not plain integers, or that exceed int range, fall back below.
        try
        {
            int val1 = Integer.parseInt(value1);
            int val2 = Integer.parseInt(value2);
            if (val1 < val2)
            {
                return -1;
            }
            else if (val1 > val2)
            {
                return +1;
            }
            else
            {
                return 0;
            }
        }
        catch (Throwable err)
        {
            // Example: "12b" against "9a" compares the leading 12 with 9 and is positive. "rc1"
            // against "rc2" has no leading digits on either side, so it ends in the string
            // comparison and is negative.
            int a = compareNumericOrLexical(leadingDigits(value1), leadingDigits(value2));
            if (a != 0)
            {
                return a;
            }
            return value1.compareTo(value2); // the bottom line for string comparison, no error is thrown.
        }
    }

    /**
     * Returns the leading (continuous at the beginning of the string) digits from the given string.
     * any subsequent digits are ignored. For example:
     * "123456" => "123456"
     * "0123abcd456" => "0123"
     * "a123456" => ""
     *
     * @param s any string
     * @return any substring at the beginning of s, containing only digits.
     */
    private String leadingDigits(String s)
    {
        int endIdx = -1;
        for (int i = 0; i < s.length(); i++)
        {
            if (Character.isDigit(s.charAt(i)))
            {
                endIdx = i;
            }
            else
            {
                break;
            }
        }

        if (endIdx < 0)
        {
            return "";
        }
        else if (endIdx == s.length() - 1)
        {
            return s;
        }
        else
        {
            return s.substring(0, endIdx + 1);
        }
    }

    /**
     * Compares the two given digit strings.
     * An empty string ranks after a non-empty one. If both strings can be parsed as integers,
     * they are compared as integers, otherwise by plain string comparison.
     *
     * @param s1 any string
     * @param s2 any string
     * @return -1, if s1 is smaller.
     * 0, if the two strings are equal
     * +1, if s1 is bigger.
     */
    private int compareNumericOrLexical(String s1, String s2)
    {
        if (s1.isEmpty() && s2.isEmpty())
        {
            return 0;
        }
        else if (s1.isEmpty())
        {// an empty value ranks after any digits
            // So a name without leading digits ranks newer than a numbered one: "beta" against "3"
            // is positive.
            return +1;
        }
        else if (s2.isEmpty())
        {
            return -1;
        }
        else
        {// both strings seem to be numbers, and can be parsed by Integer.
            try
            {
                int val1 = Integer.parseInt(s1);
                int val2 = Integer.parseInt(s2);
                if (val1 < val2)
                {
                    return -1;
                }
                else if (val1 > val2)
                {
                    return +1;
                }
                else
                {
                    return 0;
                }
            }
            catch (Throwable err)
            {// any of the s1 or s2 is not a number, we don't compare as number...
                // Only reached when a digit run overflows int. Then "10000000000" ranks below "9"
                // because '1' sorts before '9'.
                return s1.compareTo(s2);
            }
        }
    }
}
