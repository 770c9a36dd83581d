package CVS.workspace;

import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.i18n.Messages;

/**
 * The actions of the toolbar shown by an external workspace window. The keys are the commands
 * that ExternalWorkspace.handleAction understands; "Enable docking", "Auto Arrange" and
 * "Show Titlebars" are shown by the window's own toggle buttons.
 */
class ExternalToolbar extends ActionManager {

    ExternalToolbar(String name) {
        super(name);

        ToolbarAction group = new ToolbarAction(Messages.getMessage("MenuItems", "Workspace"), "", 'W');
        orderedActions.add(group);

        put(group, "New Frame", "new_frame", "new_frame_tooltip", "New Frame", "New Frame large", MenuShortcuts.newFrame, 'N');
        put(group, "Rename Frame", "rename_frame", "rename_frame_tooltip", "Rename Frame", "Rename Frame large", MenuShortcuts.renameFrame, 'R');
        put(group, "Delete Frame", "delete_frame", "delete_frame_tooltip", "Delete Frame", "Delete Frame large", MenuShortcuts.deleteFrame, 'D');
        put(group, "Set Template", "set_template", "set_template_tooltip", "Load Template", "Load Template Large", MenuShortcuts.setTemplate, 'T');
        put(group, "Auto Arrange", "auto_arrange", "auto_arrange_tooltip", "Auto Arrange", "Auto Arrange large", MenuShortcuts.autoArrange, 'A');
        put(group, "Enable docking", "id_enable_docking", "id_enable_docking", "Enable Docking Frames", "Enable Docking Frames large", MenuShortcuts.enableDocking, 'G');
        put(group, "Show Titlebars", "show_titlebars", "show_titlebars_tooltip", "Show titlebars", "Show titlebars large", MenuShortcuts.showTitlebars, 'B');
        put(group, "Rename Workspace", "rename_workspace", "rename_workspace_tooltip", "Rename Workspace", "Rename Workspace large", null, 'W');
        put(group, "Internalize Workspace", "Internalize Workspace", "Internalize Workspace", "Externalize Workspace", "Externalize Workspace large", KeyStrokes.internalizeKey, 'I');
        put(group, "Delete Workspace", "delete_workspace", "delete_workspace_tooltip", "Delete Workspace", "Delete Workspace large", null, 'E');
        put(group, "Print", "print", "print_tooltip", "Desktop Print Small", "Desktop Print Large", MenuShortcuts.print, 'P');
        put(group, "Undo", "id_undo_text", "id_undo_tooltip", "Undo Small", "Undo Large", MenuShortcuts.undo, 'Z');
        put(group, "Redo", "id_redo_text", "id_redo_tooltip", "Redo Small", "Redo Large", MenuShortcuts.redo, 'Y');

        reloadActions();
    }

    private void put(ToolbarAction group, String key, String labelId, String tooltipId, String smallIcon, String largeIcon,
            javax.swing.KeyStroke shortcut, char mnemonic) {
        actions.put(key, new ToolbarAction(group, key,
                Messages.getMessage("MenuItems", labelId),
                Messages.getMessage("MenuItems", tooltipId),
                smallIcon, largeIcon, shortcut, mnemonic, false, true));
    }
}
