/*
 * Model for the settings button that supplies a name, a translated tooltip and a 17 by 17 size but
 * paints nothing, because FrameSettingsButton shows a tinted image icon instead.
 */
package CVS.workspace;

import java.awt.Color;
import java.awt.Graphics;

import CVS.i18n.Messages;

class FrameSettingsIcon implements FrameButtonModel
  {
   
    public FrameSettingsIcon()
      {

      }

    @Override
    public String
    getName()
      {
        return "int_frame_settings";
      }

    @Override
    public String
    getTooltip()
      {      
          return Messages.getMessage("General", "Change properties");
      }

    @Override
    public int
    getWidth()
      {
        return 17;
      }

    @Override
    public int
    getHeight()
      {
        return 17;
      }
    
    @Override
    public void
    paintIcon(Graphics graphics, Color color)
      {
        //Do nothing
      }

    /**
     * Ignored, since FrameSettingsButton sizes itself and swaps its own icons.
     */
    @Override
    public void
    setLarge(boolean large)
      {
      }
  }
