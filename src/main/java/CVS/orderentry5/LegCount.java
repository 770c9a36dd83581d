/*
 * Leg-count choices, each with a code that fromCode matches when reading from xml and a label used
 * as a message key. toString returns the localized text from the General messages.
 */
package CVS.orderentry5;

import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

enum LegCount
{
    SIDEBYSIDE ("Default", "Default"),
    OneLeg("1leg", "Single - 1 Leg"),
    TwoLegs ("2legs", "Spread - 2 Legs"),
    ThreeLegs ("3legs", "Spread - 3 Legs"),
    FourLegs ("4legs", "Spread - 4 Legs");

    private String code;
    private String label;

    /**
     * Compares each code with equals, so a null or unknown code returns null rather than failing.
     */
    static LegCount fromCode(String code)
    {
        LegCount lt = null;
        try
        {
            LegCount[] types = values();
            for (int i = 0; i < types.length; i++)
            {
                if (types[i].code.equals(code))
                    return types[i];
            }
        } catch (Throwable t)
        {
            ErrorReporter.report(t, LegCount.class, "Ticket Entry - legs number - from xml");
        }
        return lt;
    }

    LegCount(String code, String label)
    {
        this.code = code;
        this.label = label;
    }

    public String getCode()
    {
        return code;
    }

    @Override
    public String toString()
    {
        // The label is the message key; for example, TwoLegs looks up "Spread - 2 Legs".
        String resourceKey = label;
        return Messages.getMessage("General", resourceKey);
    }

}
