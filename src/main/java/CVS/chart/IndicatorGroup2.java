/*
 * Builds one indicator's entry for the tree model: a header row titled with the indicator type and
 * one coloured child row, labelled N/A, for each selectable component. Rows are created once here;
 * the group only hands them back to the model when it lays out its rows.
 */
package CVS.chart;

import CVS.collections.ObjectList;

import java.util.Objects;

public class IndicatorGroup2 {
    private AbstractIndicator indicator;
    private ChartTitleRow headerItem;
    private ObjectList children;

    public IndicatorGroup2(IndicatorTreeModel model, AbstractIndicator indicator) {
         Objects.requireNonNull(model);
        this.indicator = indicator;
        this.headerItem = new ChartTitleRow(model, indicator.getTypeName());
        this.children = new ObjectList(indicator.getComponentCount());
        for (int i = 0; i < indicator.getComponentCount(); ++i) {
            String componentName = indicator.getComponentNameAt(i);
            // Components that are not selectable get no row, so the child count can be smaller
            // than the component count and child indexes need not match component indexes.
            if (!indicator.isSelectable(componentName)) continue;
            ColoredIndicatorItem item = new ColoredIndicatorItem(model, "N/A");
            // The colour is looked up by the component index i, not by the child's position.
            item.setColor3(indicator.getComponentColor(i));
            this.children.add(item);
        }
    }

    public AbstractIndicator getIndicator() {
        return this.indicator;
    }

    public int getChildCount() {
        return this.children.size();
    }

    public ColoredIndicatorItem getChild(int index) {
        return (ColoredIndicatorItem)this.children.get(index);
    }

    public ChartTitleRow getHeader() {
        return this.headerItem;
    }
}
