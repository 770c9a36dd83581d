/*
 * Shares one table of label texts among callers. getInstance creates the instance on first use,
 * and acquire and releaseRef count its users. When the count drops to zero, the instance's table
 * is cleared and the instance is dropped, so the next getInstance builds a fresh one.
 */
package CVS.appearance.rows;

import CVS.i18n.Messages;

// Singleton
public class LabelTexts
{
    private static int refCount;
    private static LabelTexts instance;

    public static void acquire()
    {
        synchronized (LabelTexts.class)
        {
            ++refCount;
        }
    }

    public static void releaseRef()
    {
        synchronized (LabelTexts.class)
        {
            --refCount;
        }

        if (refCount == 0)
            disposeIfUnused();
    }

    public static LabelTexts getInstance()
    {
        if (instance == null)
        {
            synchronized (LabelTexts.class)
            {
                if (instance == null)
                    instance = new LabelTexts();
            }
        }

        return instance;
    }

    private static void disposeIfUnused()
    {
        if (refCount != 0)
            return;

        if (instance != null)
        {
            synchronized (LabelTexts.class)
            {
                if (instance != null)
                {
                    instance.clearLabels();
                    instance = null;
                }
            }
        }
    }

    /**
     * Built when the instance is created, so the message lookups happen at that point. Indexes 0
     * to 9 are message texts, 10 to 19 are "1-" through "10-" followed by the year text, and 20 is
     * "5-" followed by a second message.
     */
    private String[] labels = { Messages.getMessage("General", "id_white"), Messages.getMessage("General", "id_red"), Messages.getMessage("General", "id_green"), Messages.getMessage("General", "id_blue"), Messages.getMessage("General", "id_gold"), Messages.getMessage("General", "id_purple"), Messages.getMessage("General", "id_orange"), Messages.getMessage("General", "id_pink"), Messages.getMessage("General", "id_silver"), Messages.getMessage("General", "id_copper"), "1-" + Messages.getMessage("General", "id_year"), "2-" + Messages.getMessage("General", "id_year"), "3-" + Messages.getMessage("General", "id_year"), "4-" + Messages.getMessage("General", "id_year"), "5-" + Messages.getMessage("General", "id_year"), "6-" + Messages.getMessage("General", "id_year"), "7-" + Messages.getMessage("General", "id_year"), "8-" + Messages.getMessage("General", "id_year"), "9-" + Messages.getMessage("General", "id_year"), "10-" + Messages.getMessage("General", "id_year"), "5-" + Messages.getMessage("Epx", "id_yr_fwd"), };

    private LabelTexts()
    {
    }

    private void clearLabels()
    {
        labels = null;
    }

    /**
     * The index is used as given, so anything outside 0 to 20 throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getLabel(int leg)
    {
        return labels[leg];
    }
}
