/*
 * Keeps one chart box per pivot indicator (indicators whose type name equals the PVP kind label),
 * keyed by indicator label, and answers which value range of a panel an indicator is drawn
 * against. Indicator add and remove events create or release boxes. setClip hands the current
 * chart to every box, and paintItems draws them in map order. The range and group queries read the
 * grouping given by setGrouping, so that call has to come before any of them.
 */
package CVS.chart;

import CVS.LifecycleObject;

import java.awt.Graphics;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

public class ChartItemManager extends LifecycleObject implements ItemSetListener{
    private ChartSettings2 context;
    private LayoutRects provider;
    private ChartArea series;
    private AbstractChart view;
    private ChartGroups grouping;
    /**
     * Maps indicator label to BaseChartBox; the only entries are the PivotLevelsOverlay instances
     * created in onItemAdded.
     */
    private HashMap items;

    public ChartItemManager(
            ChartSettings2 context,
            LayoutRects provider,
            ChartArea series) {
        items = new HashMap();
        this.context = context;
        this.provider = provider;
        this.series = series;
    }

    @Override public void release(){
        // Clears only the references; the boxes stay in items until clear releases them.
        if(isReleased2())
            return;
        view = null;
        provider = null;
        series = null;
    }

    public void onAttach(ChartSettings2 c){
    }

    public void onDetach(ChartSettings2 c){
    }

    public Collection getItems() {
        return items.values();
    }

    /**
     * Sets the refresher and passes it to all items.
     */
    public void setClip(AbstractChart c){
        // The chart is kept in view so that boxes created later in onItemAdded receive the same
        // chart as the existing ones.
        if(isReleased2())
            return;
        view = c;
        for(BaseChartBox n : (Collection<BaseChartBox>) items.values())
            n.setChart(view);
    }

    public void paintItems(Graphics g, InteractionMode z){
        if(isReleased2())
            return;
        for(BaseChartBox n : (Collection<BaseChartBox>) items.values())
            n.paint(g, z);
    }

    @Override public void clear(){
        // Each box is released before the map is emptied, so no box is left holding resources
        // after it is dropped.
        for(BaseChartBox n : (Collection<BaseChartBox>) items.values())
            n.release();
        items.clear();
    }

    @Override
    public void onItemAdded(AbstractIndicator g) {
        // Other indicator types get no box, so removing them later finds nothing in items and does
        // nothing.
        if(g.getTypeName().equals(ChartKind.PVP.getLabel())) {
            var quote = new PivotLevelsOverlay(g, context, provider, this);
            quote.setChart(view);
            items.put(g.getLabel(), quote);
        }
    }

    @Override
    public void onItemRemoved(AbstractIndicator g){
        String id = g.getLabel();
        // The remove result decides whether anything is released; a label never added gives null
        // and is skipped.
        BaseChartBox box = (BaseChartBox) items.remove(id);
        if(box != null)
            box.release();
    }

    /**
     * Returns the lower bound of the range the indicator uses: the left range for group 0 or a
     * single-indicator group, otherwise the left range for the panel's first item and the right
     * range for the rest. For example, in group 2 holding "A" then "B", "A" gets left min and "B"
     * gets right min.
     */
    public double getPrimaryValue(AbstractIndicator g) {
        String category = grouping.groupNameOf(g);
        int gid = grouping.indexOfGroup(category);
        DrawGroup panel = series.getPanel(gid);
        if(gid == 0)
            return panel.getLeftRange().min;
        if(grouping.groupIndicatorCount(category) == 1)
            return panel.getLeftRange().min;

        var first = (AbstractIndicator) panel.getItems().firstElement();
        return first.getLabel().equals(g.getLabel()) ?
                panel.getLeftRange().min :
                panel.getRightRange().min;
    }

    /**
     * Same choice of range as getPrimaryValue, but returns the upper bound.
     */
    public double getSecondaryValue(AbstractIndicator g) {
        String category = grouping.groupNameOf(g);
        int gid = grouping.indexOfGroup(category);
        DrawGroup panel = series.getPanel(gid);
        if(gid == 0)
            return panel.getLeftRange().max;
        if(grouping.groupIndicatorCount(category) == 1)
            return panel.getLeftRange().max;

        var first = (AbstractIndicator) panel.getItems().firstElement();
        return first.getLabel().equals(g.getLabel()) ?
                panel.getLeftRange().max :
                panel.getRightRange().max;
    }

    public void setGrouping(ChartGroups list){
        grouping = list;
    }

    public int getGroupIndex(AbstractIndicator m) {
        String bid = grouping.groupNameOf(m);
        return grouping.indexOfGroup(bid);
    }

    boolean isUngrouped(AbstractIndicator indicator) {
        String category = grouping.groupNameOf(indicator);
        return grouping.indexOfGroup(category) == 0;
    }

    /**
     * True only for the first item of a panel outside group 0; a missing panel, an empty or null
     * item list, or a null first item all give false.
     */
    boolean isLeadingItem(AbstractIndicator indicator) {
        String category = grouping.groupNameOf(indicator);
        int gid = grouping.indexOfGroup(category);
        DrawGroup panel = series.getPanel(gid);
        if(gid == 0 || panel == null)
            return false;
        Vector list = panel.getItems();
        if(list == null || list.size() == 0)
            return false;
        AbstractIndicator first = (AbstractIndicator) list.firstElement();
        return first == null ? false : first.getLabel().equals(indicator.getLabel());
    }

    /**
     * True when the group's stored indicator id equals this indicator's label; group 0 never
     * counts as paired.
     */
    boolean hasPairedItem(AbstractIndicator indicator){
        String gid = grouping.groupNameOf(indicator);
        if(grouping.indexOfGroup(gid) == 0)
            return false;
        String aid = grouping.indicatorId(gid);
        return aid == null ? false : aid.equals(indicator.getLabel());
    }
}
