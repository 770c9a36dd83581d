/*
 * When an ancestor of the watched component is added, hands a new AncestorShownTask to
 * SwingUtils.invokeLater, which later makes the PreviewEQTContent apply its default focus.
 */
package CVS.order.entry.widgets;

import java.util.Objects;

import javax.swing.event.AncestorEvent;

/**
 * 祖先显示监听器
 */
class AncestorShownListener extends CVS.ComponentsV2.listener.AncestorListenerAdapter {
    final PreviewEQTContent context;

    AncestorShownListener(PreviewEQTContent context) {
        this.context = Objects.requireNonNull(context);
    }

    @Override
    public void handleAdded(AncestorEvent event) {
        CVS.util.SwingUtils.invokeLater(new AncestorShownTask(this));
    }
}
