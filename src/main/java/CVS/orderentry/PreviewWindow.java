/*
 * A cancel/replace order popup that picks an order widget for the leg's security and stacks it
 * under a transparent glass pane that paints overlays. Sizing runs through fitWindowToContent,
 * which derives a size from the widget's preferred size and the insets and passes it to setSize2.
 * setSize2 pins the layers to that size and repacks any enclosing dialog. When the popup is
 * attached, PreviewLocationTask places it on screen, and keepOnScreen pulls it back inside the
 * usable area. setPreviewVisible records the submit flag and hides the popup.
 */
package CVS.orderentry;

import CVS.theme.LayoutVersion;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.ComponentsV2.window.WindowContent;
import CVS.order.cxlr.OrderWidget;
import CVS.order.cxlr.OrderControlSubset;
import CVS.order.cxlr.CancelReplaceOrderPreview;
import CVS.order.entry.widgets.CancelReplacePreviewDialog;
import CVS.order.entry.widgets.SimpleOrderPanel;
import CVS.order.entry.widgets.OptionRowPanel;
import CVS.order.entry.widgets.CancelReplaceDialog2;
import CVS.order.entry.widgets.CancelReplaceDialog;
import CVS.dom.connection.CVSOrder;
import CVS.r.order.MultiLegOrder;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Instrument2;
import CVS.contract.FxContract;
import CVS.contract.CfdContract;
import CVS.contract.StockInstrument;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLayeredPane;

/**
 * Cancel replace Order Popup
 */
public class PreviewWindow extends CVS.orderentry3.OrderEntryWindow implements OrderControlSubset
{
	private GlassPane					glassPane;
	private JLayeredPane				layeredPane;
	private OrderWidget					preview;
	private boolean						previewVisible	= false;

	/**
	 * Builds the widget, layers it, and sizes the window; any failure is reported and leaves the
	 * window only partly built.
	 */
	public PreviewWindow(final CVSOrder	order, final MultiLegOrder leg, final boolean selectVisiblePanel)
	{
		try
		{
			// create the preview
			final Contract					security	= (leg != null ? leg.getCurrentLegSecurity() : null);
			// Security checks run in order and the first match wins: OTC, then FX, then CFD with a
			// positive multiplier, then stock, then Instrument2.
			if(security != null)
			{
				// Contract factory support
				if (ContractFactory.getInstance().isOtc(security))
				{
					preview = new CancelReplacePreviewDialog(this, order, leg, selectVisiblePanel);
				}
				else if (security instanceof FxContract)
				{
					preview = new SimpleOrderPanel(this, order, leg, selectVisiblePanel);
				}
				else if (security instanceof CfdContract)
				{
					final CfdContract cfdSec = (CfdContract) security;
					if (cfdSec.getMultiplier() > 0)
					{
						preview = new OptionRowPanel(this, order, leg, selectVisiblePanel);
					}
				}
				else if (security instanceof StockInstrument)
				{
					preview = new CancelReplaceDialog2(this, order, leg, selectVisiblePanel);
				}
				else if (security instanceof Instrument2)
				{
					preview = new CancelReplaceDialog(this, order, leg, selectVisiblePanel);
				}
			}
			// No leg or security, an unmatched type, or a CFD with a multiplier of zero or less
			// falls back to the configured layout: V2 gets the preview dialog, and V1 or anything
			// else gets CancelReplaceOrderPreview.
			if(preview == null)
			{
				final LayoutVersion				version	= OrderEntrySettings.getInstance().getOrderPreviewLayout();
				if(version == LayoutVersion.V1)
				{
					preview = new CancelReplaceOrderPreview(this, order, leg, selectVisiblePanel);
				}
				else if(version == LayoutVersion.V2)
				{
					preview = new CancelReplacePreviewDialog(this, order, leg, selectVisiblePanel);
				}
				else // default...
				{
					preview = new CancelReplaceOrderPreview(this, order, leg, selectVisiblePanel);
				}
			}
			// create the layers
			glassPane = new GlassPane(PreviewWindow.this);
			glassPane.setOpaque(false);
			layeredPane = new JLayeredPane();
			// The widget goes on the default layer, 0, and the glass pane on layer 1, so the
			// overlays paint over the widget.
			layeredPane.add(preview.getView(), Integer.valueOf(JLayeredPane.DEFAULT_LAYER.intValue()));
			layeredPane.add(glassPane, Integer.valueOf(1));
			// create the window content
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			// Glue above and below the layered pane centres it vertically in the BoxLayout.
			add(Box.createVerticalGlue());
			add(layeredPane);
			add(Box.createVerticalGlue());
			// fit the content
			fitWindowToContent();
		}
		catch(final Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OP - create the preview");
		}
	}

	/**
	 * Clean up the preview, then the window.
	 */
	@Override
	public void destroy()
	{
		// The preview is destroyed, before the base window, only when canClose() reports false;
		// otherwise the call does nothing.
		if (canClose())
		{
			return;
		}

		preview.destroy();
		super.destroy();
	}

	@Override
	public void setPreviewVisible(final boolean visible)
	{
		// Records the flag (true: submitted) and closes the window, which returns its caller.
		previewVisible = visible;
		super.hidePopup();
	}

	@Override
	public void setPreviewTitle(final String title)
	{
		super.setTitle(title);
	}

	/**
	 * Forwards the command to the registered action listener; with no listener the command is
	 * dropped.
	 */
	@Override
	public void handleAction(final String actionCommand)
	{
		final StringActionListener listener = getActionListener();
		if (listener != null)
		{
			listener.actionPerformed(actionCommand);
		}
	}

	public boolean isPreviewVisible()
	{
		return(previewVisible);
	}

	public MultiLegOrder getPreviewAccount()
	{
		return(preview.getOrder());
	}

	/**
	 * A JLayeredPane does no layout of its own, so each child is given explicit bounds at 0,0
	 * sized to the window's preferred size.
	 */
	@Override
	public void setSize2(final Dimension size)
	{
		super.setSize2(size);

		try
		{
			final Dimension				preferred	= getPreferredSize();
			if(layeredPane != null)
			{
				// Setting the preferred, maximum and minimum sizes to the same value keeps
				// BoxLayout from stretching or shrinking the layers.
				layeredPane.setPreferredSize(size);
				layeredPane.setMaximumSize(size);
				layeredPane.setMinimumSize(size);
			}
			if(glassPane != null)
			{
				glassPane.setBounds(0, 0, preferred.width, preferred.height);
			}
			if(preview != null)
			{
				preview.getView().setBounds(0, 0, preferred.width, preferred.height);
			}

            // Repacks the enclosing dialog, if there is one, so it takes the new size.
            final JDialog dialog = (JDialog)SwingUtils.findAncestorOfType(this, JDialog.class);
            if (dialog != null) dialog.pack();
		}
		catch(final Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OP - update the preview size");
		}
	}

	/**
	 * Attach the window, then position the preview on the screen.
	 */
	@Override
	protected void attachPopup(final WindowContent window)
	{
		// The base attaches the window first, so the location task has real bounds to read.
		super.attachPopup(window);
		// Waits for the positioning task, so the window is placed before attachPopup returns.
		SwingUtils.invokeAndWait(new PreviewLocationTask(this, window));
	}

	@Override
	public void fitWindowToContent()
	{
		if (canClose())
		{
			return;
		}

		// get the preview
		final OrderWidget preview = this.preview;
		if(preview == null)
		{
			SwingUtils.invokeLater(new PreviewRefreshTask(this));
		}
		else
		{
			try
			{
				// get the content size
				final Dimension dim = preview.getView().getPreferredSize();

				// Account for border, etc
				final Insets insets = this.getInsets();
				// For example, a 400x300 preview with insets of 2 on every side gives 404x304.
				setSize2(new Dimension(dim.width + insets.left + insets.right, dim.height + insets.top + insets.bottom));
			}
			catch(final Throwable t)
			{
				ErrorReporter.report(t, getClass(), "OP - assure the window size");
			}
		}
	}

	/**
	 * Only moves the window left or up, when its right or bottom edge passes the usable area.
	 */
	@Override
	public void keepOnScreen()
	{
		// get the window
		final WindowContent window = getPopup();
		if(window == null)
		{
			return;
		}

		// force the window on the desktop
		try
		{
			// get the useable screen area
			final Rectangle screen = ScreenHelper.getInstance().getUsableBounds(getGraphicsConfiguration());

			// get the window bounds
			final Rectangle bounds = window.getBounds();

			// update to fit on the screen
			if(bounds.x + bounds.width > screen.x + screen.width)
			{
				// For example, a screen at x 0 with width 1920 and a window at x 1800 with width
				// 300 ends at 2100, so x becomes 1620.
				bounds.x = screen.x + screen.width - bounds.width;
			}
			if(bounds.y + bounds.height > screen.y + screen.height)
			{
				bounds.y = screen.y + screen.height - bounds.height;
			}

			// update the window
			window.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
		}
		catch(final Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OP - assure the window on the screen");
		}
	}

	/**
	 * The preview's style list is the overlay model that GlassPane paints; it needs the preview to
	 * be set.
	 */
	final ObjectListView getGlassPaneModel()
	{
		return(preview.getStyle());
	}
}
