/*
 * Check-box listener for the search window. It dispatches on the check box name: "Time Limit"
 * toggles the days field, "Body" or "Headline" recomputes whether the search combo is enabled, and
 * "Predefined Category" or "Custom Search" recomputes the whole window's enabled state. Any other
 * name is ignored. Errors are reported along with the name and state.
 */
package CVS.news.search.temporary;

import CVS.ComponentsV2.listener.CheckListener;
import CVS.util.ErrorReporter;

import java.util.Objects;

class SearchNewsCheckBoxObserver implements CheckListener
{
    final SearchNewsWindow owner;

    SearchNewsCheckBoxObserver(SearchNewsWindow owner)
    {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void checkPerformed(String name, boolean selected)
    {
        try
        {
            if (name.equals("Time Limit"))
            {
                // The days field follows the check box directly, so it is editable only while the
                // limit is checked.
                owner.getTimeLimitField().setEnabled(selected);
            }
            else if (name.equals("Body") || name.equals("Headline"))
            {
                owner.updateSearchComboEnable();
            }
            else if (name.equals("Predefined Category") || name.equals("Custom Search"))
            {
                owner.updateEnableStatus();
            }
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(),
                "SearchNewsWindow.CheckBoxObserver.checkPerformed() - " + name + ": " + selected);
        }
    }
}
