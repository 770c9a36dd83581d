/*
 * When an ancestor of the watched component is added, hands a new OpenWindowTask to
 * SwingUtils.invokeLater, so the PreviewStocksContent later focuses its default component.
 */
package CVS.order.entry.widgets;

import java.util.Objects;

import javax.swing.event.AncestorEvent;

/**
 * 打开窗口监听器
 */
class OpenWindowListener extends CVS.ComponentsV2.listener.AncestorListenerAdapter {
    final PreviewStocksContent context;

    OpenWindowListener(PreviewStocksContent context) {
        this.context = Objects.requireNonNull(context);
    }

    @Override
    public void handleAdded(AncestorEvent event) {
        CVS.util.SwingUtils.invokeLater(new OpenWindowTask(this));
    }
}
