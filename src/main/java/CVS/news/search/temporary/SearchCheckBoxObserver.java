/*
 * Routes check-box changes from the search window's filter panel back to that window: the
 * time-limit box turns the days spinner on or off, and the headline and body boxes make the window
 * decide again whether search input is allowed.
 */
package CVS.news.search.temporary;

import CVS.ComponentsV2.listener.CheckListener;
import CVS.util.ErrorReporter;

import java.util.Objects;

class SearchCheckBoxObserver implements CheckListener
{
  final SearchTemporaryNewsWindow owner;
  
  SearchCheckBoxObserver(SearchTemporaryNewsWindow parent)
  {
    // Fails at once on a null window, because every callback reads from it.
    Objects.requireNonNull(parent);
    owner = parent;
  }
  
  @Override
  public void checkPerformed(String label, boolean selected)
  {
    try
    {
      if (label.equals("Time Limit")) {
        owner.searchFilterPanel.getDaysSpinner().setEnabled(selected);
      } else if ((label.equals("Body")) || (label.equals("Headline"))) {
        owner.setSearchComboBoxEnableStatus();
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "SearchNewsWindow.CheckBoxObserver.checkPerformed() - " + label + ": " + selected);
    }
  }
}
