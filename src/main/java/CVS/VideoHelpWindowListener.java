/*
 * Clears VideoHelp.helpFrame when the help window closes, so the next openTopic builds a new
 * frame; other events are ignored.
 */
package CVS;

import CVS.web_support.NewComponents.ICVSWindowContentListener;

class VideoHelpWindowListener implements ICVSWindowContentListener
{

   public void windowResized(int width, int height)
   {
   }
   
   public void windowOpened()
   {
   }
   
   public void windowClosed()
   {
   	VideoHelp.helpFrame=null;   
   }

}
