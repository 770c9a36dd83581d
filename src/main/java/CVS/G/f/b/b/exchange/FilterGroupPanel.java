/*
 * Stacks a popup's filter sections in one column and acts as their SelectionController. When a
 * section changes, it asks this panel to rebuild the shared FilterModel from every section and
 * then notify listeners. The search panel is always first, followed by whatever sections the
 * factory creates. After layout, every section that reports a label width is set to the widest
 * one. A hover listener on each section collapses open submenus.
 */
package CVS.G.f.b.b.exchange;

import CVS.filter.ui.BaseFilterPanel;
import CVS.table.filter.header.FilterModel;
import ui.filter.popup.FilterPopup;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

public class FilterGroupPanel extends BaseFilterPanel
        implements SelectionController {


    private final HoverCollapseListener hoverListener;
    private final FilterModel model;
    private final List<ControlledPanel> panels;
    private final List<LabelWidthAware> filters;

    public FilterGroupPanel(final FilterModel model,
                            final FilterFactory factory,
                            final FilterPopup owner
    ) {
        this.model = model;
        this.panels = new ArrayList<>();
        this.filters = new ArrayList<>();
        this.panels.add(new SearchPanel(this, model));
        final var bundle = factory.createPanels(this, model, owner);
        this.panels.addAll(bundle.getPanels());
        this.filters.addAll(bundle.getFilters());

        this.hoverListener = new HoverCollapseListener();
        layoutPanels(this.panels);
        setBackground(Color.WHITE);
        // Example: label widths of 90 and 130 make both sections 130 wide. With no such sections
        // the stream is empty and nothing is set.
        int maxLabelWidth = this.filters.stream()
                .mapToInt(LabelWidthAware::getLabelWidth)
                .max().orElse(0);
        this.filters.forEach(c -> c.setLabelWidth(maxLabelWidth));
        this.panels.forEach(c->c.addMouseListener(hoverListener));

    }

    @Override
    public void dispose() {
        if (canClose()) return;

        this.panels.forEach(
                (c) -> {
                    c.removeMouseListener(hoverListener);
                    c.dispose();
                }
        );
        this.panels.clear();
        this.filters.clear();
        super.dispose();

    }


    private void layoutPanels(final List<ControlledPanel> panels) {
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.weightx = 1;
        c.weighty = 1;
        c.insets = new Insets(0, 0, 5, 0);
        c.fill = GridBagConstraints.BOTH;

        // First fill vertically
        c.gridx = 0;

        // gridy stays at its RELATIVE default and gridx is 0, so each panel lands below the
        // previous one in list order.
        for (ControlledPanel panel : panels) {
            this.add(panel, c);
        }
    }


    @Override
    public void clearSelection() {
        // The model is emptied first, then each section re-adds its own rule from its current
        // widgets. The result therefore reflects every section, not only the one that changed.
        model.clearFilter();
        panels.forEach((e) ->
            e.applySelection()
        );

        notifyListener();
    }

    @Override
    public void refresh2() {
        // Unlike clearSelection, this also resets every section's widgets, so there is no rule
        // left to rebuild.
        model.clearFilter();
        panels.forEach( e ->e.clearSelection());
        notifyListener();
    }

    @Override
    public void refresh() {
        // Resets the widgets only; the model is untouched and no listener is notified.
        panels.forEach( e ->e.clearSelection());
    }
}
