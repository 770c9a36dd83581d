/*
 * Skins a JComboBox on top of BasicComboBoxUI by replacing the component's own border with a
 * MacComboBorder that the UI paints itself, and by resetting any border set later back to null.
 * Painting clips the background fill and the rendered value to the border's shape, then draws the
 * border with the current focus state. Keyboard navigation uses shared Action instances that are
 * bound both in the combo's UI action map and in a text-field editor's input map. Enter either
 * commits the popup's highlighted row or is forwarded to the root pane's Enter binding.
 * Package-private accessors expose BasicComboBoxUI's protected state to the action and handler
 * classes of this package.
 */
package swing.ComponentsV2.Skins.Mac;

import CVS.ComponentsV2.UiProperties;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.geom.Area;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ActionMapUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;

public class CustomMacComboBoxUI extends BasicComboBoxUI {

    /**
     * Each navigation action takes this UI, so one instance serves both installKeyboardActions and
     * configureEditor.
     */
    final Action selectNextAction = new MoveDownAction(this);
    final Action selectPreviousAction = new MoveUpAction(this);
    final Action selectHomeAction = new MoveFirstAction(this);
    final Action selectEndAction = new MoveLastAction(this);
    final Action selectPageUpAction = new PageUpAction(this);
    final Action selectPageDownAction = new PageDownAction(this);

    private final Action triggerSelectionAction = new TriggerSelectionAction(this);
    private final Action toggleSelectionAction = new TogglePopupAction(this);
    private final Action hideAction = new HidePopupAction(this);

    static final Color HOVER_BACKGROUND = new java.awt.Color(6, 108, 217);

    @Override
    protected void installDefaults() {
        super.installDefaults();

        // With squareButton off, BasicComboBoxUI does not force the arrow button to be as wide as
        // it is tall.
        this.squareButton = false;
        this.padding = new Insets(2, 2, 2, 2);
    }

    public static ComponentUI createUI(JComponent c) {
        return new CustomMacComboBoxUI();
    }

    /**
     * Runs after super.installUI, because arrowButton and the other components it touches only
     * exist once super has installed them.
     */
    public void installUI(JComponent c) {
        super.installUI(c);

        this.comboBox.setRequestFocusEnabled(true);
        this.border = new MacComboBorder(this);

        // The combo's own border is cleared because the MacComboBorder is drawn in
        // paintCurrentValue; non-opaque leaves the area outside that border unfilled.
        this.comboBox.setBorder(null);
        this.comboBox.setOpaque(false);

        this.arrowButton.addAncestorListener(new ComboAncestorListener(this));
    }

    protected void installListeners() {
        super.installListeners();

        // The listener is a field initializer, so it already exists when installUI reaches this
        // call.
        this.comboBox.addPropertyChangeListener("font", this.propertyChangeListener);
        this.comboBox.addPropertyChangeListener("border", this.propertyChangeListener);
    }

    protected void configureEditor() {
        // The editor is made transparent so the white background from paintCurrentValueBackground
        // shows through, and it gets a 3-pixel left inset.
        if (this.editor instanceof JComponent) {
            JComponent textField = (JComponent)this.editor;
            textField.setOpaque(false);
            textField.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));

            textField.addFocusListener(new BorderFocusListener(this));
        }
        if (this.editor instanceof JTextField) {
            final JTextField textField = (JTextField)this.editor;

            // Maps the navigation keys, keypad arrows included, in the editor's input map to the
            // same actions that installKeyboardActions registers.
            final InputMap inputMap = textField.getInputMap();
            inputMap.put(KeyStroke.getKeyStroke("DOWN"), this.selectNextAction);
            inputMap.put(KeyStroke.getKeyStroke("KP_DOWN"), this.selectNextAction);
            inputMap.put(KeyStroke.getKeyStroke("UP"), this.selectPreviousAction);
            inputMap.put(KeyStroke.getKeyStroke("KP_UP"), this.selectPreviousAction);
            inputMap.put(KeyStroke.getKeyStroke("HOME"), this.selectHomeAction);
            inputMap.put(KeyStroke.getKeyStroke("END"), this.selectEndAction);
            inputMap.put(KeyStroke.getKeyStroke("PAGE_UP"), this.selectPageUpAction);
            inputMap.put(KeyStroke.getKeyStroke("PAGE_DOWN"), this.selectPageDownAction);
            // The field's accept action is read before ENTER is rebound, so EnterKeyAction can
            // still delegate to it; it is null if the field has no such entry.
            final Action enterAction  = textField.getActionMap().get("notify-field-accept");
            inputMap.put(KeyStroke.getKeyStroke("ENTER"), new EnterKeyAction(this, textField, enterAction));
        }

        super.configureEditor();
    }

    protected void unconfigureEditor() {
        super.unconfigureEditor();

        // This removes only the BorderFocusListener added in configureEditor.
        Arrays.stream(this.editor.getListeners(FocusListener.class)).filter(listener -> listener instanceof BorderFocusListener).forEach(listener -> this.editor.removeFocusListener(listener));
    }

    protected void uninstallListeners() {
        super.uninstallListeners();

        // This removes only the two property change listeners added in installListeners.
        this.comboBox.removePropertyChangeListener("font", this.propertyChangeListener);
        this.comboBox.removePropertyChangeListener("border", this.propertyChangeListener);
    }

    public void paint(Graphics g, JComponent jComponent) {
        // Recomputed on every paint, so a value set through setHasFocus lasts only until the next
        // repaint; an editable combo counts as focused while its editor has focus.
        this.hasFocus = this.comboBox.hasFocus() || ( this.editor != null && this.editor.hasFocus());

        final Rectangle bounds = this.rectangleForCurrentValue();
        this.paintCurrentValueBackground(g, bounds, this.hasFocus);
        this.paintCurrentValue(g, bounds, this.hasFocus);
    }

    public void paintCurrentValue(Graphics graphics, Rectangle rectangle, boolean hasFocus) {
        // Index -1 with isSelected and cellHasFocus false asks the renderer for the display-area
        // form of the selected item, without list-row highlighting.
        final Component rendererComponent = this.comboBox.getRenderer().getListCellRendererComponent(this.listBox, this.comboBox.getSelectedItem(), -1, false, false);
        rendererComponent.setFont(this.comboBox.getFont());

        // The clip is narrowed to the border's shape so the rendered value cannot spill outside
        // the outline.
        final Area hack = new Area(this.border.getBorderArea(rectangle.width, rectangle.height));
        if (!this.comboBox.isEnabled()) {
            rendererComponent.setForeground(UiProperties.getUiProperty(this.comboBox, this, "ComboBox.disabledForeground", (Color)null));
        }
        final Shape clip = graphics.getClip();
        graphics.setClip(hack);
        // Only a non-editable combo paints the renderer, since an editable one shows its editor
        // instead; the 3-pixel shift matches the editor's 3-pixel left inset.
        if (this.editor == null) {
            this.currentValuePane.paintComponent(graphics, rendererComponent, this.comboBox, 3 + rectangle.x, rectangle.y, rectangle.width, rectangle.height, true);
        }
        // The clip is restored before the border is drawn, so the border itself is not cut by its
        // own area.
        graphics.setClip(clip);
        this.border.setFocused(hasFocus);
        this.border.paintBorder(rendererComponent, graphics, rectangle.x, rectangle.y, rectangle.width, rectangle.height);
    }

    public void paintCurrentValueBackground(Graphics g, Rectangle bounds, boolean hasFocus) {
        final Area hack = new Area(this.border.getBorderArea(bounds.width, bounds.height));
        final Shape clip = g.getClip();
        g.setClip((Shape)hack);

        // The previous color and clip are restored afterwards so that paintCurrentValue, which
        // runs next, starts from the caller's graphics state.
        final Color oldColor = g.getColor();
        final Color disableBgColor = UiProperties.getUiProperty(this.comboBox, this, "ComboBox.disabledBackground", (Color)null);
        g.setColor(this.comboBox.isEnabled() ? Color.WHITE : disableBgColor);
        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        g.setColor(oldColor);
        g.setClip(clip);
    }

    protected JButton createArrowButton() {
        return new MacButton();
    }

    protected ComboPopup createPopup() {
        return new MacComboPopup(this, this.comboBox);
    }

    Dimension getArrowButtonSize() {
        return this.arrowButton.getSize();
    }

    protected void installKeyboardActions() {
        super.installKeyboardActions();
        // replaceUIActionMap drops the UI-resource map installed by super, so only these nine keys
        // resolve through the UI action map afterwards.
        final ActionMap am = new ActionMapUIResource();
        am.put("aquaSelectNext", this.selectNextAction);
        am.put("aquaSelectPrevious", this.selectPreviousAction);
        am.put("enterPressed", this.triggerSelectionAction);
        am.put("aquaSpacePressed", this.toggleSelectionAction);
        am.put("aquaSelectHome", this.selectHomeAction);
        am.put("aquaSelectEnd", this.selectEndAction);
        am.put("aquaSelectPageUp", this.selectPageUpAction);
        am.put("aquaSelectPageDown", this.selectPageDownAction);
        am.put("aquaHidePopup", this.hideAction);
        SwingUtilities.replaceUIActionMap(this.comboBox, am);
    }

    protected ComboBoxEditor createEditor() {
        // Returns the editor already set on the combo when there is one, and falls back to
        // BasicComboBoxUI's default editor only when the combo has none.
        final ComboBoxEditor compositeEditor = this.comboBox.getEditor();
        final ComboBoxEditor newEditor = (compositeEditor != null)? compositeEditor : super.createEditor();
        return newEditor;
    }

    /**
     * Trace: with the popup open and row 2 highlighted, row 2 becomes the selection and the popup
     * closes. With no row highlighted, the popup is closed first, so Enter falls through to the
     * root pane's WHEN_IN_FOCUSED_WINDOW binding. A missing root pane, binding or action ends the
     * method silently.
     */
    protected void triggerSelectionEvent(final ActionEvent actionEvent) {
        if (!this.comboBox.isEnabled())
            return;

        if (this.popup.getList().getSelectedIndex() < 0) {
            this.comboBox.setPopupVisible(false);
        }
        if (this.comboBox.isPopupVisible()) {
            this.comboBox.setSelectedIndex(this.popup.getList().getSelectedIndex());
            this.comboBox.setPopupVisible(false);
            return;
        }

        final JRootPane rootPane = SwingUtilities.getRootPane(this.comboBox);

        if (rootPane == null) {
            return;
        }
        final InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        final ActionMap actionMap = rootPane.getActionMap();
        if (inputMap != null && actionMap != null) {
            final Object actionMapKey = inputMap.get(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
            if (actionMapKey == null) {
                return;
            }
            final Action action = actionMap.get(actionMapKey);
            if (action == null) {
                return;
            }
            // The event is re-issued with the root pane as its source, keeping the original id,
            // command, timestamp and modifiers.
            action.actionPerformed(new ActionEvent(rootPane, actionEvent.getID(), actionEvent.getActionCommand(), actionEvent.getWhen(), actionEvent.getModifiers()));
        }
    }

    /**
     * Created in installUI and null before it, so painting depends on installUI having run.
     */
    MacComboBorder border;

    // The protected state of BasicComboBoxUI, for the actions and handlers of this package.
    JComboBox getComboBox() {
        return this.comboBox;
    }

    JList getListBox() {
        return this.listBox;
    }

    ComboPopup getComboPopup() {
        return this.popup;
    }

    void setHasFocus(boolean hasFocus) {
        this.hasFocus = hasFocus;
    }

    @Override
    protected FocusListener createFocusListener() {
        // BasicComboBoxUI installs whatever this returns as the focus listener, so MacFocusHandler
        // replaces Basic's handler.
        return new MacFocusHandler(this);
    }

    /**
     * A new font is passed on to the arrow button and the editor is repainted. A non-null border
     * is reset to null; the null check lets the event fired by that reset pass without another
     * setBorder call, which would otherwise loop.
     */
    private final PropertyChangeListener propertyChangeListener = evt -> {
        if (evt.getPropertyName().equals("font")) {
            final Font font = (Font)evt.getNewValue();
            CustomMacComboBoxUI.this.arrowButton.setFont(font);
            if (CustomMacComboBoxUI.this.editor != null) {
                CustomMacComboBoxUI.this.editor.repaint();
            }
        } else if (evt.getPropertyName().equals("border") && evt.getNewValue() != null) {
            CustomMacComboBoxUI.this.comboBox.setBorder(null);
        }
    };
}
