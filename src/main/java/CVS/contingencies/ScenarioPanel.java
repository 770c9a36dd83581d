/*
 * Shows a popup menu with a scrollable list of scenario descriptions. refreshScenarios fills the
 * list from IndexedOrder entries, and value listeners passed through the add and remove methods
 * are notified when the list's value changes. The constructor requires a non-null RunControls and
 * builds a padded list with four visible rows inside a transparent panel.
 */
package CVS.contingencies;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ActionValueList;
import CVS.ComponentsV2.PopupMenu;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.listener.PropertyListener;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.Objects;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

class ScenarioPanel extends PopupMenu {
    private ActionValueList scenarioList = new ActionValueList("scenario_list");
    final RunControls controller;

    public ScenarioPanel(RunControls controller) {
        super();
        Objects.requireNonNull(controller);
        this.controller = controller;

        JScrollPane detailPanel = new JScrollPane(scenarioList);
        TransparentPanel mainPanel = new TransparentPanel();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(detailPanel, BorderLayout.CENTER);

        this.add(mainPanel);

        final int padding = 2;

        scenarioList.setBorder(
                BorderFactory.createEmptyBorder(padding, padding, padding, padding));
        // Uses the overridden getFont, so the list gets the default plain font rather than the
        // menu's inherited one.
        scenarioList.setFont(this.getFont());
        scenarioList.setVisibleRowCount(4);
    }

    @Override
    public void dispose() {
        if (isDisposed())
            return;

        super.dispose();
    }

    /**
     * Every element must be an IndexedOrder, or the cast throws. Each call replaces the whole list
     * content, in list order, as "instance - panel" strings.
     */
    void refreshScenarios(ObjectList scenarios) {

        ObjectListView items = scenarios.getView();

        Vector scenarioNames = new Vector();
        for (Object objItem: items) {
            IndexedOrder item = (IndexedOrder) objItem;

            TestTask task = item.getOrder();

            // Each line joins the task's getInstance and disposePanel results with " - ".
            String desc = task.getInstance() + " - " + task.disposePanel();

            scenarioNames.add(desc);
        }
        scenarioList.setListData(scenarioNames);

    }

    @Override
    public Font getFont() {
        return FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    }

    public void addScenarioListener(PropertyListener x) {
        scenarioList.addValueListener(x);
    }

    public void removeScenarioListener(PropertyListener x) {
        scenarioList.removeValueListener(x);
    }

}
