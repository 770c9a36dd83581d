/*
 * Public subclass of FrameConstrain passing height, width and limit unchanged to its constructor.
 */
package CVS.util;

import CVS.web_support.WebBrowser.Browsers.BrowserDescriptor.FrameConstrain;

public class FrameConstrainedBrowserDescriptor extends FrameConstrain {

	public FrameConstrainedBrowserDescriptor(int height, int width, boolean limit) {
		super(height, width, limit);
	}
}
