package CVS.crashreport;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Listen and Detect Double click event on <code>LabelPanel</code>
 * */
class DoubleClickListener extends MouseAdapter {
	DoubleClickListener(LabelPanel owner)
	{
		// The owner is only checked for null and is not kept.
		Objects.requireNonNull(owner);
	}
    /**
     * A left button double click while the event hub is running
     * triggers the upload hub.
     * */
    @Override
    public void mouseClicked(MouseEvent e) {
        final int button = e.getButton();
        final int nClicked = e.getClickCount();
        // Only the left button with a click count of exactly two passes, so a triple click does
        // nothing.
        if(button != MouseEvent.BUTTON1 || nClicked !=2)return;
        EventHub hub = EventHub.getInstance();
        if(hub.isRunning()==true ){
            UploadHub.getInstance().runAll();
        }
    }
}
