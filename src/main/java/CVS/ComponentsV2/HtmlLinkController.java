/*
 * Follows hyperlinks on mouse press instead of click by ignoring clicks and passing presses to the
 * click handling.
 */
package CVS.ComponentsV2;

import java.awt.event.MouseEvent;

import javax.swing.text.html.HTMLEditorKit;

public class HtmlLinkController extends HTMLEditorKit.LinkController {

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent event) {
        super.mouseClicked(event);
    }
}
