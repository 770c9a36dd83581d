/*
 * A checkbox drawn as a sliding switch by its own SwitchUI, with the state icons sized from the
 * font. The constructor installs the UI before calling setFont, because installing it creates the
 * animation model that setFont's call to updateSizes then fills with frames. Every font change
 * rebuilds the on, off and disabled icons. SwitchUI reads the selected icon's size to size the
 * knob and track.
 */
package CVS.ComponentsV2.switchbutton;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.IconLoader;
import CVS.util.ImageTools;
import CVS.util.SwingUtils2;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.util.StringJoiner;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class SwitchButton extends CVSCheckBox {
  public static final Color OFF_COLOR = new Color(217, 33, 33);
  public static final Color ON_COLOR = new Color(52, 162, 30);
  private static final Insets INSETS = new Insets(2, 2, 2, 2);
  protected final SwitchUI ui;
  protected Icon disabledSelectedIcon;
  protected Icon disabledIcon;
  protected Icon offIcon;
  protected Icon onIcon;
  /**
   * Passed to the SwitchUI's animation model as its frame count.
   */
  private int maxTextWidth = 200;

  public SwitchButton() {
    this("");
  }

  public SwitchButton(String text) {
    this("", text);
  }

  public SwitchButton(String name, String text) {
    this(name, text, false);
  }

  public SwitchButton(String name, String text, boolean selected) {
    super(name, text, selected);
    ui = createSwitchUI();
    setUI(ui);
    // Calls made before ui is assigned only store the font, so this call builds the icons and
    // sizes once the UI exists.
    setFont(getFont());
  }

  @Override
  public void dispose() {
    super.dispose();
    ui.unregisterListeners();
  }

  protected SwitchUI createSwitchUI() {
    return new SwitchUI(this);
  }

  @Override
  public void updateUI() {
    /* Override to prevent UI over write */
  }

  @Override
  public Insets getInsets() {
    return INSETS;
  }

  @Override
  public void setFont(Font font) {
    super.setFont(font);
    if (ui == null) {
      return;
    }
    // Icon sizes follow the font size through SwingUtils2.linearScale; the on icon uses arguments
    // 14 and 34, the off icon 10 and 30. The disabled icons recolor the same two loaded images
    // with DISABLED_TRACK.
    int onSize = (int) SwingUtils2.linearScale(14.0, 34.0, font.getSize());
    ImageIcon icon = IconLoader.loadIconPixels("Switch ON", onSize, onSize);
    onIcon = ImageTools.colorizeIcon(icon, ON_COLOR);
    int offSize = (int) SwingUtils2.linearScale(10.0, 30.0, font.getSize());
    ImageIcon offIcon0 = IconLoader.loadIconPixels("Switch OFF", offSize, offSize);
    offIcon = ImageTools.colorizeIcon(offIcon0, OFF_COLOR);
    disabledSelectedIcon = ImageTools.colorizeIcon(icon, SwitchUI.DISABLED_TRACK);
    disabledIcon = ImageTools.colorizeIcon(offIcon0, SwitchUI.DISABLED_TRACK);
    ui.updateSizes(font);
  }

  @Override
  public Icon getSelectedIcon() {
    return onIcon;
  }
  @Override
  public Icon getDisabledSelectedIcon() {
    return disabledSelectedIcon;
  }

  public Icon getDisabledOffIcon() {
    return disabledIcon;
  }

  public Icon getOffIcon() {
    return offIcon;
  }

  @Override
  public final boolean isOpaque() {
    return false;
  }
  int getMaxTextWidth(){

    return maxTextWidth;
  }
  public void setBackgroundColor(Color color){
    ui.setBackgroundColor(color);
  }
  public void setKnobColor(Color color){
    ui.setKnobColor(color);
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", SwitchButton.class.getSimpleName() + "[", "]")
        .add("switchButtonUI=" + ui)
        .add("model=" + model)
        .add("text=" + getText())
        .toString();
  }
}
