/*
 * Builds and shows the shared video help frame in VideoHelp.helpFrame: a browser from
 * BrowserImplFactory, 900 by 700, with a localized title and a "Loading..." placeholder page, then
 * brought to the front.
 */
package CVS;

import CVS.i18n.Messages;
import CVS.util.RunnableTask;
import CVS.web_support.WebBrowser.Browsers.BrowserImplFactory;
import CVS.web_support.WebBrowser.Browsers.CVSBrowserFrame;
import CVS.web_support.WebBrowser.Browsers.IBrowserImpl;

class OpenVideoHelpTask extends RunnableTask
{

   @Override
   protected void execute()
   {

      IBrowserImpl browser=BrowserImplFactory.createSupportedBrowserImpl(false,"CVSVideoHelp.java");
      VideoHelp.helpFrame=new CVSBrowserFrame(browser,true);
      VideoHelp.helpFrame.setComponentSize(900, 700);
      VideoHelp.helpFrame.setTitle(Messages.getMessage("General","Video Help"));
      
		VideoHelp.helpFrame.setContent("<html><head></head><body><p align=center>Loading...</p></body></html>");
                
      VideoHelp.helpFrame.show();
   	VideoHelp.helpFrame.toFront();
   }

}
