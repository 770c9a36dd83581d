package CVS.ComponentsV2.buttons;

import CVS.ComponentsV2.tooltip.TitledToolTip;
import CVS.ComponentsV2.ComponentBevelBorder;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.listener.ToggleListener;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JToolTip;
import javax.swing.border.Border;

public class ToggleButton extends ComponentButton {

  /**
   * setToggled keeps this flag and the shown border in step.
   */
  private boolean toggled = false;

  // The default border to draw if the
  // component is not toggled.
  private Border unselectedBorder;

  // The default border to draw if the
  // component is toggled.
  private ComponentBevelBorder selectedBorder;

  // The default border to draw whenever hovering.
  private ComponentBevelBorder hoverBorder;

  // The action listeners...
  private Vector listeners = new Vector(1);

  // The component's tool tip.
  private TitledToolTip toolTip;

  /**
   * Creates the button with the specified caption, and both default visual
   * borders.
   * 
   * @param caption
   *          The text to draw as a caption over the button.
   */
  public ToggleButton(String caption) {
    this(caption, true, false);
  }

  /**
   * Creates the button with the specified caption, and the requested border
   * types.
   * 
   * @param caption
   *          The text to draw as a caption over the button.
   * @param borderType
   *          The type of border that the button is to display when not
   *          performing any action.
   * @param hoverType
   *          The type of border that the button is to display when the mouse is
   *          over it.
   */
  public ToggleButton(String caption, boolean borderType, boolean hoverType) {
    this(caption, null, borderType, hoverType);
  }

  /**
   * Creates the button with the specified caption, and the requested border
   * types.
   * 
   * @param caption
   *          The text to draw as a caption over the button.
   * @param toolTip
   *          The text to draw as a tool tip for the component.
   * @param borderType
   *          The type of border that the button is to display when not
   *          performing any action.
   * @param hoverType
   *          The type of border that the button is to display when the mouse is
   *          over it.
   */
  public ToggleButton(String caption, String toolTip, boolean borderType, boolean hoverType) {
    super(caption);
    setToolTipText(toolTip);
    initBorders(borderType, hoverType);
    // One tooltip is created up front and handed out by every createToolTip call.
    this.toolTip = new TitledToolTip();
    this.toolTip.setComponent(this);
  }

  /**
   * Releases all resources held by the button including any listeners.
   * */
  @Override
  public void dispose() {
    // Listeners are dropped before the base dispose runs.
    listeners.clear();
    super.dispose();
  }

  /**
   * Initializes all border types. There are three different borders initialized
   * for use by the ToggleButton: The normal border (when the component is not
   * toggled), the selected border (when the component is toggled) and the hover
   * border (when the mouse is hovering over the component).
   * 
   * @param withBorder
   *          If true then use a ComponentBevelBorder as the normal border, otherwise
   *          assign it an empty border.
   * @param withHoverBorder
   *          If true then show a hover border while the mouse is over the
   *          untoggled button.
   */
  protected void initBorders(boolean withBorder, boolean withHoverBorder) {

    // Fix the size of the button.
    setFixedSize(25, 25);

    // Colours are taken from the background at this moment; a later background change does not
    // update the borders.
    Color bgColor = this.getBackground();
    Color bgHi = bgColor.brighter();
    Color bgLo = bgColor.darker();

    // Initialize the normal border type...
    if (withBorder) {
      // Unselected and hover borders use dark then light; the selected border uses the reverse, so
      // toggling flips the shading.
      unselectedBorder = new ComponentBevelBorder(true);
      ((ComponentBevelBorder) unselectedBorder).setColors(bgLo, bgHi);
    } else {
      unselectedBorder = BorderFactory.createEmptyBorder();
    }

    selectedBorder = new ComponentBevelBorder(true);
    selectedBorder.setColors(bgHi, bgLo);

    // Initialize the hover border.
    if (withHoverBorder) {
      hoverBorder = new ComponentBevelBorder(true);
      hoverBorder.setColors(bgLo, bgHi);
    } else {
      // A null hover border turns onEnter and onExit into no-ops.
      hoverBorder = null;
    }

    // Make the default border the active border
    // until the user interacts with the button.
    setBorder(unselectedBorder);

    // The button takes no focus.
    setFocusable(false);
  }

  /**
   * Sets the state of the toggle on the button.
   * 
   * @param toggle
   *          If true then toggle the button on, otherwise toggle it off.
   */
  public void setToggled(boolean toggle) {
    // Listeners are notified even when the state is unchanged, and the border is replaced
    // regardless of hover.
    toggled = toggle;
    if (toggled) {
      setBorder(selectedBorder);
    } else {
      setBorder(unselectedBorder);
    }
    notifyListeners();
  }

  /**
   * Gets the current state of the button.
   * 
   * @return If true then the button is toggled, otherwise it is not.
   */
  public boolean isToggled() {
    return toggled;
  }

  /**
   * Toggles the buttons state.
   */
  @Override
  public void fireAction() {
    // The state flips and listeners hear about it before the base action fires.
    setToggled(!isToggled());
    super.fireAction();
  }

  /**
   * Adds an action listener to the internal list. Whenever an update occurs
   * these listeners are notified.
   * 
   * @param listener
   *          The listener to add.
   */
  public void addListener(ToggleListener listener) {
    listeners.addElement(listener);
  }

  /**
   * Notifies all of the internal listeners that the state has been toggled.
   * Failed notifications will generate an error, although it will not effect
   * any further calls.
   */
  protected void notifyListeners() {
    // Notify all listeners that we have been toggled.
    for (int i = 0; i < listeners.size(); ++i) {
      // A failing listener is reported and the loop goes on to the rest.
      ToggleListener l = (ToggleListener) listeners.elementAt(i);
      try {
        l.onToggle(getCommand(), this.isToggled());
      } catch (Exception exp) {
        ErrorReporter.report(exp, this.getClass(), "ComponentsV2/Buttons/CVSTogleButton - toglePerformed:" + getCommand());
      }
    }
  }

  /**
   * Called when an entry event is generated. Applies the hover border if
   * requested.
   */
  @Override
  protected void onEnter() {
    if (hoverBorder == null)
      return;
    // A toggled button keeps its selected border while hovered.
    if (!toggled) {
      setBorder(hoverBorder);
    }
  }

  /**
   * Called when an exit action is performed.
   */
  @Override
  protected void onExit() {
    if (hoverBorder == null)
      return;
    // Check to see if the toggle state is on, in which
    // case we want to draw the selected border.
    if (toggled) {
      setBorder(selectedBorder);
    } else {
      setBorder(unselectedBorder);
    }
  }

  /**
   * Returns the tool tip of the component.
   * 
   * @return The TitledToolTip object assigned to the component.
   */
  @Override
  public JToolTip createToolTip() {
    // Returns the shared tooltip created in the constructor.
    return toolTip;
  }

}
