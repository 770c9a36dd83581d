/*
 * Panel that centers one preloader icon label horizontally between two glue boxes and is shifted
 * by moveBy(100, 20) when created.
 */
package CVS.orderentry.watermark;

import CVS.ComponentsV2.ComponentPanel;
import CVS.IconLoader;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

class PreloaderPanel extends ComponentPanel
{
	public PreloaderPanel()
	{
		super();

		moveBy(100, 20);

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		add(Box.createHorizontalGlue());
		add(new JLabel(IconLoader.loadIcon("Preloader 2")));
		add(Box.createHorizontalGlue());
	}

	/** Disposes the panel. */
	@Override
	public void destroy()
	{
		// The base destroy runs only when canClose() returns false.
		if (canClose()) return;
		super.destroy();
	}
}
