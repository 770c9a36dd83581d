/*
 * Futures and options leg types, each with a code that fromCode matches when reading from xml and
 * a label key localized in toString.
 */
package CVS.orderentry5;

import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

enum LegType
{

    FUTURES("futures", "id_futures"), OPTIONS("options", "id_options");

    private String code;
    private String label;

    /**
     * A null or unknown code returns null; any error during the lookup is reported.
     */
    static LegType fromCode(String code)
    {
        LegType lt = null;
        try
        {
            LegType[] types = values();
            for (int i = 0; i < types.length; i++)
            {
                if (types[i].code.equals(code))
                    return types[i];
            }
        } catch (Throwable t)
        {
            ErrorReporter.report(t, LegType.class, "Ticket Entry - legs type - from xml");
        }
        return lt;
    }

    LegType(String code, String label)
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
        // For example, OPTIONS looks up id_options in the General messages.
        String resourceKey = label;
        return Messages.getMessage("General", resourceKey);
    }

}
