/*
 * Shows a toolbar for contingency templates held by a ContingencyTemplateManager. It has one
 * button that opens the template editor and one numbered toggle label per template, all in the
 * "default" tool group. ContingencyPanelListener turns clicks into editor or active-template
 * changes on the model. ContingencyModelListener is registered on the model and can trigger
 * rebuilds. rebuildButtons either recreates the whole group or only refreshes the selection and
 * appearance of the existing template buttons. destroy unregisters from the model and disposes
 * every button.
 */
package CVS.contingency;

import CVS.ComponentsV2.ToolsBar;
import CVS.ComponentsV2.buttons.ActionSource;
import CVS.ComponentsV2.buttons.ToggleActionSource;
import CVS.ComponentsV2.toolbar.GradientButton;
import CVS.ComponentsV2.toolbar.ToolBarButton;
import CVS.IconLoader;
import CVS.collections.ObjectListView;
import CVS.workspace.OrderEntry;
import CVS.i18n.Messages;
import CVS.contingency3.ContingencyTemplate2;
import CVS.contingency3.ContingencyTemplateManager;
import CVS.contingency3.TemplateStoreListener;

import java.awt.Component;
import java.util.Enumeration;

import javax.swing.ImageIcon;

public class ContingencyPanel extends ToolsBar {

    /**
     * Package-private because ContingencyPanelListener reads it directly to open the editor and to
     * change the active template.
     */
    ContingencyTemplateManager model;
    private ContingencyPanelListener listener;

    private ContingencyModelListener modelListener;

    public ContingencyPanel(ContingencyTemplateManager model) {
        super("contigency", OrderEntry.getInstance());
        this.model = model;
        // Both listeners must exist before rebuildButtons runs, because createButton and
        // createLabel attach this listener to every new tool.
        listener = new ContingencyPanelListener(this);
        modelListener = new ContingencyModelListener(this);
        setCustomizable(false);
        rebuildButtons(model, true);
        // Subscribing only after the first full build means model events never reach a panel whose
        // group does not yet exist.
        model.addListener(modelListener);
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        // Unsubscribing comes before the buttons are disposed, so a model event during teardown
        // cannot refresh buttons that are going away.
        model.removeListener(modelListener);
        Enumeration itor = getGroupTools("default");
        while (itor.hasMoreElements()) {
            Component component = getGroupTool(
              "default",
              (String) itor.nextElement()
            );
            if (component instanceof GradientButton) {
                detachPanelButton((ToggleActionSource) (GradientButton) component);
            } else if (component instanceof ToolBarButton) {
                detachOrderButton((ActionSource) (ToolBarButton) component);
            }
        }
        removeGroup("default");
        // Once this runs the panel has no model, so no further rebuild or listener call may follow
        // destroy.
        model = null;
        super.destroy();
    }

    /**
     * With full true, the "default" group is cleared and repopulated from the model's table. With
     * full false, only tools already in the group are updated, so templates added or removed since
     * the last full build are not reflected.
     */
    final void rebuildButtons(
      ContingencyTemplateManager model,
      boolean full) {
        if (full) {
            removeGroup("default");
            addGroup("default");

            // button that opens the templates editor
            String label = Messages.getMessage(
              "OrderEntry",
              "id_create_contingency_templates"
            );
            // Its action command "contingency_templates" is the exact string
            // ContingencyPanelListener checks to open the editor.
            ToolBarButton button = createButton(
              "Contingency Templates",
              "contingency_templates",
              wideLabels
                ? "contingency templates editor large"
                : "contingency templates editor",
              label,
              wideLabels,
              false
            );
            addTool3("default", button.getActionCommand2(), button);

            // one numbered button per template
            ObjectListView contingencies = model.getTableModel();
            for (int i = 0; i < contingencies.size(); i++) {
                ContingencyTemplate2 contingency;
                contingency = (ContingencyTemplate2) contingencies.get(i);
                final ShadedTextLabel result = createLabel(
                  contingency.getName(),
                  contingency.getId(),
                  contingency.getIconImage(),
                  contingency.getLabel(),
                  wideLabels,
                  false
                );
                // Numbers are 1-based: the template at index 0 shows "1" and the one at index 2
                // shows "3".
                result.setText2(Integer.toString(i + 1));
                // Selection uses reference identity with the active template, not equality of ids.
                result.setSelected2(
                  (contingency == model.getActiveTemplate()) ? true : false
                );
                addTool3(
                  "default",
                  result.getActionCommand2(),
                  result
                );
            }
        } else {
            // refresh selection and appearance of the existing template buttons
            Enumeration itor = getGroupTools("default");
            final ContingencyTemplate2 selected = model.getActiveTemplate();
            while (itor.hasMoreElements()) {
                final String component = (String) itor.nextElement();
                Component guiComponent = getGroupTool("default", component);
                if (guiComponent instanceof GradientButton) {
                    // A tool is selected only when its group key equals the active template's id.
                    // With no active template, every GradientButton is deselected.
                    final boolean isSelected = selected != null && component.equals(
                      selected.getId()
                    );
                    GradientButton button = ((GradientButton) guiComponent);
                    button.setSelected2(isSelected);
                    // A key with no matching template keeps its current name, tooltip and icon.
                    ContingencyTemplate2 template = model.findTemplate(
                      component
                    );
                    if (template != null) {
                        button.setName(template.getName());
                        button.setToolTipText(template.getLabel());
                        button.setIcon(template.getIconImage());
                    }
                }
            }
        }

        // The group's contents changed, so the layout must be redone for the new or altered tools
        // to show.
        revalidate();
    }

    private ToolBarButton createButton(
      String name,
      String command,
      String icon,
      String label,
      boolean isWideLabels,
      boolean usePrefSize) {
        ToolBarButton button = new ToolBarButton(
          command,
          IconLoader.loadIcon(icon)
        );
        button.setBordered(false);

        // Wide mode uses 40x40 buttons, and normal mode uses 20x20.
        if (isWideLabels) {
            button.setButtonWidth(40);
            button.setButtonHeight(40);
        } else {
            button.setButtonWidth(20);
            button.setButtonHeight(20);
        }
        button.setName(name);
        button.addActionListener(listener);
        button.setToolTipText(label);
        return button;
    }

    private ShadedTextLabel createLabel(
      String name,
      String command,
      ImageIcon icon,
      String label,
      boolean isWideLabels,
      boolean usePrefSize) {
        // The command given here is the template id, which ContingencyPanelListener later passes
        // to findTemplate.
        ShadedTextLabel label1 = new ShadedTextLabel(command);
        label1.setGradient(true);
        if (isWideLabels) {
            label1.setWidth(40);
            label1.setHeight(40);
        } else {
            label1.setWidth(20);
            label1.setHeight(20);
        }
        label1.setIcon(icon);
        label1.setName(name);
        label1.addToggleListener(listener);
        label1.setToolTipText(label);
        return label1;
    }

    private void detachOrderButton(ActionSource button) {
        button.removeActionListener4(listener);
        button.dispose();
    }

    private void detachPanelButton(ToggleActionSource button) {
        button.removeActionListener4(listener);
        button.dispose();
    }

    /**
     * Switching size means rebuilding every button, so a full rebuild is forced rather than a
     * refresh.
     */
    public void setEditable(boolean edit) {
        wideLabels = edit;
        rebuildButtons(model, true);
    }

    /**
     * Only registers the given listener on the model. Nothing here selects a template.
     */
    public void selectContingency(TemplateStoreListener listener) {
        model.addListener(listener);
    }
}
