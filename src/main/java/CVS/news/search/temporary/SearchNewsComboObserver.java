/*
 * Combo listener that copies the value of an object event into the window's header title field.
 * The string and boolean events do nothing.
 */
package CVS.news.search.temporary;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

class SearchNewsComboObserver implements ValueListener
{
    final SearchNewsWindow owner;

    SearchNewsComboObserver(SearchNewsWindow owner)
    {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void putObject(String id, Object object)
    {
        if (owner.getTagTextField() != null)
        {
            // The value must be a String or null, otherwise the cast throws ClassCastException.
            owner.getTagTextField().setText((String) object);
        }
    }

    @Override
    public void putString(String id, String value)
    {

    }

    @Override
    public void putBoolean(String id, boolean value)
    {

    }
}
