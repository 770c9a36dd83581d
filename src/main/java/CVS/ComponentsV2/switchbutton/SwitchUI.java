/*
 * Lays out and paints a SwitchButton as a rounded track with a sliding round knob, a state icon on
 * the knob and text to the right. updateSizes derives all bounds from the selected icon size, the
 * insets and the component height, then rebuilds the cap shapes and recomputes the animation
 * frames. The resize and shown listeners call it again when that height may change. paint reads
 * those bounds, and the button listener uses hitBounds to filter mouse input.
 */
package CVS.ComponentsV2.switchbutton;

import CVS.ComponentsV2.TextUtils;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.geom.GeneralPath;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicButtonListener;
import javax.swing.plaf.basic.BasicCheckBoxUI;

public class SwitchUI extends BasicCheckBoxUI {
  // Listener ----------------------------------------------------
  private final HierarchyResizeListener hierarchyListener;
  private final ComponentAdapter componentListener;
  // JComponent Properties ---------------------------------------
  // Common
  public static final Color DISABLED_TRACK = new Color(215, 215, 215);
  public static final Color TRACK_BORDER = new Color(141, 141, 141);
  public static final Color KNOB_BORDER = new Color(107, 107, 107);
  public static final Color DISABLED_BORDER = new Color(199, 199, 199);
  public final SwitchButton switchButton;

  // Bounds ------------------------------------------------------
  protected final Rectangle knobBounds = new Rectangle();
  protected final Rectangle trackBounds = new Rectangle();
  protected final Rectangle textBounds = new Rectangle();
  /**
   * Public so SwitchButtonListener can test pointer positions; its x is never assigned here and
   * stays 0.
   */
  public final Rectangle hitBounds = new Rectangle();
  protected final Dimension preferredSize = new Dimension();
  // Shapes ------------------------------------------------------
  protected final SwitchShapes shapes;
  // Animation ---------------------------------------------------
  protected AnimationModel animationModel;
  /** The x-coordinate for the knob when selected */
  protected int offKnobX;
  /** The x-coordinate for the knob when not selected */
  protected int onKnobX;
  /** The inner color for the switch */
  private Color backgroundColor=KNOB_BORDER;
  /** The inner color for the switch while rolled over */
  private Color borderColor=TRACK_BORDER;
  /** The color of the inner circle. It moves */
  private Color knobColor= Color.WHITE;

  public SwitchUI(SwitchButton switchButton) {
    super();
    this.switchButton = switchButton;
    shapes = new SwitchShapes();
    // Hierarchy Listener ----------
    hierarchyListener = new HierarchyResizeListener(this);
    switchButton.addHierarchyBoundsListener(hierarchyListener);
    // Component Listener ----------
    componentListener = new ComponentShownListener(this);
    switchButton.addComponentListener(componentListener);
  }

  public void unregisterListeners() {
    switchButton.removeComponentListener(componentListener);
    switchButton.removeHierarchyBoundsListener(hierarchyListener);
  }

  @Override
  protected void installDefaults(AbstractButton b) {
    // Created before super.installDefaults because updateSizes and paint use it without a null
    // check. The button's max text width is passed as the frame count.
    animationModel = createAnimationModel(switchButton.getMaxTextWidth());
    super.installDefaults(b);
    // Both settings come after super.installDefaults so they override what the look and feel
    // installed there, such as its border.
    defaultTextIconGap = 4;
    switchButton.setBorder(null);
  }

  protected AnimationModel createAnimationModel(int maxTextWidth) {
    return new AnimationModel(this, maxTextWidth);
  }

  @Override
  public Dimension getPreferredSize(JComponent c) {
    return preferredSize;
  }

  @Override
  public synchronized void paint(Graphics g, JComponent c) {
    try {
      ButtonModel model = switchButton.getModel();
      g.setFont(c.getFont());
      Border border = switchButton.getBorder();
      if (border != null) {
        border.paintBorder(c, g, 0, 0, switchButton.getSize().width, switchButton.getSize().height);
      }
      Graphics2D g2 = (Graphics2D) g;
      Object prevAAValue = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      Icon icon;
      if (model.isEnabled()) {
        if (switchButton.hasFocus()) {
          // Outline and track are painted in child Graphics translated to their bounds, so the
          // shape paths work in local coordinates and the translations inside paintOutline and
          // paintTrack end with the dispose.
          Graphics2D outlineG = (Graphics2D) g2.create(hitBounds.x, hitBounds.y, hitBounds.width, hitBounds.height);
          paintOutline(outlineG);
          outlineG.dispose();
        }
        Graphics2D trackG = (Graphics2D) g2.create(trackBounds.x, trackBounds.y, trackBounds.width, trackBounds.height);
        paintTrack(trackG, switchButton.getModel().isRollover() ? borderColor : backgroundColor);
        trackG.dispose();
        // While animating, the selected state plays the forward frame list and the unselected
        // state the backward list, at the index AnimationTask advances; otherwise the knob sits at
        // one of the two rest positions.
        if (animationModel.isRunning()) {
          knobBounds.x = animationModel.getFrame(model.isSelected());
        } else {
          knobBounds.x = model.isSelected() ? offKnobX : onKnobX;
        }
        paintKnob(g2);
        icon = model.isSelected() ? switchButton.getSelectedIcon() : switchButton.getOffIcon();
      } else {
        Graphics2D trackG = (Graphics2D) g2.create(trackBounds.x, trackBounds.y, trackBounds.width, trackBounds.height);
        paintTrack(trackG, DISABLED_TRACK);
        trackG.dispose();
        knobBounds.x = model.isSelected() ? offKnobX : onKnobX;
        paintKnob(g2);
        icon = model.isSelected() ? switchButton.getDisabledSelectedIcon() : switchButton.getDisabledOffIcon();
      }
      if (icon != null) {
        // The icon is centered on the knob; since knobBounds.y is trackBounds.y + 1, iconY centers
        // it vertically on the knob too.
        int iconX = knobBounds.x + (knobBounds.width - icon.getIconWidth()) / 2;
        int iconY = trackBounds.y + 1 + (knobBounds.height - icon.getIconHeight()) / 2;
        icon.paintIcon(switchButton, g, iconX, iconY);
      }

      // Paint the text to the right of the switch
      int width = switchButton.getWidth();

      String text = switchButton.getText();
      // The text is shortened only when the component is narrower than its preferred size. It is
      // cut to the width left after the track, the gap and both insets, and textBounds is narrowed
      // to match until the next updateSizes.
      if (CVS.util.TextUtils.isNotBlank(text) && preferredSize.width > width) {
        FontMetrics fontMetrics = switchButton.getFontMetrics(switchButton.getFont());
        text = TextUtils
            .fitText(c, fontMetrics, text, width - trackBounds.width - defaultTextIconGap - switchButton.getInsets().left - switchButton.getInsets().right);
        textBounds.width = TextUtils.stringWidth(fontMetrics, text);
      }
      paintText(g2, switchButton, textBounds, text);
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, prevAAValue);
    } catch (Throwable e1) {
      ErrorReporter.report(e1, getClass(), "SwitchUI - paint()");
    }
  }

  public void updateSizes(Font font) {
    try {
      Insets insets = switchButton.getInsets();
      // Example with 2-pixel insets, a 20-pixel icon and a component 30 high: the knob is 22 by 22
      // and the track 46 by 24 at x 2. The rest positions are 25 and 3, and the preferred size is
      // 50 by 28 before text. hitBounds.y is (30 - 28) / 2 = 1, so the track sits at y 3 and the
      // knob at y 4.
      knobBounds.width = switchButton.getSelectedIcon().getIconWidth() + 2;
      knobBounds.height = switchButton.getSelectedIcon().getIconHeight() + 2;

      trackBounds.width = knobBounds.width * 2 + 2;
      trackBounds.height = knobBounds.height + 2;
      trackBounds.x = insets.left;
      offKnobX = trackBounds.x + trackBounds.width - knobBounds.width - 1;
      onKnobX = trackBounds.x + 1;
      String text = switchButton.getText();
      preferredSize.width = insets.left + trackBounds.width + insets.right;
      preferredSize.height = insets.top + trackBounds.height + insets.bottom;
      // Vertical centering uses the current height, so sizes computed before layout are redone by
      // the resize and shown listeners.
      int sliderY = getSwitchButton().getSize().height;
      if (CVS.util.TextUtils.isNotBlank(text)) {
        FontMetrics fontMetrics = switchButton.getFontMetrics(font);
        textBounds.width = SwingUtilities.computeStringWidth(fontMetrics, text);
        textBounds.height = fontMetrics.getHeight();
        textBounds.x = 2 + trackBounds.width + defaultTextIconGap;
        textBounds.y = (sliderY - textBounds.height) / 2;
        // Text adds the gap plus its measured width; for example, a 60-pixel text raises 50 to
        // 114.
        int prefWidth = defaultTextIconGap + textBounds.width;
        preferredSize.width += prefWidth;
      }
      hitBounds.width = preferredSize.width;
      hitBounds.height = preferredSize.height;
      hitBounds.y = (sliderY - hitBounds.height) / 2;
      trackBounds.y = hitBounds.y + insets.top;
      knobBounds.y = trackBounds.y + 1;
      // The knob path is built for the track plus insets and is used by paintOutline; the track
      // path fits the track itself.
      shapes.buildKnobPath(trackBounds.width + insets.left + insets.right, trackBounds.height + insets.top + insets.bottom, font);
      shapes.buildTrackPath(trackBounds.width,  trackBounds.height,font);
      // Runs last because getOffKnobX and getOnKnobX read the bounds just computed; an exception
      // anywhere above is reported and skips the remaining steps.
      animationModel.computeFrames();
    } catch (Throwable e1) {
      ErrorReporter.report(e1, getClass(), "SwitchUI - setSizes()");
    }
  }

  public int getOffKnobX() {
    // Start of the animation frames: with the example above, 2 + 2 + (22 - 20) / 2 + 1 = 6.
    return trackBounds.x + switchButton.getInsets().left + (knobBounds.width - switchButton.getSelectedIcon().getIconWidth()) / 2 + 1;
  }

  public int getOnKnobX() {
    // End of the animation frames: with the example above, 46 - 22 - 2 - 1 = 21, so computeFrames
    // gets a 15-pixel distance.
    return trackBounds.width - knobBounds.width - switchButton.getInsets().right - 1;
  }

  public SwitchButton getSwitchButton() {
    return switchButton;
  }

  @Override
  protected BasicButtonListener createButtonListener(AbstractButton b) {
    return new SwitchButtonListener(this, b);
  }

  protected void paintOutline(Graphics2D g2) {
    Insets insets = switchButton.getInsets();
    g2.setColor(DISABLED_BORDER);
    GeneralPath path = shapes.getKnobPath();
    Rectangle knobPathBounds = path.getBounds();
    g2.draw(path);
    // Draws the left knob cap, then two straight lines along its top and bottom out toward the
    // track's right end, then the reflected cap translated to that end, giving a capsule outline
    // relative to hitBounds.
    int x = trackBounds.width - knobPathBounds.width + insets.left;
    g2.drawLine(knobPathBounds.width, knobPathBounds.y, x, knobPathBounds.y);
    g2.drawLine(knobPathBounds.width, knobPathBounds.height, x, knobPathBounds.height);
    g2.translate(insets.left + 1 + trackBounds.width, knobPathBounds.height);
    g2.draw(shapes.getKnobShape());
  }

  protected void paintKnob(Graphics2D g2) {
    g2.setColor(knobColor);
    g2.fillOval(knobBounds.x, knobBounds.y, knobBounds.width, knobBounds.height);
  }

  protected void paintTrack(Graphics2D g2, Color trackColor) {
    GeneralPath path = shapes.getTrackPath();
    Rectangle trackPathBounds = path.getBounds();
    g2.setColor(trackColor);
    g2.fill(path);
    // The rectangle bridges the two caps, overlapping each by a pixel. For example, caps 12 wide
    // on a 46-wide track give a rectangle from x 11 to 35, and the reflected cap, translated by 46
    // and the cap height, lands at x 34 to 46.
    g2.fillRect(trackPathBounds.width - 1, trackPathBounds.y, trackBounds.width - 2 * trackPathBounds.width + 2, trackPathBounds.height);
    g2.translate(trackBounds.width, trackPathBounds.height);
    g2.fill(shapes.getTrackShape());
  }

  public void setBackgroundColor(Color backgroundColor) {
    this.backgroundColor = backgroundColor;
    // The == test matches only the Color.WHITE instance itself, which gets a fixed pale rollover
    // color. Any other color, including an equal white created elsewhere, goes through
    // ColorUtil.computeBorderColor; paint uses borderColor for the track during rollover.
    if(backgroundColor==Color.WHITE){
      this.borderColor=new Color(240,242,250);
    }else {
      this.borderColor = ColorUtil.computeBorderColor(this.backgroundColor);
    }
  }
  public void setKnobColor(Color knobColor) {
    this.knobColor = knobColor;
  }

  public Color getBackgroundColor() {
    return backgroundColor;
  }

  public Color getBorderColor() {
    return borderColor;
  }

  public Color getKnobColor() {
    return knobColor;
  }
}
