/*
 * RunnableTask that selects a given text in a SearchComboBoxPanel's combo and then hides the
 * combo's popup list. The owner must not be null.
 */
package CVS.news.search.temporary;

import CVS.util.RunnableTask;

import java.util.Objects;

class SearchComboItemSetter extends RunnableTask
{
    final String text;
    final SearchComboBoxPanel owner;

    SearchComboItemSetter(SearchComboBoxPanel owner, String text)
    {
        this.text = text;
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void execute() {
        owner.searchCombo.setSelectedItem(text);
        owner.searchCombo.setPopupVisible(false);
    }
}
