/*
 * Rebuilds the panel as a vertical Splitter over mainLayout. It drops the secondary split and all
 * children, and puts topSplit back into mainLayout at index 1 when it is hidden. It then installs
 * a new contentSplit as the center component.
 */
package CVS.news.ui;

import CVS.ComponentsV2.splitpane.ExpandTarget;
import CVS.ComponentsV2.splitpane.Orientation;
import CVS.ComponentsV2.splitpane.ResizePushMode;
import CVS.ComponentsV2.splitpane.ResizeScope;
import CVS.ComponentsV2.splitpane.Splitter;
import CVS.util.MonitorTask;

class RefreshLayoutTask extends MonitorTask
{
  final NewsTabPanel window;

  RefreshLayoutTask(NewsTabPanel newsTabPanel)
  {
    super();
    this.window = newsTabPanel;
  }

  @Override
  protected void execute()
  {
    // With secondarySplit null, the row handlers, which use it only when contentSplit is null, act
    // on the new contentSplit.
    this.window.secondarySplit = null;
    this.window.removeAll();
    if (!this.window.topSplit.isVisible()) {
      this.window.mainLayout.insert(this.window.topSplit, 1);
      this.window.topSplit.setVisible(true);
    }
    this.window.contentSplit = new Splitter(this.window.mainLayout, Orientation.ALIGNEMENT_VERTICAL, ResizePushMode.RESIZE_NEXT_COMPONENT_AND_PUSH_THE_REST, ResizeScope.RESIZE_ALL_COMPONENTS, ExpandTarget.EXPAND_TO_CONTAINER_EDGE, 11, 10, Splitter.DEFAULT);

    // install binds the splitter to mainLayout before it is added to the panel and laid out by
    // updateLayout.
    this.window.contentSplit.install(this.window.mainLayout);
    this.window.add(this.window.contentSplit, "Center");
    this.window.contentSplit.updateLayout();
  }
}
