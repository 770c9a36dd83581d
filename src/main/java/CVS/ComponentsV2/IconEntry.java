/*
 * Holds a normal icon and a hover icon for an entry of a StyledTextPanel. Either icon may be null,
 * but the panel may not.
 */
package CVS.ComponentsV2;

import java.util.Objects;

import javax.swing.ImageIcon;

public class IconEntry extends ItemBase {
  private ImageIcon normalIcon;
  private ImageIcon hoverIcon;

  IconEntry(StyledTextPanel panel, ImageIcon normalIcon, ImageIcon hoverIcon) {
    super(panel);
    Objects.requireNonNull(panel);
    this.normalIcon = normalIcon;
    this.hoverIcon = hoverIcon;
  }

  public ImageIcon getNormalIcon() {
    return normalIcon;
  }

  public ImageIcon getHoverIcon() {
    return hoverIcon;
  }
}
