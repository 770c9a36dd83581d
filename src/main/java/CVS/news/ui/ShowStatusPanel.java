/*
 * Task that NewsTabPanel.setSplitLayout runs through SwingUtils.runLargeOperation when the news
 * tab is hidden. It rebuilds the panel's vertical layout without the split between content and
 * table of contents. The toolbar and headline list go into a new secondary splitter.
 */
package CVS.news.ui;

import java.awt.BorderLayout;
import java.util.Objects;

import CVS.ComponentsV2.splitpane.ResizeScope;
import CVS.ComponentsV2.splitpane.ResizePushMode;
import CVS.ComponentsV2.splitpane.ExpandTarget;
import CVS.ComponentsV2.splitpane.Splitter;
import CVS.ComponentsV2.splitpane.Orientation;
import CVS.util.RunnableTask;

/**
 * Removes the principal split between the headline pane and the content.
 */
class ShowStatusPanel extends RunnableTask {
    final NewsTabPanel owner;

    ShowStatusPanel(NewsTabPanel panel) {
        super();
        Objects.requireNonNull(panel);
        owner = panel;
    }

    @Override
    protected void execute() {
        // replace the content splitter by one that leaves out the top split.
        owner.contentSplit = null;
        // Once contentSplit is null, relayout and prepareSettingsForSave use only secondarySplit.
        // removeAll detaches the old splitter component before the new one is added.
        owner.removeAll();
        // Taking topSplit out of the shared mainLayout list leaves two items, the toolbar and the
        // headline scroll pane.
        owner.mainLayout.removeIdentity(owner.topSplit);
        owner.topSplit.setVisible(false);

        owner.secondarySplit = new Splitter(
            owner.mainLayout,
            Orientation.ALIGNEMENT_VERTICAL,
            ResizePushMode.RESIZE_NEXT_COMPONENT_AND_PUSH_THE_REST,
            ResizeScope.RESIZE_ALL_COMPONENTS,
            ExpandTarget.EXPAND_TO_CONTAINER_EDGE,
            11, 10, Splitter.DEFAULT_OPTIONS);
        owner.secondarySplit.setItems(owner.mainLayout);
        owner.add(owner.secondarySplit, BorderLayout.CENTER);
        owner.secondarySplit.setVisible(true);
        owner.secondarySplit.refresh();
    }
}
