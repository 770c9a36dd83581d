/*
 * Hosts a ForwardCurvePane2 view in a workspace content pane and drives it from a
 * ForwardCurveSettings object holding colors and integer options. beforeLayout creates the
 * settings, popup handler and view. loadContent reads the default settings XML from the
 * ServiceLocator cache, and setupContent applies it, restoring a saved curve selection stored as a
 * child with id "descr". updateContent writes the settings plus the current selection back under
 * the pane's settings file name. Theme events push colors into the view, and the toolbar ids from
 * ForwardCurveMenu are dispatched in performAction.
 */
package CVS.forwardcurve;

import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;
import CVS.themes.ModuleConfig;
import CVS.i18n.Messages;
import CVS.contract.Contract;
import CVS.contract.Security;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ColorRole;
import CVS.workspace.ComponentRegistrar;
import CVS.workspace.LinkRole;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import load.descriptors.ContractLoadDescriptor;
import load.descriptors.Descriptor;

import java.awt.Font;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComponent;

public class ForwardCurvePane extends AbstractContentPane implements ComponentRegistrar {
	/**
	 * The live settings object, which was also passed to the view's constructor; applySettings
	 * copies into it rather than replacing it, so both keep sharing one instance.
	 */
	private ForwardCurveSettings settings;
	/**
	 * XML last read from the cache by loadContent or saveContent; setupContent and refreshContent
	 * consume it, and setupContent removes the descr child once it has been applied.
	 */
	private XmlNode savedSettings;
	private ForwardCurvePane2 curveView;
	private PopupMenuHandler listener;
	
	public ForwardCurvePane(ResourceDescriptor rd, SettingsStore settingsStore) {
		super(rd, settingsStore);
	}
	
	@Override
	protected void beforeLayout() {
		super.beforeLayout();

		settings = new ForwardCurveSettings();
		listener = new PopupMenuHandler(this);
		// The view starts on Side.BACK; setGround later switches it to match the pane's ground
		// role.
		curveView = new ForwardCurvePane2(this, listener, settings, Side.BACK);
	}
	
	@Override
	public void dispose() {
		if(canClose()) return;
		super.dispose();
		
		try {
			
			if(curveView != null) {
				curveView.dispose();
				curveView = null;
			}
			
			if(settings != null) {
				settings.release();
				settings = null;
			}
			
			if(listener != null) {
				listener.release();
				listener = null;
			}
			
			savedSettings = null;
		}
		catch(Throwable t) {
			ErrorReporter.report(t, getClass());
		}
	}
	
	@Override
	protected JComponent createContentPanel() {
		return curveView;
	}
	
	public ForwardCurvePane2 getCurveView() {
		return curveView;
	}
	
	@Override
	protected void setupContent() {
		// Reapplying the current ground pushes the matching Side into the view before any saved
		// settings are applied.
		setGround(getGround());

		XmlNode savedSettings = this.savedSettings;
		if (savedSettings != null) {
			XmlNode descr = null;
			Vector children = savedSettings.getChildren();
			
			if(children != null) {
				// Only the first child whose id attribute is "descr" is taken; children without an
				// id are skipped.
				for(int i = 0; i < children.size(); i++){
					XmlNode child = (XmlNode)children.elementAt(i);
					
					String id = child.getAttribute("id");
					if(id == null) continue;
					
					if(id.equals("descr")) {
						descr = child;
						break;
					}
				}
			}

			// With a saved selection, the model is cleared, the selection is restored, and the
			// descr node is removed so only settings children remain. Without one, the view shows
			// the prompt to choose curve roots instead.
			if (descr != null) {
				curveView.setModel(null);
				curveView.setCurveSelection(descr);
				savedSettings.removeChild(descr);
			} else
				refresh();

			// Settings are loaded and applied in both branches, after the selection has been
			// handled.
			settings.loadFromXml(savedSettings);
			curveView.applyProperties(settings);
		} else {
			refresh();
		}
	}

	@Override
	protected void loadContent() {
		savedSettings = ServiceLocator.getInstance().getCachedResponse("ForwardCurve_default.xml");
	}
	
	@Override
	protected void onReady() {
		curveView.updateFont();
	}
	
	@Override
	protected void saveContent() {
		// Reloads the stored XML for this pane's file name into savedSettings rather than writing
		// anything.
		String fileName = getSettings().getFileName();
		savedSettings = ServiceLocator.getInstance().getCachedResponse(fileName);
	}
	
	protected void applySettings(ForwardCurveSettings settings) {
		this.settings.copyFrom(settings);
		curveView.applyProperties(this.settings);
	}
	
	@Override
	protected void updateContent() {
		curveView.removeProperties(settings);

		String fileName = getSettings().getFileName();
		XmlNode xml = settings.toXml();
		
		// Tagging the selection with id "descr" is what lets setupContent find and separate it
		// from the settings children on the next load.
		XmlNode selection = curveView.getCurveSelection();
		if(selection != null) {
			selection.setAttribute("id", "descr");
			xml.addChild(selection);
		}
		
		ServiceLocator.getInstance().sendCachedRequest(fileName, xml);
	}
	
	@Override
	protected void refreshContent() {
		XmlNode savedSettings = this.savedSettings;
		// There is nothing to resend until some XML has been loaded.
		if (savedSettings == null) return;
		String fileName = getSettings().getFileName();

		ServiceLocator.getInstance().sendCachedRequest(fileName, savedSettings);
	}
	
	@Override
	public XmlNode createPublishData() {
		XmlNode xml = null;

		// If anything throws, the error is reported and whatever was built so far is returned,
		// which may be settings without a selection or null.
		try {
			xml = settings.toXml();

			XmlNode selection = curveView.getCurveSelection();
			if(selection != null) {
				selection.setAttribute("id", "descr");
				xml.addChild(selection);
				
			}
		}
		catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "Save settings to XML"); 
		}
		
		return xml;	    
	}
	
	@Override
	protected XmlNode createSubject() {
		return createPublishData();
	}
	
	@Override
	protected void onActiveEvent(XmlNode xml) {
		settings.loadFromXml(xml);
		curveView.applyProperties(settings);
	}

	@Override
	protected void onInactiveEvent(XmlNode xml) {
		// Inactive XML events are handled exactly like active ones.
		onActiveEvent(xml);
	}	
	
	@Override
	protected void onInactiveEvent(ModuleConfig theme) {
		try {
			if(canClose()) return;
			
			// For an inactive theme the stored defaults are the base, while the active-theme
			// handler clones the live settings instead and releases the clone afterwards.
			ForwardCurveSettings settings =	ForwardCurveSettings.loadDefault();
			curveView.loadColorSettings((ForwardCurveTheme)theme, settings);
		}
		catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "apply theme to xml");
		}
	}
	
	@Override
	protected void onActiveEvent(ModuleConfig theme) {
		try {
			if(canClose()) return;
			
			ForwardCurveSettings settings = (ForwardCurveSettings)this.settings.clone();
			curveView.loadColorSettings((ForwardCurveTheme)theme, settings);
			settings.release();
		}
		catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "apply theme");
		}
	}
		
	@Override
	public ModuleConfig createContentFor(String themeName) {
		ForwardCurveTheme theme = new ForwardCurveTheme(themeName);
		settings.applyToTheme(theme);
		
		return theme;
	}
	
	@Override
	public void setGround(ColorRole ground) {
		super.setGround(ground);
		// Only ColorRole.BACK maps to Side.BACK; every other role maps to Side.FORE.
		Side side =  (ground == ColorRole.BACK) ? Side.BACK : Side.FORE;
		curveView.setConfig(side);
	}
	
	@Override
	protected void performAction(String id) {
		// Ids not matched here, such as "Help", go to the superclass handler.
		if(id.equals("Curves")) {
			curveView.requestRelayout();
		} else if(id.equals("Preferences")) {
			curveView.editProperties(getFrameName());
		} else if(id.equals("Publish")) {
			dispatchFrameEvent();
		} else if (id.equals("tabular data")) {
			curveView.showCurveData();
		}
		else super.performAction(id);
	}
	
	@Override
	public void applyMenuFont(int updates, int oldSize, Font newFont) {
		super.applyMenuFont(updates, oldSize, newFont);
		curveView.changeFontSize(updates, oldSize, newFont);
	}
	
	@Override
	public void initSize(int dx) {
		try {
			XmlNode xml = ServiceLocator.getInstance().getCachedResponse("ForwardCurve_default.xml");
			if(xml == null) return;
			
			ForwardCurveSettings settings = new ForwardCurveSettings();
			settings.loadFromXml(xml);
			
			settings.getInt(IntKey.FONT_SIZE);
			
			// Shifts the stored default font size by dx and clamps it to 9..36; for example a
			// stored 12 with dx 30 gives min(42, 36) = 36, and with dx -5 gives 7, raised to 9.
			// Nothing is saved when no default XML is cached.
			int newSize = Math.max(Math.min(settings.getInt(IntKey.FONT_SIZE) + dx, 36), 9);
			settings.setInt(IntKey.FONT_SIZE, newSize);
			
			ForwardCurveSettings.saveDefault(settings);
		}
		catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "Forward Curve content pane - save new default font size");
		}
	}

	@Override
	public LinkRole getStatus() {
		return LinkRole.SLAVE;
	}
	
	@Override
	public void register(Descriptor descr) {
		// Only contract load descriptors are handled, and a descriptor without a contract is
		// ignored; otherwise the contract's instrument becomes the view's symbol.
		if(descr instanceof ContractLoadDescriptor) {
			ContractLoadDescriptor cd = (ContractLoadDescriptor)descr;
			
			Contract contract = cd.getContract();
			if(contract == null) return;

			Security security = contract.getInstrument();
			curveView.setSymbol(security);
		}
	}
	
	/**
	 * Shows a prompt in the view built from the id_choose_curve_roots message, with its "here"
	 * placeholder filled from the localized "<here>" text.
	 */
	private void refresh() {
		HashMap map = new HashMap<>(1);
		map.put("here", Messages.getMessage("General","<here>"));
		curveView.onMessage(Messages.getMessage("General", "id_choose_curve_roots", map));
	}
}
