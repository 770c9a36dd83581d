/*
 * Keeps five lists of Swing components, grouped by role: view labels, view backgrounds, header
 * labels, header titles and header backgrounds. applyTheme pushes colors and fonts from the owning
 * ThemedPanel's current theme onto them. Labels and titles get a foreground color and a font,
 * while backgrounds get only a background color. Components are only added, never removed one by
 * one, and release releases all five lists.
 */
package CVS.contractview;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

import java.util.Objects;

import javax.swing.JComponent;

/**
 * This class applies the current theme to the registered components.
 * The theme indicates which fonts and colors should be used.
 */
class ThemeBinder extends LifecycleObject {

    private ObjectList viewLabels;
    private ObjectList viewBackground;
    private ObjectList headerBackground;
    private ObjectList headerLabels;
    private ObjectList headerTitles;

    /**
     * The panel whose theme is applied
     */
    final ThemedPanel owner;

    
    public ThemeBinder(ThemedPanel owner) {
        super();
        // The owner is required because applyTheme reads owner.theme for every registered
        // component.
        Objects.requireNonNull(owner);
        viewLabels = new ObjectList();
        viewBackground = new ObjectList();
        headerBackground = new ObjectList();
        headerLabels = new ObjectList();
        headerTitles = new ObjectList();
        this.owner = owner;
    }

    @Override
    public void release() {
        if (isReleased2()) return;
        viewLabels.release();
        viewBackground.release();
        headerLabels.release();
        headerBackground.release();
        headerTitles.release();
    }

    public void addViewLabel(JComponent label) {
        viewLabels.add(label);
    }

    public void addViewBackground(JComponent label) {
        viewBackground.add(label);
    }

    public void addHeaderLabel(JComponent label) {
        headerLabels.add(label);
    }

    public void addHeaderTitle(JComponent label) {
        headerTitles.add(label);
    }

    public void addHeaderBackground(JComponent label) {
        headerBackground.add(label);
    }

    /**
     * apply the theme to the objects tracked by this binder.
     */
    public void applyTheme() {
        // The theme is read again for each component, so a theme changed on the owner takes effect
        // on the next call. Once ThemedPanel.destroy has set theme to null, this throws if any
        // component is registered.
        for (int i = 0; i < viewLabels.size(); i++) {
            JComponent label = (JComponent) viewLabels.get(i);
            label.setForeground(owner.theme.getTheme().getColor(ThemeColor.VIEW_LABELS));
            label.setFont(owner.theme.getTheme().getFont(ThemeFont.VIEW_LABELS));
        }
        for (int i = 0; i < headerLabels.size(); i++) {
            JComponent label = (JComponent) headerLabels.get(i);
            label.setForeground(owner.theme.getTheme().getColor(ThemeColor.HEADER_LABELS));
            label.setFont(owner.theme.getTheme().getFont(ThemeFont.HEADER_LABELS));
        }
        for (int i = 0; i < headerTitles.size(); i++) {
            JComponent label = (JComponent) headerTitles.get(i);
            label.setForeground(owner.theme.getTheme().getColor(ThemeColor.HEADER_TITLE));
            label.setFont(owner.theme.getTheme().getFont(ThemeFont.HEADER_TITLE));
        }
        // Both background lists get only a background color; no font is applied.
        for (int i = 0; i < viewBackground.size(); i++) {
            JComponent panel = (JComponent) viewBackground.get(i);
            panel.setBackground(owner.theme.getTheme().getColor(ThemeColor.VIEW_BG));
        }
        for (int i = 0; i < headerBackground.size(); i++) {
            JComponent panel = (JComponent) headerBackground.get(i);
            panel.setBackground(owner.theme.getTheme().getColor(ThemeColor.HEADER_BG));
        }
    }
}
