/*
 * Gathers refresh requests into pending flags and, when the scheduled task runs, sends each
 * pending kind to the owning dispatcher exactly once. Many requests made before one run collapse
 * into a single notification per kind.
 */
package CVS.H.chart.overlay;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * 延迟刷新任务，负责合并短时间内的多次刷新请求。
 */
class DeferredRefresh extends ScheduledTask {
    final RefreshDispatcher owner;
    DeferredRefresh(RefreshDispatcher owner){
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    /**
     * 执行延迟刷新动作。
     */
    @Override
    public void execute(){
        boolean repaint, layout, resize, rebuild;
        // Flags are copied and cleared under the lock, then the callbacks run outside it; a
        // request made during the callbacks sets its flag again and is handled on the next run
        // rather than lost.
        synchronized (this) {
            repaint = repaintPending;
            layout  = layoutPending;
            resize  = resizePending;
            rebuild = rebuildPending;
            repaintPending = layoutPending = resizePending = rebuildPending = false;
        }

        // 取出标记后依次通知宿主
        if(rebuild) owner.fireRepaint();
        if(resize)  owner.fireStyleChanged();
        if(layout)  owner.fireAnchorChanged();
        if(repaint) owner.fireSizeChanged();
    }

    /**
     * All four flags are guarded by this object's monitor: request methods set them and execute
     * clears them.
     */
    private boolean rebuildPending;
    private boolean repaintPending;
    private boolean layoutPending;
    private boolean resizePending;

    /**
     * 标记需要重建的刷新。
     */
    public void requestRebuild(){ synchronized (this) { rebuildPending = true; } }

    /**
     * 标记需要重绘的刷新。
     */
    public void requestRepaint(){ synchronized (this) { repaintPending = true; } }

    /**
     * 标记需要修正尺寸的刷新。
     */
    public void requestResize(){ synchronized (this) { resizePending = true; } }
}
