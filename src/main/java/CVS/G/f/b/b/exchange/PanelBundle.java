/*
 * Collects the panels a FilterFactory builds into two parallel lists, one of panels and one of
 * label-width participants. They are added in pairs, so index i in each list refers to the same
 * section.
 */
package CVS.G.f.b.b.exchange;

import java.util.ArrayList;
import java.util.List;

class PanelBundle {
    private final List panels;
    private final List filters = new ArrayList();

    PanelBundle() {
        panels = new ArrayList();
    }

    public void add(ControlledPanel panel, LabelWidthAware filter) {
        this.panels.add(panel);
        this.filters.add(filter);
    }

    public List getPanels() {
        return panels;
    }

    public List getFilters() {
        return filters;
    }

}
