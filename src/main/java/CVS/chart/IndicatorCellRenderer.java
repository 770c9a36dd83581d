/*
 * List cell renderer that keeps one IndicatorCellView per indicator in a Hashtable and hands the
 * same view back on every later call, refreshing it with the current selection state. clearCache
 * drops the views so new ones are built on the next render.
 */
package CVS.chart;

import java.awt.Component;
import java.util.Hashtable;
import java.util.Objects;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

class IndicatorCellRenderer implements ListCellRenderer {
    private Hashtable cache;
    final IndicatorsDialog owner;

    public IndicatorCellRenderer(IndicatorsDialog owner) {
         Objects.requireNonNull(owner);
         this.owner = owner;
        this.cache = new Hashtable();
    }

    public void clearCache() {
        this.cache.clear();
    }

    public Component renderCell(JList list, AbstractIndicator indicator, int index, boolean selected, boolean focused) {
        // Hashtable throws on a null key, so every list value must be a non-null
        // AbstractIndicator.
        IndicatorCellView view = (IndicatorCellView)this.cache.get(indicator);
        if (view == null) {
            view = new IndicatorCellView(this.owner, indicator);
            this.cache.put(indicator, view);
        }
        view.update(indicator, selected);
        return view;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focused) {
        return this.renderCell(list, (AbstractIndicator)value, index, selected, focused);
    }
}
