/*
 * A placeholder panel that creates the builder pane on demand and removes it again. It is zero
 * wide while empty and as wide as the pane's preferred width while the pane is shown. Getters and
 * setters forward to the pane when it exists and otherwise do nothing or return null. destroyPane
 * collapses and destroys the pane before clearing the panel.
 */
package CVS.uds.ui;

import CVS.ComponentsV2.ComponentPanel;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Font;

class UdsBuilderProxy extends ComponentPanel {

	private UdsBuilderPane pane;	
	private UdsBuilderHost callbacks;
	
	public UdsBuilderProxy(UdsBuilderHost callbacks) {
		this.callbacks = callbacks;		
		setWidth2(0);
	}
	
	@Override
	public void destroy() {
		
		if (canClose()) {
			return;
		}
		
		callbacks = null;		
		
		super.destroy();
	}
	
	public void createPane() {
		pane = new UdsBuilderPane(callbacks);
		
		setLayout(new BorderLayout());
		add(pane, BorderLayout.CENTER);
		
		// The proxy revalidates before reading the pane's preferred width, so the width reflects
		// the newly added pane.
		revalidate();
		
		setWidth2(pane.getPreferredSize().width);
	}
	
	public void destroyPane() {
		if (pane != null) {
			// The templates list is reloaded before the pane is destroyed.
			pane.collapseAll();
			pane.destroy();
			pane = null;
		}
		
		removeAll();
		revalidate();
		
		setWidth2(0);
	}

	public UdsTrade getStrategy() {
		return (pane == null ? null : pane.getStrategy());
	}

	public void setStrategy(UdsTrade strategy) {
		if (pane != null) {
			pane.setStrategy(strategy);
		}
	}
	
	public void setFontSize(int fontSize) {
		if (pane == null) {
			return;
		}
		
		try {
			pane.setFontSize(fontSize);
			// The width is read again after the font change, because applyFont resizes the pane's
			// buttons and width.
			setWidth2(pane.getPreferredSize().width);
		}
		
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "UDS - Builder - UDSBuilderProxy - update font size");		
		}
	}
	
	public void applyFont(Font domFont) {
		if (pane == null) {
			return;
		}
		
		try {
			pane.applyFont(domFont);
			setWidth2(pane.getPreferredSize().width);
		}
		
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "UDS - Builder - UDSBuilderProxy - Update font");		
		}
	}
}
