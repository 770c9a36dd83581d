/*
 * Workspace content pane that hosts one EqvPanel and forwards frame lifecycle, theme, font and
 * menu actions to it. The panel is created in createContentPanel, and later methods use it without
 * a null check, so they rely on that having run first. Most overrides change the panel's
 * EqvSettings and then call its refresh. Theme content carries colors through FuturesTableTheme,
 * while the XML subject carries the whole settings element inside a container child. Font size
 * steps and accepted preference edits are registered with UndoManager as pairs.
 */
package CVS.equivalents;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.font.FontUtils;
import CVS.i18n.Messages;
import CVS.quotes.ServerAPI;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ColorRole;
import CVS.workspace.FrameVisibilityTask;
import CVS.workspace.SettingsStore;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.UndoManager;
import CVS.M.undo.StringKeyUndoAction;
import CVS.properties.PropertyContainer;
import CVS.properties.Property;
import CVS.xml.XmlNode;

import java.awt.Component;
import java.awt.Font;
import java.util.HashMap;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class EqvPane extends AbstractContentPane {

    private EqvPanel panel;

    public EqvPane(ResourceDescriptor rd, SettingsStore ss) {
        super(rd, ss);
    }

    /**
     * Teardown runs only when canClose() is false. The base pane goes first, then the panel, and a
     * failure while destroying the panel is reported rather than thrown.
     */
    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        super.destroy();
        try {
            if (panel != null) {
                panel.destroy();
                panel = null;
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass());
        }
    }

    @Override
    protected EqvPanel createContentPanel() {
        panel = new EqvPanel();
        return panel;
    }

    protected void applySettings(EqvSettings s) {
        panel.getSettings().getProperties().copyFrom(s.getProperties());
        panel.refresh();
    }

    @Override
    protected void setupContent() {
        panel.refresh();
    }

    @Override
    protected void loadContent() {
        panel.clearAndRefresh();
    }

    /**
     * Reads the settings file named by the pane settings into the panel through EqvPanel.load,
     * whose per-group restore finishes on a worker thread.
     */
    @Override
    protected void saveContent() {
        panel.load(getSettings().getFileName());
    }

    /**
     * Writes the panel settings and every group's state to that same file name through
     * EqvPanel.save.
     */
    @Override
    protected void updateContent() {
        panel.save(getSettings().getFileName());
    }

    @Override
    protected void refreshContent() {
    }

    @Override
    public ModuleConfig createContentFor(String contentId) {
        FuturesTableTheme ft = new FuturesTableTheme(contentId);
        panel.getSettings().copyColorsTo(ft);
        return ft;
    }

    /**
     * The config must be a FuturesTableTheme or the cast throws; its colors replace the panel's
     * before the content is refreshed.
     */
    @Override
    protected void onActiveEvent(ModuleConfig m) {
        FuturesTableTheme ft = (FuturesTableTheme) m;
        panel.getSettings().copyColorsFrom(ft.getSettings());
        setupContent();
    }

    @Override
    protected void onInactiveEvent(ModuleConfig m) {
    }

    @Override
    protected void performAction(String actionCommand) {
        if (actionCommand.equals("Increase font size")) {
            // The two visibility tasks are built around the font change and registered together
            // with UndoManager; the decrease branch mirrors this with the flags swapped.
            FrameVisibilityTask hideFrameTask = new FrameVisibilityTask(getFrameName(), false);
            onPrepare();
            FrameVisibilityTask showFrameTask = new FrameVisibilityTask(getFrameName(), true);
            UndoManager.ensureInstance().addUndoable(hideFrameTask, showFrameTask);
        } else if (actionCommand.equals("Decrease font size")) {
            FrameVisibilityTask hideFrameTask = new FrameVisibilityTask(getFrameName(), true);
            onUpdate();
            FrameVisibilityTask showFrameTask = new FrameVisibilityTask(getFrameName(), false);
            UndoManager.ensureInstance().addUndoable(hideFrameTask, showFrameTask);
        } else if (actionCommand.equals("Preferences")) {
            EqvSettingsDialog dlg = new EqvSettingsDialog(panel.getSettings());
            HashMap hashMap = new HashMap(1);
            hashMap.put("frame", getFrameReference().getTitle());
            dlg.setTitle(Messages.getMessage("Properties", "id_frame_properties", hashMap));
            dlg.showModal(this, true);

            if (dlg.isAccepted()) {
                // One undo action is created before the properties are copied and one after the
                // refresh, so the registered pair brackets the change.
                StringKeyUndoAction initUndoAction = new StringKeyUndoAction(getFrameName());
                PropertyContainer pc = dlg.getProperties();
                panel.getSettings().getProperties().copyFrom(pc);
                panel.refresh();
                dlg.destroy();
                StringKeyUndoAction finalUndoAction = new StringKeyUndoAction(getFrameName());
                UndoManager.ensureInstance().addUndoable(initUndoAction, finalUndoAction);
            }
            dlg.destroy();
        } else if (actionCommand.equals("Print")) {
            panel.print();
        } else {
            super.performAction(actionCommand);
        }
    }

    /**
     * The glass pane covers the pane while the role is applied, and it is hidden again only when
     * isInteractive() is true. Only ColorRole.BACK gives Side.BACK; every other role gives FORE.
     */
    @Override
    public void setGround(ColorRole role) {
        if(!isGlassActive()) {
            showGlassPane();
        }
        super.setGround(role);
        Side s = role == ColorRole.BACK ? Side.BACK : Side.FORE;
        panel.setDirection(s);
        if(isInteractive()) {
            hideGlassPane();
        }
    }

    @Override
    public XmlNode createPublishData() {
        return null;
    }

    @Override
    protected void onInactiveEvent(XmlNode n) {
    }

    @Override
    protected XmlNode createSubject() {
        return panel.getSettings().exportElement();
    }

    @Override
    protected void onActiveEvent(XmlNode n) {
        panel.getSettings().importElement(n.getChild("container"));
        setupContent();
    }

    /**
     * Refreshes only when FontUtils reports that the font settings changed; onUpdate follows the
     * same rule for a smaller size.
     */
    @Override
    protected void onPrepare() {
        if(FontUtils.increaseFontSize(panel.getSettings().getFontSettings())) {
           panel.refresh();
       }
    }

    @Override
    protected void onUpdate() {
        if(FontUtils.decreaseFontSize(panel.getSettings().getFontSettings())) {
           panel.refresh();
       }
    }

    /**
     * After the panel font is applied, the popup menu items are reset to the default plain font.
     */
    @Override
    public void applyMenuFont(int aType, int aSize, Font font) {
        super.applyMenuFont(aType, aSize, font);
        panel.applyFont(aType, aSize, font);
        refresh();
    }

    /**
     * Only direct children of the popup menu are changed, so items inside submenus keep their
     * font. Nothing happens when there is no popup menu or no default plain font.
     */
    private void refresh() {
        JPopupMenu menu = getPopupMenu();
        Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        if (menu == null) {
            return;
        }
        if (f == null) {
            return;
        }
        for (int i = 0; i < menu.getComponentCount(); i++) {
            Component c = menu.getComponent(i);
            if (c instanceof JMenu || c instanceof JMenuItem) {
                c.setFont(f);
            }
        }
    }

    /**
     * Shifts the stored default font size by size on a fresh EqvSettings and saves it as the new
     * default, leaving the panel's own settings alone. For example, a stored 12 with size 30 gives
     * 42, which is clamped to 36, and 12 with size -5 gives 7, which is raised to 9. Without
     * cached defaults nothing is saved.
     */
    @Override
    public void initSize(int size) {
        try {
            EqvSettings eqvSettings = new EqvSettings();

            XmlNode n = ServerAPI.getInstance().getCachedSetting("eqv_settings_default.xml");
            if (n == null) {
                return;
            }

            PropertyContainer pc = eqvSettings.getProperties();
            pc.setPropertyKind(n);
            Property p = pc.getProperty("Font Size");
            int fontSize = ((Integer) p.getValue()).intValue() + size;
            fontSize = Math.min(fontSize, 36);
            fontSize = Math.max(fontSize, 9);
            p.setValue(fontSize);
            pc.setProperty("Font Size", p);
            eqvSettings.setProperties(pc);
            eqvSettings.saveDefaults();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "EQV content pane - save new default font size");
        }
    }// EOF initSize
}
