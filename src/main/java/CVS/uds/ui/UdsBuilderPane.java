/*
 * A Swing panel for building a strategy. It stacks a scrollable legs editor, a templates list and
 * a preview summary above a submit and an optional cancel button. Its package methods forward to
 * the host callbacks and usually queue a UdsPaneResizeTask, which refits the editor's scroll area
 * on the event queue. setStrategy loads the editor and enables submit only for a strategy with
 * more than one leg, where no leg is excluded and every leg resolves to a base instrument. The
 * host must be non-null when constructed, because buildLayout and applyFont call hasCancel on it.
 */
package CVS.uds.ui;

import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EtchedBorder;

class UdsBuilderPane extends ComponentPanel implements StringActionListener {
	
	private UdsBuilderCallbacks host;
	
	private LegsListener legsListener;
	private TemplatesListener templatesListener;
	private UdsPaneResizeListener resizeListener;
	
	private ComponentButton submitButton; 
	private ComponentButton cancelButton;	
	
	LegsPane strategyEditor; 
	private PreviewPane summaryPanel;
	private TemplatesPane rowList; 
	ComponentPanel buttonBar;
	StyledScrollPane entryScroll;
	
	public UdsBuilderPane(UdsBuilderCallbacks host) {		
		
		this.host = host;	
		
		// Submit starts disabled, and only setStrategy or a completed submit turns it on.
		submitButton = new ComponentButton("submit");
		submitButton.setText(Messages.getMessage("MenuItems", "id_place_rfq"));
		submitButton.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		submitButton.setEnabled(false);
		
		cancelButton = new ComponentButton("cancel");
		cancelButton.setText(Messages.getMessage("General", "Cancel"));
		cancelButton.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		cancelButton.setEnabled(true);

		legsListener = new LegsListener(this);		
		strategyEditor = new LegsPane(legsListener);
		
		summaryPanel = new PreviewPane();				
		
		templatesListener = new TemplatesListener(this);
		rowList = new TemplatesPane(templatesListener);
		
		// Every resize of the pane queues a size update through the listener.
		resizeListener = new UdsPaneResizeListener(this);
		addComponentListener(resizeListener);
		
		// The layout is built after all child panes exist and before setFontSize, because
		// applyFont sizes buttonBar and the children it creates.
		buildLayout();		
		
		setFontSize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN).getSize());

		submitButton.addFireListener(this);
		cancelButton.addFireListener(this);
	}
	
	
	@Override		
	public void destroy() {
		
		if (canClose()) {
			return;
		}
		
		submitButton.removeFireListener(this);
		cancelButton.removeFireListener(this);

		rowList.destroy();
		
		templatesListener = null;		

		summaryPanel.destroy();
		
		strategyEditor.destroy();
		
		legsListener = null;
		
		submitButton.dispose();
		
		cancelButton.dispose();
		
		// After the host is dropped, refreshAll is the only forwarding method that checks it for
		// null.
		host = null;		
		
		super.destroy();
	}
	
	
	private void buildLayout() {
		
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
				BorderFactory.createEtchedBorder(EtchedBorder.RAISED)));

		buttonBar = new ComponentPanel();

		// The cancel button is laid out only when the host has cancel, in a two-cell grid with a
		// 5-pixel gap.
		if (host.hasCancel()) {
			buttonBar.setLayout(new GridLayout(1,2,5,0));
			buttonBar.add(submitButton);
			buttonBar.add(cancelButton);
		} 
		
		else {
			buttonBar.setLayout(new GridLayout(1,1,0,0));
			buttonBar.add(submitButton);
		}
		
		buttonBar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// The vertical scrollbar is always shown. UdsPaneResizeTask later sets this scroll pane's
		// preferred height.
		entryScroll = new StyledScrollPane(strategyEditor, 
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		ComponentPanel listWrap = new ComponentPanel();
		listWrap.setLayout(new BoxLayout(listWrap, BoxLayout.Y_AXIS));
		// The glue above the templates list pushes it to the bottom of its wrapper when there is
		// spare height.
		listWrap.add(Box.createVerticalGlue());
		listWrap.add(rowList);
		
		ComponentPanel topPanel = new ComponentPanel();
		topPanel.setLayout(new BorderLayout());
		topPanel.add(entryScroll, BorderLayout.NORTH);
		topPanel.add(listWrap, BorderLayout.CENTER);
		topPanel.add(summaryPanel, BorderLayout.SOUTH);
		
		ComponentPanel titledPanel = new ComponentPanel();
		titledPanel.setLayout(new BorderLayout());
		titledPanel.add(new BuildUdsTitlePanel(), BorderLayout.NORTH);
		titledPanel.add(topPanel, BorderLayout.CENTER);
		
		setLayout(new BorderLayout());
		add(titledPanel, BorderLayout.CENTER);
		add(buttonBar, BorderLayout.SOUTH);
	}

	
	@Override
	public void actionPerformed(String action) {

		if (action == "cancel") {
			host.cancel();
		} 
		
		else if (action == "submit") {			
			// Submit is disabled while host.submit runs and enabled again once it returns.
			submitButton.setEnabled(false);
			host.submit();
			submitButton.setEnabled(true);			
			
			scheduleSizeUpdate();
		}
	}
	
	void forwardEvent(Contract contract) {
		host.onEvent(contract);
	}
	
	final void updateRowHeight(int height) {
		// The height is passed to the host as its font size.
		host.setFontSize(height);
		scheduleSizeUpdate();
	}

	final void setEntryState(int index, Contract contract) {
		host.setEntryAction(index, contract);
	}

	final void refreshRfq() {		
		host.refreshList();
		scheduleSizeUpdate();
	}
	
	void forwardAction(TemplateItem item) {
		host.onAction(item);
		scheduleSizeUpdate();
	}
	
	final void refreshSelection() {
		// The preview is refreshed from the editor's current strategy before the host is asked to
		// refresh its summary.
		UdsTrade strategy = getStrategy();
		summaryPanel.setTrade(strategy);
		host.refreshSummary();		
	}
	
	public UdsTrade getStrategy() {
		return strategyEditor.getStrategy();
	}

	public void setStrategy(UdsTrade viewStrategy) {
		
		try {
			strategyEditor.setStrategy(viewStrategy);
		
			// submitting needs more than one leg, none excluded and all resolvable
			boolean allowSubmit = true;
			
			if (viewStrategy != null) {			
				UdsStateStore store = UdsStateStore.getInstance();			
				ObjectListView legs = viewStrategy.getLegs();
				
				for (int i=0; i<legs.size(); i++) {					
					StrategyLeg leg = (StrategyLeg) legs.get(i);
					
					// One excluded or unresolvable leg blocks submit. With three legs and the
					// second excluded, the loop stops at the second and submit stays disabled.
					if (store.isExcluded(leg.getContract()) || UdsFactory.toBaseInstrument(leg.getContract()) == null) {
						allowSubmit = false;
						break;
					}					
				}
			}
			
			// A null strategy, or one with fewer than two legs, also keeps submit disabled.
			if (allowSubmit &&
					viewStrategy != null && 
					viewStrategy.getLegs().size() > 1) {
				
				submitButton.setEnabled(true);				
			} 
			
			else {
				submitButton.setEnabled(false);
			}

			summaryPanel.setTrade(viewStrategy);								
			scheduleSizeUpdate();
		}
		
		catch (Throwable e) {
			// If the editor or store throws, the error is reported and the button keeps its
			// previous state.
			ErrorReporter.report(e, getClass(), "UDS - set UDS in builder pane");		
		}
	}
	
	@Override
	protected void onRightClick() {
		// The templates list is compressed only when the pane is shorter than 550 pixels.
		if (getSize().height < 550) {
			rowList.setMode(PaneMode.COMPRESSED);
		}
	}
	
	public void setFontSize(int fontSize) {
		applyFont(FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN),  fontSize));
	}
	
	public void applyFont(Font domFont) {
		
		try {			
			Font font = FontFactory.deriveFontByStyle(domFont, FontStyle.STYLE_PLAIN);

			submitButton.setFont(font);
			
			if (host.hasCancel()) {
				cancelButton.setFont(font);				
			}
			
			rowList.applyFont(font);
			summaryPanel.updateFonts(font);		
			strategyEditor.applyFont(font);
			
			// Button height is the font's line height plus 10, at least 25. A height of 12 gives
			// 22, raised to 25, and 18 gives 28. The bar is 12 pixels taller than the buttons.
			int buttonHeight = FallbackFont.getMetrics(font).getHeight();
			buttonHeight += 10;
			
			if (buttonHeight < 25) {
				buttonHeight = 25;
			}		
			
			submitButton.setFixedHeight(buttonHeight);

			if (host.hasCancel()) {
				cancelButton.setFixedHeight(buttonHeight);
			}

			buttonBar.setHeight2(buttonHeight + 12);				

			// Width is the editor's preferred width plus 30, at least 330, and the pane adds
			// another 30. An editor 250 wide gives 330 for the bar and 360 for the pane.
			int width = strategyEditor.getPreferredSize().width + 30; 
			
			if (width < 330) {
				width = 330;
			}

			buttonBar.setWidth2(width);
			setWidth2(width + 30);

			scheduleSizeUpdate();
		}
		
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "UDS - Builder - UDSBuilderPane - update font size");		
		}
	}
	
	final void refreshAll() {
		if (host != null) {
			host.refreshSelectionView();
			scheduleSizeUpdate();				
		}
	}
	
	final void scheduleSizeUpdate() {
		// The resize is deferred onto the event queue so it runs after the current layout changes.
		// Each call queues its own task.
		SwingUtils.invokeLater(new UdsPaneResizeTask(this));
	}

	public void collapseAll() {
		// Collapsing reloads the templates list.
		rowList.reload();
	}
}
