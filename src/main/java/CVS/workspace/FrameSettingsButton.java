/*
 * Frame button whose glyph is a loaded preferences image rather than painted lines, so the model
 * it passes up draws nothing. The button swaps between a light-gray and a white tinted copy of
 * that image as the pointer enters and leaves. Resizing picks a small or large button, reloads the
 * image at the matching scale and tells the model which size is in use.
 */
package CVS.workspace;

import java.awt.Color;

import javax.swing.ImageIcon;

import CVS.IconLoader;
import CVS.util.ErrorReporter;
import CVS.util.ImageTools;

class FrameSettingsButton extends FrameButton
{
  private ImageIcon grayIcon;
  private ImageIcon whiteIcon;

  public FrameSettingsButton()
  {
    super(new FrameSettingsIcon());

    // Load or tint failures are reported instead of thrown, so the button is still built, possibly
    // without an icon.
    try {
    ImageIcon icon = IconLoader.loadIcon("Preferences Simple");
    grayIcon = ImageTools.colorizeIcon(icon, Color.LIGHT_GRAY);
    whiteIcon = ImageTools.colorizeIcon(icon, Color.WHITE);
    setIcon(grayIcon);
    }catch(Throwable t){
    	ErrorReporter.report(t, this.getClass(), "InternalFrameSettingsButton.InternalFrameSettingsButton() - ");
    }
  }

  @Override
  protected void
  onEnter()
  {
    super.onEnter();
    setIcon(whiteIcon);
  }

  @Override
  protected void
  onExit()
  {
    super.onExit();
    setIcon(grayIcon);
  }
  
  @Override
  public void resize(int height){
    // An unchanged height returns early, which avoids reloading and tinting the image again.
    if (getHeight() == height){
      return;
    }
    
    // Heights of 30 or more give a 30 by 30 button with the 26-point image; a height of 24 gives
    // 18 by 18 with the default image.
    boolean isLarge = (height >= 30);
    int size = (isLarge) ? 30 : 18;
    setFixedSize(size, size);

    updateIcons(isLarge);
    FrameButtonModel model = getModel();
    model.setLarge(isLarge);
  }
  
  public void updateIcons(boolean large){
    if (large){
      ImageIcon icon = IconLoader.loadIconScaled("Preferences Simple", 26.0F);
        grayIcon = ImageTools.colorizeIcon(icon, Color.LIGHT_GRAY);
        whiteIcon = ImageTools.colorizeIcon(icon, Color.WHITE);
        setIcon(grayIcon);
    }else{
      ImageIcon icon = IconLoader.loadIcon("Preferences Simple");
        grayIcon = ImageTools.colorizeIcon(icon, Color.LIGHT_GRAY);
        whiteIcon = ImageTools.colorizeIcon(icon, Color.WHITE);
        setIcon(grayIcon);
    }
  }
}
