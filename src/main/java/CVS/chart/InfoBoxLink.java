/*
 * On a click, builds a FlaggedBrowserDescriptor with browser controls turned on and the URL from
 * the UrlBuilder. Each builder parameter is copied as a post parameter, and BrowserHelper opens
 * the result in the active window. The label, font and color go to ClickableArea.
 */
package CVS.chart;

import CVS.util.BrowserHelper;
import CVS.util.FlaggedBrowserDescriptor;
import CVS.util.UrlBuilder;

import java.awt.Color;
import java.awt.Font;
import java.util.Enumeration;

/**
 *     A clickable area for navigating to the webbrowser.
 */
class InfoBoxLink
extends ClickableArea
{
    /**
     * Read again at each click, so changes to the builder after construction show up in the next
     * navigation.
     */
    private UrlBuilder  linkSource;



    public InfoBoxLink (InfoOverlay owner, String label, UrlBuilder retV,
            Font name, Color fg) {
        super (owner, label, name, fg);

        linkSource = retV;
    }


    @Override
    public void release() {
        if (isReleased2())
          return;

        super.release();
    }


    @Override
    protected void onClick() {
        FlaggedBrowserDescriptor browseData = new FlaggedBrowserDescriptor();
        String aut;

        browseData.enableBrowserControls (true);
        browseData.setUrlString (linkSource.getUrl());

        // Each parameter name yields one post parameter with the builder's value.
        for (Enumeration e = linkSource.parameterNames();
                e.hasMoreElements();)
        {
            aut = (String) e.nextElement();
            browseData.getPostParameters().setParameter (aut, linkSource.
                    getParameter (aut));
        }

        BrowserHelper.showBrowserInActiveWindow (browseData);
    }
}
