/*
 * Adjustment listener, attached by the ruler's linkScrollBar, that scrolls the horizontal ruler in
 * step with another pane's horizontal bar.
 */
package CVS.chart.ui2;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.Objects;

class RulerScrollSync implements AdjustmentListener {
    final HorizontalRuler ruler;
    RulerScrollSync(HorizontalRuler ruler) {
        Objects.requireNonNull(ruler);
        this.ruler = ruler;
    }
    /**
     * 滚动条的 值发生变化时调用
     */
    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) {
        
        int value = e.getValue();
        // 标尺 水平滚动条 同步横向滚动值
        this.ruler.getHorizontalScrollBar().setValue(value);
        // The ruler's bar may clamp the value to its own range, so the clamped value is written
        // back to keep both bars aligned.
        int newValue = this.ruler.getHorizontalScrollBar().getValue();
        // 更新到原先 滚动条对象
        e.getAdjustable().setValue(newValue);

    }
}
