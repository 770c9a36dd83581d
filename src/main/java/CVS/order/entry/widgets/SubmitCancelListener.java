/*
 * Translates start and stop signals into the action strings "Submit" and "Cancel" and sends them
 * to any StringActionListener. That target is required to be non-null at construction.
 */
package CVS.order.entry.widgets;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

// ========================================
// 自定义监听器
// ========================================

/**
 * 提交/取消监听器
 */
class SubmitCancelListener implements CVS.ComponentsV2.listener.StartStopListener {
    final StringActionListener panel;

    SubmitCancelListener(StringActionListener panel) {
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void onStart() {
        panel.actionPerformed("Submit");
    }

    @Override
    public void onStop() {
        panel.actionPerformed("Cancel");
    }
}
