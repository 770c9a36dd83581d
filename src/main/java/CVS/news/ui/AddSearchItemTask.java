/*
 * Adds a piece of text to the owner panel's search combo, makes it the selected entry and closes
 * the combo's drop-down, all when the task's execute hook runs.
 */
package CVS.news.ui;

import CVS.util.RunnableTask;

import java.util.Objects;

class AddSearchItemTask extends RunnableTask {

    final String text;

    final NewsSearchPanel2 owner;

    AddSearchItemTask(NewsSearchPanel2 owner, String st) {
        super();

        this.text=st;

        /* assert */ Objects.requireNonNull(owner);

        this.owner=owner;
    }

    /**
     * Adds the text to the search combo and selects it.
     */
    @Override
    public void execute() {
        owner.searchCombo.addItem(text);
        owner.searchCombo.setSelectedItem(text);
        owner.searchCombo.setPopupVisible(false);
    }
}
