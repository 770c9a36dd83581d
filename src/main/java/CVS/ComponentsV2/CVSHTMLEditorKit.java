package CVS.ComponentsV2;

import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.JEditorPane;
import javax.swing.text.html.HTMLEditorKit;

/**
 * HTML editor kit that replaces the link controller installed by
 * {@link HTMLEditorKit} with its own {@link HtmlLinkController}.
 */
public class CVSHTMLEditorKit extends HTMLEditorKit
{
	/**
	 * Link controller installed on the editor pane.
	 */
	private HTMLEditorKit.LinkController linkController;

	/**
	 * Creates a new HTML editor kit using its own link controller.
	 */
	public CVSHTMLEditorKit()
	{
		linkController = new HtmlLinkController();
	}

	@Override
	public void install(JEditorPane pane)
	{
		super.install(pane);

		// Matching listeners are collected first and removed afterwards, so the pane's listener
		// array is never changed while it is being walked.
		ArrayList l = new ArrayList();
		for(MouseListener listener : pane.getMouseListeners())
			if(listener instanceof HTMLEditorKit.LinkController)
				l.add(listener);
		for(Object obj : l)
			pane.removeMouseListener((MouseListener)obj);

		// Added only after every LinkController is gone, so clicks reach this kit's controller
		// alone.
		pane.addMouseListener(linkController);

		// Motion events get the same replacement, because a link controller also listens for mouse
		// moves.
		l = new ArrayList();
		for(MouseMotionListener listener : pane.getMouseMotionListeners())
			if(listener instanceof HTMLEditorKit.LinkController)
				l.add(listener);
		for(Object obj : l)
			pane.removeMouseMotionListener((MouseMotionListener)obj);

		pane.addMouseMotionListener(linkController);
	}

	@Override
	public void deinstall(JEditorPane pane) {
		// This kit's controller is detached before the base class tears down its own state.
		pane.removeMouseListener(linkController);
		pane.removeMouseMotionListener(linkController);

		super.deinstall(pane);
	}
}
