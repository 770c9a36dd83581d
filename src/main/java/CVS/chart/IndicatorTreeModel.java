/*
 * Tree model that keeps one IndicatorGroup2 per indicator and rebuilds every display row from them
 * whenever an indicator is added, removed or the whole list is replaced.
 */
package CVS.chart;

import CVS.collections.ObjectList;

import java.util.Vector;

class IndicatorTreeModel extends ChartInfoPanel {
    private ObjectList items = new ObjectList(1);

    public IndicatorTreeModel() {
    }

    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }
        this.items.release();
        super.release();
    }

    public void addIndicator(AbstractIndicator indicator) {
        this.items.add(new IndicatorGroup2(this, indicator));
        this.rebuildItems();
    }

    public void removeIndicator(AbstractIndicator indicator) {
        for (int i = 0; i < this.items.size(); ++i) {
            IndicatorGroup2 group = (IndicatorGroup2)this.items.get(i);
            // Matching is by identity, so an equal but distinct indicator object is not removed.
            if (group.getIndicator() != indicator) continue;
            this.items.removeIdentity(group);
        }
        this.rebuildItems();
    }

    public void setIndicators(Vector indicators) {
        this.items.clear();
        for (int i = 0; i < indicators.size(); ++i) {
            AbstractIndicator indicator = (AbstractIndicator)indicators.elementAt(i);
            this.items.add(new IndicatorGroup2(this, indicator));
        }
        this.rebuildItems();
    }

    /**
     * Row layout: a 10-unit gap before each group except the first, the group header, then a
     * 5-unit gap before each child, and one blank row at the end. Two groups with two children
     * each give header, gap, child, gap, child, gap, header, gap, child, gap, child, blank.
     */
    protected void rebuildItems() {
        this.clearRows();
        for (int i = 0; i < this.items.size(); ++i) {
            IndicatorGroup2 group = (IndicatorGroup2)this.items.get(i);
            if (i > 0) {
                this.addRow(new ChartIndentRow(this, 10));
            }
            this.addRow(group.getHeader());
            for (int j = 0; j < group.getChildCount(); ++j) {
                this.addRow(new ChartIndentRow(this, 5));
                ColoredIndicatorItem child = group.getChild(j);
                // The gap row is already added, so a null child still leaves its gap.
                if (child == null) continue;
                this.addRow(child);
            }
        }
        this.addRow(new ChartBlankRow(this));
    }
}
