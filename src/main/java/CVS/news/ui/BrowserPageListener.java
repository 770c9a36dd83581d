/*
 * Reacts to a finished page load in the news dialog's browser by scheduling a resize patch on the
 * dialog 600 ms later; loading and window-exit events are ignored.
 */
package CVS.news.ui;

import CVS.util.TimerRegistry;
import CVS.web_support.WebBrowser.Browsers.ICVSBrowserImplListener;

class BrowserPageListener implements ICVSBrowserImplListener {
   final NewsDialog dialog;

   BrowserPageListener(NewsDialog dialog) {
      this.dialog = dialog;
   }

   public void pageLoading() {
   }

   public void pageLoaded() {
      ResizePatchTask ptch = new ResizePatchTask(this);
      TimerRegistry.getInstance().getDefaultGroup().schedule(ptch, 600L);
   }

   public void exitWindow() {
   }
}
