/*
 * Builds a switch with a label and a tinted icon on each side. Each setFont call rescales both
 * icons and tints them for the on, off and disabled states, then has the SwitchTextUI recompute
 * its layout. The two text-color setters also forward to that UI. While the UI's listener marks a
 * drag, every setSelected call fires an action event.
 */
package CVS.ComponentsV2.switchtext;

import CVS.ComponentsV2.switchbutton.SwitchButton;
import CVS.ComponentsV2.switchbutton.SwitchUI;
import CVS.IconLoader;
import CVS.util.ErrorReporter;
import CVS.util.ImageTools;
import CVS.util.SwingUtils2;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.StringJoiner;

import javax.swing.ImageIcon;

public class SwitchTextButton extends SwitchButton {

    private boolean dragging;

    private final String leftText;
    private final String rightText;

    private final String leftIconName;
    private final String rightIconName;
    private final Color leftColor;
    private final Color rightColor;


    /**
     * Both sides use the icon named "ok", tinted with the inherited OFF_COLOR on the left and
     * ON_COLOR on the right.
     */
    public SwitchTextButton(final String leftText, final String rightText) {
        this.leftText = leftText;
        this.rightText = rightText;
        leftIconName = "ok";
        rightIconName = "ok";
        leftColor = OFF_COLOR;
        rightColor = ON_COLOR;
        setFont(getFont());
    }

    public SwitchTextButton(final String leftText,
            final SwitchTextSpec leftSpec, final SwitchTextSpec rightSpec) {
        // The leftText argument goes only to the superclass; the labels come from each spec's left
        // string and the icon names from each spec's right string.
        super(leftText, "");
        this.leftText = leftSpec.getLeftText();
        this.rightText = rightSpec.getLeftText();

        leftIconName = leftSpec.getRightText();
        rightIconName = rightSpec.getRightText();
        leftColor = leftSpec.getColor();
        rightColor = rightSpec.getColor();
        setFont(getFont());
    }


    public String getLeftText() {
        return leftText;
    }

    public String getRightText() {
        return rightText;
    }

    @Override
    public void setFont(final Font font) {
        super.setFont(font);
        // Skips icon and layout work while no UI exists or leftColor is unset, as before the
        // constructors assign it; each constructor then calls setFont itself once the fields are
        // set.
        if (ui == null || leftColor == null) {
            return;
        }
        int size = (int) SwingUtils2.linearScale(14.0, 34.0, font.getSize());
        ImageIcon onImage = IconLoader.loadIconScaled(rightIconName, size);
        onIcon = ImageTools.colorizeIcon(onImage,rightColor );
        ImageIcon offImage = IconLoader.loadIconScaled(leftIconName, size);
        offIcon = ImageTools.colorizeIcon(offImage,leftColor);
        disabledSelectedIcon = ImageTools.colorizeIcon(onImage, SwitchUI.DISABLED_TRACK);
        disabledIcon = ImageTools.colorizeIcon(offImage, SwitchUI.DISABLED_TRACK);
        // Runs after the icons are replaced because updateSizes sizes the knob from the selected
        // icon.
        ui.updateSizes(font);
    }

    @Override
    protected SwitchUI createSwitchUI() {
        return createTextUI();
    }

    protected SwitchTextUI createTextUI() {
            try {
                return new SwitchTextUI(this);
            } catch (Throwable error) {
                ErrorReporter.report(error, getClass(), "CVSSwitchTextButton - createUI()");
                return null;
            }
    }

    public void setDragging(final boolean dragging) {
        this.dragging = dragging;
    }

    public boolean getDragging() {
        return dragging;
    }

    @Override
    public void setSelected(boolean b) {
        super.setSelected(b);
        // A drag changes the selection without a click, so an action event stamped with the latest
        // event time is fired here.
        if (dragging) {
            fireActionPerformed(new ActionEvent(this,
                    ActionEvent.ACTION_PERFORMED,
                    getActionCommand(),
                    EventQueue.getMostRecentEventTime(), 0));
        }
    }

    public SwitchTextUI getSwitchTextUI() {
        return (SwitchTextUI) ui;
    }

    public void setLeftTextColor(Color color) {
        getSwitchTextUI().setLeftTextColor(color);
    }

    public void setRightTextColor(Color color) {
        getSwitchTextUI().setRightTextColor(color);
    }

    @Override
    public String toString() {
        // Gives, for example, SwitchTextButton[leftText='Yes', rightText='No'].
        return new StringJoiner(", ", SwitchTextButton.class.getSimpleName() + "[", "]")
                .add("leftText='" + leftText + "'")
                .add("rightText='" + rightText + "'")
                .toString();
    }
}
