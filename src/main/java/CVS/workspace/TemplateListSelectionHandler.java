package CVS.workspace;

import CVS.ComponentsV2.listener.PropertyListener;
import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Selection in a template list of the NewWorkspacePanel: the selected template is previewed and
 * Yes is enabled; Enter in the list refreshes the selection of the selected tab.
 */
class TemplateListSelectionHandler implements PropertyListener, StringActionListener {

    final NewWorkspacePanel panel;

    TemplateListSelectionHandler(NewWorkspacePanel panel) {
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void onPropertyChanged(String name, Object value) {
        handleSelection(name, value);
    }

    @Override
    public void actionPerformed(String name) {
        panel.refreshSelection();
    }

    void handleSelection(String name, Object value) {
        WorkspaceTemplate template = value instanceof WorkspaceTemplate ? (WorkspaceTemplate) value : null;
        panel.showTemplatePreview(template);
        if (template != null) {
            panel.dialogButtons.enableControl("Yes");
        }
    }
}
