/*
 * Asks the user to name a workspace template and, for a non-regular workspace, whether to save it
 * as regular or keep its own type. The OK and Cancel buttons report through the inherited action
 * listener to onCommand. onCommand copies the edited name and radio choice into the fields before
 * requesting close. The caller reads isConfirmed, getTemplateName and getTemplateType after the
 * dialog closes.
 */
package CVS.workspace;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.util.Objects;

import javax.swing.BorderFactory;

class SaveTemplateDialog extends PopupContent {
    /* The template type. */
    private WorkspaceType templateType;
    /* The template name. */
    private String templateName;
    /* True if the user has confirmed saving the template. */
    private boolean confirmed;
    /* The text field that displays the template name. */
    private EditorField nameField;
    /* The button bar. */
    private OkCancelPane buttonBar;
    /* The radio buttons. */
    private RadioButton regularButton;
    private RadioButton linkOrTradingButton;
    final WorkspaceTemplateBuilder owner;

    public SaveTemplateDialog(WorkspaceTemplateBuilder workspaceTemplateBuilder, WorkspaceType templateType,
            String templateName) {
        super();
        // The owning builder must be non-null; a null argument throws at construction.
        this.owner = Objects.requireNonNull(workspaceTemplateBuilder);
        this.templateType = templateType;
        this.templateName = templateName;
        setTitle(Messages.getMessage("General", "id_save_workspace_template_title"));
        // Create the components.
        buttonBar = new OkCancelPane(0);
        buttonBar.addListener(getActionListener());
        regularButton = new RadioButton("",
                Messages.getMessage("General", "Regular"));
        // The second choice is labelled after the incoming type: Window-Link for CHART_LINK,
        // Trading for TRADING, otherwise Regular. Both radio buttons carry an empty command
        // string.
        linkOrTradingButton = new RadioButton("", templateType == WorkspaceType.CHART_LINK
                ? Messages.getMessage("General", "Window-Link")
                : templateType == WorkspaceType.TRADING ? Messages.getMessage("General", "Trading")
                        : Messages.getMessage("General", "Regular"));
        // Group these buttons together.
        RadioGroup buttonGroup = new RadioGroup();
        buttonGroup.add(regularButton);
        buttonGroup.add(linkOrTradingButton);
        // Regular is preselected, so confirming without touching the radios saves the template as
        // REGULAR.
        regularButton.setSelected(true);
        AutoSizeLabel label = new AutoSizeLabel(Messages.getMessage("General", "id_save_workspace_template_msg"));
        nameField = new EditorField("");
        // The field starts with the name passed in, which OK reads back after any edits.
        nameField.setText(templateName);
        ComponentPanel namePanel = new ComponentPanel();
        namePanel.setLayout(new BorderLayout());
        namePanel.add(label, BorderLayout.NORTH);
        namePanel.add(nameField, BorderLayout.SOUTH);
        ComponentPanel buttonPanel = new ComponentPanel();
        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.add(regularButton, BorderLayout.WEST);
        buttonPanel.add(linkOrTradingButton, BorderLayout.EAST);
        // Set the layout.
        setLayout(new BorderLayout(5, 5));
        add(namePanel, BorderLayout.NORTH);
        // For a REGULAR template both choices would give the same type, so the radio row is left
        // out and regularButton stays selected.
        if (templateType != WorkspaceType.REGULAR) {
            add(buttonPanel, BorderLayout.CENTER);
        }
        add(buttonBar, BorderLayout.SOUTH);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }

    @Override
    public void destroy() {
        if (canClose())
            return;
        nameField.dispose();
        // The listener is removed before the button bar is destroyed, matching its registration in
        // the constructor.
        buttonBar.removeListener(getActionListener());
        buttonBar.destroy();
        super.destroy();
    }

    @Override
    protected void onCommand(String command) {
        // On OK the typed name replaces the initial one. The type becomes REGULAR only when that
        // radio is selected; otherwise the constructor's type is kept, so TRADING with the Trading
        // radio chosen stays TRADING.
        if (command.equals("Ok")) {
            templateName = nameField.getText();
            if (regularButton.isSelected()) {
                templateType = WorkspaceType.REGULAR;
            }
            confirmed = true;
            requestClose();
        } else if (command.equals("Cancel")) {
            // Cancel leaves templateName and templateType unchanged and only marks the dialog as
            // not confirmed.
            confirmed = false;
            requestClose();
        } else {
            // Any other command goes to the base class unchanged.
            super.onCommand(command);
        }
    }

    /**
     * False until OK is pressed, and set back to false on Cancel.
     */
    public boolean isConfirmed() {
        return confirmed;
    }

    public String getTemplateName() {
        return templateName;
    }

    public WorkspaceType getTemplateType() {
        return templateType;
    }
}
