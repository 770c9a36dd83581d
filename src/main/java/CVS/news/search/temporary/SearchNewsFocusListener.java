/*
 * Focus listener that, when the watched text document loses focus, copies the document's whole
 * text into the window's header title field. A failed read is reported and leaves the field
 * unchanged.
 */
package CVS.news.search.temporary;

import CVS.ComponentsV2.listener.FocusListenerAdapter;
import CVS.util.ErrorReporter;

import java.awt.event.FocusEvent;
import java.util.Objects;

import javax.swing.text.Document;

class SearchNewsFocusListener extends FocusListenerAdapter
{
    final Document doc;
    final SearchNewsWindow owner;

    SearchNewsFocusListener(SearchNewsWindow owner, Document doc) {
        this.doc = doc;
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void handleFocusLost(FocusEvent focusEvent)
    {
        try
        {
            // getText(0, getLength()) reads the full document contents, from the first character
            // to the last.
            owner.tagPanel.getTitleField().setText(doc.getText(0, doc.getLength()));
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(),
                "SearchNewsWindow.getFocusAdapter(...).new CVSFocusAdapter() {...}.adapter_focusLost() - ");
        }
    }
}
