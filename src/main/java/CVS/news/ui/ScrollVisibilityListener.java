/*
 * On each vertical scroll change, turns the table's header highlight on while the last headline is
 * out of view. Released tabs and hidden or zero-size tables are skipped.
 */
package CVS.news.ui;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.Objects;

class ScrollVisibilityListener implements AdjustmentListener {

    final HeadlineTab tab;

    ScrollVisibilityListener(HeadlineTab tab) {
        /* assert */ Objects.requireNonNull(tab);

        this.tab=tab;
    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) {
      if (tab.view == null)
        return;
      if (tab.view.isVisible() && !tab.view.getVisibleRect().isEmpty()) {
        tab.view.setHeaderHighlight(!tab.view.isLastHeadlineVisible());
      }
    }
}
