/*
 * Base panel for the filter value editors: it builds a reset button and an operator label, shows
 * an operator's localized label, and turns the reset button's "reset" command into
 * callback.onReset. Subclasses add their text fields in initComponents, place everything in
 * layoutComponents, and report typed text through the shared callback.
 */
package ui.filter.popup;

import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.G.f.b.b.menu.ToolbarButton;
import CVS.IconLoader;
import ui.table.header.TableStyles;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

abstract class FilterEditorBase extends TransparentPanel implements StringActionListener {
    protected final FilterCallback callback;

    protected ComponentButton resetButton;
    protected JLabel operatorLabel;
    protected String title;

    /**
     * initComponents and layoutComponents run here, before any subclass field initializer or
     * constructor body, so subclass fields assigned in those methods must not carry initializers
     * or they would be overwritten afterwards.
     */
    public FilterEditorBase(FilterCallback callback) {
        this.callback = callback;
        initComponents();
        layoutComponents();
    }

    protected void initComponents() {
        resetButton = new ToolbarButton("reset");
        resetButton.addFireListener(this);
        ImageIcon icon = IconLoader.loadIcon("<");
        resetButton.setIcon(icon);
        operatorLabel = new JLabel();

        Font font = getFont();
        Dimension d = TableStyles.getLargeIconSize(font);
        resetButton.setFixedSize(d);
        resetButton.setFont(font);
        operatorLabel.setFont(font);
    }

    @Override
    public void destroy() {
        if (isDisposed()) {
            return;
        }

        resetButton.dispose();

        super.destroy();
    }

    abstract void layoutComponents();

    public void showOperator(ComparisonOperator operator) {
        operatorLabel.setText(operator.getLocalizedLabel());
    }

    @Override
    public Font getFont() {
        // Prefers the factory's plain default font and falls back to the inherited font when the
        // factory returns null.
        Font aFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        if (aFont == null) {
            return super.getFont();
        } else {
            return aFont;
        }
    }

    @Override
    public void actionPerformed(String command) {
        if (command.equals("reset")) {
            callback.onReset();
        }
    }

    public abstract void setValue(String text);

    public abstract void focusEditor();

    void setEditorTitle(String title) {
        this.title = title;
    }
}
