/*
 * Composite time field: a DateTextField in the centre with either a clock button or
 * increase/decrease buttons around it. The constructor stores format, clock position and style
 * before rebuildLayout, which reads them, then sets an initial time and width and registers a
 * settings listener that close removes. rebuildLayout picks the layout from the clock position or,
 * when editorLayout is unset, from the arrows setting; the "Edit" action opens a TimePickerDialog
 * and the increase/decrease hooks step the inner field. Focus queries and requests go to the inner
 * field so the composite acts as one input.
 */
package CVS.ComponentsV2.editors;

import CVS.GeneralSettings;
import CVS.ComponentsV2.Alignment2;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.datepicker.TimeFormat;
import CVS.ComponentsV2.datepicker.TimePickerDialog;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.PatternDateFormat;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.ImageIcon;

public class TimeEditor extends AbstractIncreaseDecreaseEditor {

    private final ClockPosition clockMode;
    private DateTextField editor;
    private final FullButtonStyle style;

    private IconItem clockButton;

    private TimeEditorPropertyListener propertyListener;
    private TimeFormat2 timeFormat;

    /**
     * Creates a new time editor using the HH:mm:ss format.
     *
     * @param prefix caption.
     */
    public TimeEditor(String prefix) {
        this(prefix, TimeFormat2.TIME_HH_MM_SS);
    }

    public TimeEditor(String prefix, TimeEditorBuilder builder) {
        this(prefix, builder.getFormat(), builder.getClockMode(), builder.getButtonStyle());
        // Only RIGHT changes the field; any other alignment keeps its default.
        if (builder.getAlignment() == Alignment2.RIGHT) {
            editor.setHorizontalAlignment(DateTextField.RIGHT);
        }
        // The builder's getColors DateTime becomes the initial time, replacing the one set in the
        // main constructor.
        setTime(builder.getColors());
    }

    public TimeEditor(String prefix, TimeFormat2 format) {
        this(prefix, format, ClockPosition.NO_CLOCK);
    }

    public TimeEditor(String prefix, TimeFormat2 format, ClockPosition cPos) {
        this(prefix, format, cPos, new EditButtonStyle());
    }

    public TimeEditor(String prefix, TimeFormat2 format, ClockPosition cPos, FullButtonStyle style) {
        super(prefix, style);

        timeFormat = format;
        clockMode = cPos;
        this.style = style;
        // set up the editor
        editor = new DateTextField(prefix, timeFormat == TimeFormat2.TIME_HH_MM_SS ? CVS.ComponentsV2.editors.TimeFormat.TIME_HH_MM_SS : CVS.ComponentsV2.editors.TimeFormat.TIME_HH_MM);
        editor.setFixedSize(80, 20);

        // Needs editor, clockMode and style already assigned, since it builds the child layout
        // from them.
        rebuildLayout();

        // make sure size info is valid and positioned correctly
        setTime(new DateTime());
        // The measured width of the format, at least 120; see getPreferredWidth3.
        setWidth2(getPreferredWidth3());

        propertyListener = new TimeEditorPropertyListener(this);
        // Lets a change to the arrows setting rebuild this layout; close removes the listener
        // again.
        GeneralSettings.getInstance().getProperties().addChangeListener(propertyListener);

        style.attachTo(this);
    }

    /**
     * Frees the field and stops listening to the settings; dispose runs it.
     */
    public void close() {
        if (canClose()) {
            return;
        }

        // Disposes the inner field, unregisters the settings listener once, then disposes the base
        // editor.
        editor.dispose();

        if (propertyListener != null) {
            GeneralSettings.getInstance().getProperties().removeChangeListener(propertyListener);
            propertyListener = null;
        }

        super.dispose();
    }

    @Override
    public void addListener(StringActionListener l) {
        // Listeners attach to the inner DateTextField, so they see its changes directly.
        editor.addChangeListener(l);
    }

    @Override
    public void removeListener(StringActionListener l) {
        editor.removeChangeListener(l);
    }

    @Override
    protected void rebuildLayout() {
        setLayout(new BorderLayout());

        // editorLayout, when set, fixes the button layout; null means follow the setting.
        ButtonLayout mode = editorLayout;
        if (clockMode == ClockPosition.LEFT || clockMode == ClockPosition.RIGHT) {
            // Clock mode shows no increase/decrease buttons; the clock button takes the size the
            // style reports for the font, which replaces the 20x20 set just before.
            clockButton = style.createEditButton(editor.getFont());
            clockButton.setButtonSize(20, 20);
            clockButton.setButtonSize(style.getEditSize(editor.getFont()));
            setLayout(new BorderLayout());
            add(editor, BorderLayout.CENTER);
            if (clockMode == ClockPosition.LEFT) {
                add(clockButton, BorderLayout.WEST);
            } else {
                add(clockButton, BorderLayout.EAST);
            }
            updateUI();
        } else {
            if (mode == null) {
                // The setting must hold a Boolean; unboxing a null value throws
                // NullPointerException.
                boolean withRepeaters = (Boolean) GeneralSettings.getInstance().getProperties().getProperty("Use UP / DOWN arrows in number editors").getValue();
                if (withRepeaters) {
                    mode = ButtonLayout.SPINNING_BUTTONS;
                } else {
                    mode = ButtonLayout.SIDE_BUTTONS;
                }
            }

            // SPINNING_BUTTONS stacks both buttons on the right; the other layout puts decrease on
            // the left and increase on the right.
            if (mode == ButtonLayout.SPINNING_BUTTONS) {
                initComponents();
            } else {
                stopRepeaters();
            }

            // Reapplies the current enabled state so the inner field matches it after the rebuild.
            setEnabled(isEnabled());
        }
    }

    private void initComponents() {
        removeAll();

        setIcons(style.getIncreaseIcon(ButtonLayout.SPINNING_BUTTONS, editor.getFont()), style.getDecreaseIcon(ButtonLayout.SPINNING_BUTTONS, editor.getFont()));
        // Half-height buttons so the two stacked in the two-row grid fill 20 pixels of height.
        setButtonSize(20, 10);
        // Arrow buttons never take focus, so focus stays in the text field.
        increaseButton.setFocusable(false);
        decreaseButton.setFocusable(false);

        ComponentPanel p = new TransparentPanel();
        p.setFocusable(false);
        p.setLayout(new GridLayout(2, 1));
        p.add(increaseButton);
        p.add(decreaseButton);
        p.moveBy(20, 20);

        setLayout(new BorderLayout());
        add(editor, BorderLayout.CENTER);
        add(p, BorderLayout.EAST);
        updateUI();
    }

    private void stopRepeaters() {
        removeAll();

        setIcons(style.getIncreaseIcon(ButtonLayout.SIDE_BUTTONS, editor.getFont()), style.getDecreaseIcon(ButtonLayout.SIDE_BUTTONS, editor.getFont()));
        setButtonSize(20, 20);
        increaseButton.setFocusable(false);
        decreaseButton.setFocusable(false);

        setLayout(new BorderLayout());
        add(decreaseButton, BorderLayout.WEST);
        add(editor, BorderLayout.CENTER);
        add(increaseButton, BorderLayout.EAST);

        updateUI();
    }

    public void setTime(DateTime time) {
        editor.setDate(time);
    }

    public void setTimeMillis(long time) {
        editor.setMillis(time);
    }

    public DateTime getTime() {
        return editor.getValue();
    }

    public String getTimeText() {
        return editor.getText();
    }

    @Override
    protected void onAction(String evt) {
        // "Edit" is the command name EditButtonStyle2 gives its button; other commands go to the
        // base editor.
        if (evt.equals("Edit")) {
            armButtons();
        } else {
            super.onAction(evt);
        }
    }

    private void armButtons() {
        try {
            // Both enums have two values, so HH_MM maps to HH_MM and anything else to HH_MM_SS,
            // matching the mapping in the constructor.
            TimeFormat pFormat = (timeFormat == TimeFormat2.TIME_HH_MM) ? TimeFormat.TIME_HH_MM : TimeFormat.TIME_HH_MM_SS;
            TimePickerDialog tpd = new TimePickerDialog(pFormat, editor.getValue());
            // show as a popup
            tpd.showPopupOnTop(this, true);
            // The result is read once showPopupOnTop returns; an unconfirmed dialog leaves the
            // field unchanged.
            if (tpd.wasConfirmed()) {
                setTime(tpd.getTime());
            }
            // disposal
            tpd.destroy();
        } catch (Throwable t) {
            // Errors are reported instead of reaching the caller of onAction.
            ErrorReporter.report(t, getClass(), "Time editor - show the time picker");
        }
    }

    @Override
    protected void increaseValue() {
        editor.stepUp();
    }

    @Override
    protected void decreaseValue() {
        editor.stepDown();
    }

    @Override
    public EditorField getTextEditor() {
        // Returns the DateTextField itself, so callers can work on its text directly.
        return getEditor();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Keeps the composite and the inner field in the same enabled state.
        editor.setEnabled(enabled);
    }

    @Override
    public boolean isFocusable() {
        // Focus queries and requests here and below are all answered by the inner field.
        return editor.isFocusable();
    }

    @Override
    public boolean isFocusOwner() {
        return editor.isFocusOwner();
    }

    @Override
    public boolean hasFocus() {
        return editor.hasFocus();
    }

    @Override
    public void requestFocus() {
        editor.requestFocus();
    }

    @Override
    public boolean requestFocusInWindow() {
        return editor.requestFocusInWindow();
    }

    @Override
    public boolean requestFocus(boolean temporary) {
        return editor.requestFocus(temporary);
    }

    @Override
    public void dispose() {
        // dispose and close do the same work.
        close();
    }

    public int getPreferredWidth3() {
        try {
            // Width of the pattern text in the field font plus 35, at least 120: if "HH:mm:ss"
            // measures 100 pixels the result is 135, and 60 pixels gives 120.
            PatternDateFormat pdf = (timeFormat == TimeFormat2.TIME_HH_MM) ? PatternDateFormat.forPattern("HH:mm") : PatternDateFormat.forPattern("HH:mm:ss");
            pdf.getLocalPattern();
            String pattern = pdf.getPattern();
            int size = Math.max(120, editor.getFontMetrics(editor.getFont()).stringWidth(pattern) + 35);
            return size;
        } catch (Throwable e) {
            // On any failure the error is reported and the 120 floor is returned.
            ErrorReporter.report(e, getClass(), "CVSTimeEditor - getPreferredWidth()");
        }

        return 120;
    }

    public DateTextField getEditor() {
        return this.editor;
    }

    public void updateFontLayout(Font f) {
        // Font height plus 6, e.g. a 16-pixel line height gives 22 for the field height and each
        // button's side.
        int size = FallbackFont.getMetrics(f).getHeight() + 6;

        // update the controls
        editor.setHeight(size);
        editor.setFont(f);
        if (increaseButton != null) {
            increaseButton.setButtonSize(size, size);
        }
        if (decreaseButton != null) {
            decreaseButton.setButtonSize(size, size);
        }

        // moveBy gets five row heights with a clock and seven with arrow buttons, e.g. 110 by 22
        // or 154 by 22 at size 22.
        if (clockMode == ClockPosition.LEFT || clockMode == ClockPosition.RIGHT) {
            moveBy(size * 5, size);
        } else {
            moveBy(size * 7, size);
        }
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // clockButton is null in no-clock mode and before rebuildLayout has built it.
        if (clockButton != null) {
            ImageIcon icon = style.getEditIcon(font);
            clockButton.setIcon(icon);
            Dimension dim = style.getEditSize(font);
            clockButton.setButtonSize(dim);
        }
    }
}
