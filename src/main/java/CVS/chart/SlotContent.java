package CVS.chart;

import CVS.collections.ObjectList;

import java.awt.Graphics;
import java.util.Objects;

/**
 * The content box of a slot. It shows the symbol saved in the slot, and a press shows that
 * symbol in the chart with the chart's current settings. An empty slot shows nothing.
 */
class SlotContent extends LabelOverlay {
    private ChartSlot series;
    // The key the labels were last built for; a different key rebuilds them.
    private ChartKey shownKey;
    final Slot slot;

    public SlotContent(Slot slot, HostHolder host, ChartSlot series) {
        super(host);
        this.slot = Objects.requireNonNull(slot);
        this.series = series;
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        series = null;
        shownKey = null;
        super.release();
    }

    private ChartKey getKey() {
        ChartSlot model = series;
        return model == null ? null : model.getContent();
    }

    @Override
    protected boolean removeTooltip() {
        return super.removeTooltip() || shownKey != getKey();
    }

    @Override
    protected ObjectList createLabels(Graphics g) {
        shownKey = getKey();
        ObjectList labels = new ObjectList(1);
        // One text label inset 2 px.
        labels.add(new ChartLabel(this, shownKey == null ? "" : shownKey.toString(),
                getX() + 2, getY() + 2, getWidth() - 4, getHeight() - 4));
        return labels;
    }

    @Override
    protected void onPressed() {
        ChartKey key = getKey();
        if (key == null || getHost() == null) {
            return;
        }
        slot.parent.applySelection(key);
    }

    @Override
    protected ChartTooltip2 createTooltip(String text) {
        ChartTooltip2 tooltip = super.createTooltip(text);
        tooltip.setPlacement(LabelPosition.BELLOW_OWNER);
        return tooltip;
    }

    /**
     * The saved symbol, or null (no tooltip) for an empty slot.
     */
    @Override
    protected String createTooltipText() {
        ChartKey key = getKey();
        return key == null ? null : key.toString();
    }
}
