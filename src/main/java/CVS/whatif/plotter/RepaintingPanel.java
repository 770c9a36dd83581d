package CVS.whatif.plotter;

import CVS.ComponentsV2.TransparentPanel;
import CVS.util.SwingUtils;

class RepaintingPanel extends TransparentPanel {

    
	public RepaintingPanel() {
		super();

    }

    /**
     * Releases the panel.
     */
    @Override
    public void destroy() {
        if(canClose())
            return;

        super.destroy();
    }


    /**
     * Marks the current component needs repaint as soon as it is convenient in the event queue.
     */
    public void repaintWhenReady() {
        // Off the event thread the repaint is queued through RepaintCallback; on it, repaint runs
        // immediately.
        if(!SwingUtils.isOnEventThread())
            SwingUtils.invokeLater(new RepaintCallback(this));
        else
            repaint();
    }
}
