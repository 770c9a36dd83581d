package CVS.contractview;

import CVS.ComponentsV2.ComponentPanel;

import javax.swing.JComponent;

/**
 * The panel presents a view with a theme and a style.
 */
class ThemedPanel extends ComponentPanel {

    /**
     * The current theme.
     */
    ViewContext theme;

    /**
     * the style of the view.
     */
    private SelectionItem style;

    private ColorRole listener;

    /**
     * this manages the theme.
     */
    private ThemeBinder binder;

    /**
     * The binder is created last, after the fields it reads have been set.
     */
    public ThemedPanel(ViewContext theme, SelectionItem style, ColorRole listener) {
        super();
        this.theme = theme;
        this.style = style;
        this.listener = listener;

        // create the theme binder.
        binder = new ThemeBinder(this);
    }

    @Override
    public void destroy() {
        // When canClose() returns true, nothing is cleared or released.
        if (canClose()) return;
        // After destroy, refresh must not be called, because applyTheme reads owner.theme.
        theme = null;
        style = null;
        binder.release();

        super.destroy();
    }

    public SelectionItem getStyle() {
        return style;
    }

    public ViewContext getTheme() {
        return theme;
    }

    public void setListener(ColorRole listener) {
        this.listener = listener;
    }

    /**
     * Components are only tracked here; refresh applies the theme. A null or unlisted role is
     * ignored.
     */
    public void registerComponent(JComponent component, ThemeRole role) {
        if (binder == null) return;
        if (role == ThemeRole.VIEW_LABEL) {
            // add as view label
            binder.addViewLabel(component);
        } else if (role == ThemeRole.VIEW_PANEL) {
            // add as view background
            binder.addViewBackground(component);
        } else if (role == ThemeRole.HEADER_LABEL) {
            // add as header label
            binder.addHeaderLabel(component);
        } else if (role == ThemeRole.HEADER_TITLE) {
            // add as header title
            binder.addHeaderTitle(component);
        } else if (role == ThemeRole.HEADER_PANEL) {
            // add as header background
            binder.addHeaderBackground(component);
        }
    }

    public void refresh() {
        binder.applyTheme();
    }
}
