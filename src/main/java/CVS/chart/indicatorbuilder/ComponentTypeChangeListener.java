/*
 * Reacts to a new style picked in the component combo of an IndicatorComponentPage. It rebuilds
 * that page's field editor and writes the new style, builder and fields straight into the page's
 * package-visible members. Only object values are acted on; string and boolean updates are
 * ignored. After swapping the panel, it repaints and notifies the PopupContent two containers
 * above the page panel.
 */
package CVS.chart.indicatorbuilder;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.listener.ValueListener;
import CVS.indicator.builder.IndicatorComponentDialog;
import CVS.chart.candle.ChartConditionFactory;
import CVS.chart.candle.IndicatorStyle2;

import java.awt.Container;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

class ComponentTypeChangeListener implements ValueListener {

    final IndicatorComponentPage page;

    ComponentTypeChangeListener(IndicatorComponentPage page) {
        this.page = Objects.requireNonNull(page);
    }
    @Override
    public void putString(String key, String value) {
    }

    @Override
    public void putBoolean(String key, boolean value) {
    }

    /**
     * Handles style changes from the indicator component type combo box.
     * <p>
     * Rebuilds the {@link ButtonActionListener} for the selected style,
     * replaces the component builder panel, and notifies the enclosing popup.
     *
     * @param key   the property key
     * @param style the newly selected indicator style
     */
    public void onStyleChanged(String key, IndicatorStyle2 style) {
        page.componentType = ChartConditionFactory.create(style);

        // The new dialog replaces the old one, so text typed into the previous fields is not
        // carried over; onNext reads from these replacements.
        page.builder = new IndicatorComponentDialog(null, page.listener, page.componentType);
        page.nameField = page.builder.getNameField();
        page.idField = page.builder.getValueField();

        ComponentPanel buttonPanel = page.builder.getFieldsPanel();

        EmptyBorder outerBorder = (EmptyBorder) BorderFactory.createEmptyBorder(5, 5, 5, 5);
        TitledBorder innerBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder());
        CompoundBorder comboBorder = BorderFactory.createCompoundBorder(outerBorder, innerBorder);
        buttonPanel.setBorder(comboBorder);

        // Index 1 is the fields panel added after the combo row. Adding without a constraint puts
        // the replacement in the BorderLayout centre.
        page.pagePanel.remove(1);
        page.pagePanel.add(buttonPanel);

        Container parent = page.pagePanel.getParent().getParent();

        parent.repaint();

        parent = page.pagePanel.getParent().getParent();

        // Throws ClassCastException unless the page panel sits two levels inside a PopupContent.
        PopupContent content = (PopupContent) parent;
        content.onAction();

    }

    @Override
    public void putObject(String key, Object value) {

        // Any value that is not an IndicatorStyle2 fails this cast.
        onStyleChanged(key, (IndicatorStyle2) value);
    }

}
