/*
 * Desktop pane whose frames all follow one shared contract, each loading a descriptor built for
 * its module type and, where its spec says so, one leg or the reversed form of a spread.
 * frameSpecs maps each frame's content id to its template spec. applyTemplate and loadSettings
 * fill that map, and resolveLegContract reads it whenever a descriptor is built. setContract
 * stores a new contract and creates a LinkedContractLoader, while updateFrameContract turns a
 * contract into a load for one frame through getLoadDescriptorFor. The settings listener added in
 * the constructor and the loader are let go only in release.
 */
package CVS.workspace;

import CVS.GeneralSettings;
import CVS.ProductConfig;
import CVS.Provisioning;
import CVS.VersionType;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.FormulaInstrument;
import CVS.contract.Strategy;
import CVS.contentpanes.CVSModulesFactory;
import CVS.chart.ChartDescriptor;
import CVS.chart.ChartFactory;
import CVS.chart.LookbackLimit;
import CVS.chart.PFChartSpec;
import CVS.chart.SpreadDescriptor;
import CVS.util.SwingUtils2;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import load.descriptors.ContractLoadDescriptor;
import load.descriptors.Descriptor;
import load.descriptors.TargetDescriptor;
import CVS.xml.XmlNode;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class ChartLinkedDesktopPane extends WorkspaceDesktop {
   
    /**
     * One-minute intraday period shared by the generic "Charts" and "Spread Charts" entries in
     * getLoadDescriptorFor, built once when the class loads.
     */
    private static final LookbackLimit defaultIntradayType = ChartFactory.buildPeriod("intraday", 1);

   /**
    * Maps a frame's content id to its template load spec. The label names the module used to build
    * the frame's descriptor, and the value picks a leg or "Reverse" in resolveLegContract. Cleared
    * on release and rebuilt by applyTemplate and loadSettings.
    */
   private Hashtable frameSpecs = new Hashtable();
   /**
    * Contract every linked frame follows; null until the public constructor or setContract
    * supplies one.
    */
   Contract contract;

   ObservableBase linkedFrame;
    /**
     * Registered with the global settings in the constructor and removed in release; until release
     * runs, the global properties keep a reference to this pane.
     */
    private LinkNameSettingListener contractListener = new LinkNameSettingListener(this);

    LinkedChartListener templateHolder;

    /**
     * Loader for the current contract. setContract replaces it only under the pane's lock and only
     * once the previous one has finished; release cancels it.
     */
    private LinkedContractLoader contractLoader;

   
    /**
     * Shared setup: the template holder and the focus runnable both need this pane, so they are
     * created after the superclass constructor has run.
     */
    private ChartLinkedDesktopPane(String tabId, String name, SettingsStore localSettings,
                                   FrameNameRegistry contentsNamePool, FrameCloseListener frameCloseListener,
                                   FrameCollection frameSet, FrameStateChangeListener frameChangeListener, WorkspaceView parentView) {
    	super(tabId, name, localSettings, contentsNamePool, frameCloseListener, 
    			frameSet, frameChangeListener, parentView);

    	templateHolder = new LinkedChartListener(this);
    	setFocusRunnable(new FocusRunnable(this));

        GeneralSettings.getInstance().getProperties().addChangeListener(contractListener);
        
    }

    /**
     * Creates the pane already linked to the given contract. The field is set directly, so no
     * loader is created and setContract's provisioning and equality checks are not applied.
     */
    public ChartLinkedDesktopPane(String tabId, String name, SettingsStore localSettings,
                                  FrameNameRegistry contentsNamePool, FrameCloseListener frameCloseListener,
                                  FrameCollection frameSet, FrameStateChangeListener frameChangeListener,
                                  WorkspaceView parentView, Contract contract) {
        this(tabId, name, localSettings, contentsNamePool, frameCloseListener, 
        		frameSet, frameChangeListener, parentView);
        this.contract  = contract;
    }

    /**
     * Cancels any pending contract load before detaching the settings listener and clearing
     * frameSpecs, then lets the superclass release the rest.
     */
    @Override
    public void release() {

        if (contractLoader != null ) contractLoader.cancel();
        GeneralSettings.getInstance().getProperties().removeChangeListener(contractListener);
        this.frameSpecs.clear();
        super.release();
    }

    @Override
    public void applyTemplate(WorkspaceTemplate fromTemplate) {
        
        // Specs from a previously applied template are dropped first, so ids of frames that are no
        // longer present cannot linger.
        frameSpecs.clear();
        ArrayList templFrames = fromTemplate.getFrames();
        boolean chartLinked = fromTemplate.isChartLink();
       
        // A plain template only repositions existing frames, so it needs exactly one template cell
        // per frame. On a mismatch the user sees an error, the template is marked dirty and
        // nothing changes.
        if (!chartLinked && templFrames.size() != getFrameCount()) {
        	MessageWindow mw;
        	mw = new MessageWindow("The number of the frames is different than the cells in the template, so the template cannot be applied.", MessageWindow.errorLevel);
        	mw.showPopupTitled(this, "Error", true);
        	mw.dispose();
            markTemplateDirty();
            return;
        }

        // Counted before the chart-linked branch below adds any frames.
        int persistentCount = getPersistentCount();

		// A chart-linked template creates a new frame for each template cell instead of reusing
		// existing ones.
		if (chartLinked) { //chart linked
        	
            for (Iterator i = templFrames.iterator() ; i.hasNext() ; ) {

            	FrameTemplate frameTemplate = (FrameTemplate) i.next();   
            	
            	String frameType = frameTemplate.getType();
            	
            	// No descriptor is passed here; the frame is loaded with the linked contract in
            	// the loop below.
            	ContentFrame frm = addFrameById(frameType, (Descriptor)null, false);
            	
            	if (frm != null) {
            		
            		// Without a spec from the template, one labelled with the frame type is
            		// stored, so the load step below can still find the module name.
            		if (null != frameTemplate.getToBeLoaded()) {	
            			frameSpecs.put(frm.getContentId(), frameTemplate.getToBeLoaded());
            		} else {
            			IconLabelPair ip = new IconLabelPair();
            			ip.label = frameType ;
            			frameSpecs.put(frm.getContentId(), ip); 
            		}
            		
            		// Template geometry is in percent of the pane. For example, x=25 on an
            		// 800-pixel-wide pane gives 25*800/100 = 200 pixels, truncated to int.
            		Rectangle rect = new Rectangle();
            		rect.x = (int) (frameTemplate.getX() * getWidth() / 100d); 
            		rect.y = (int) (frameTemplate.getY() * getHeight() / 100d); 
            		rect.width = (int) (frameTemplate.getWidth() * getWidth() / 100d); 
            		rect.height = (int) (frameTemplate.getHeight() * getHeight() / 100d);  
            		
            		frm.setBounds(rect);
            		// The template now carries the frame's content id, which is the key
            		// loadSettings later uses to rebuild frameSpecs.
            		frameTemplate.setId(frm.getContentId());  
            	}	
            }
            
            
            
        	// Every frame with content is loaded with the linked contract, resolved to the leg or
        	// reversed form its spec asks for. The spec label picks the module mapping in
        	// getLoadDescriptorFor.
        	for (ContentFrame frm : getFramesArray()) {
        		
        		AbstractContentPane ac = frm.getContent();
        		if (ac != null) {
        			Descriptor action = getLoadDescriptorFor(
        							((IconLabelPair)frameSpecs.get(frm.getContentId())).label,
        							null, resolveLegContract(frm, contract)); 
        			if (action != null) {
	        			// Registrar panes take the descriptor through register; other panes take
	        			// it through onAddAction.
	        			if (ac instanceof ComponentRegistrar) { 
	        				((ComponentRegistrar)ac).register(action);
	        			} else { 
	        				ac.onAddAction(action); 
	        			}
        			}
        		}
        	    
        	}

        	try {

        		// A failure while activating the first frame is reported and does not stop the
        		// layout step below.
        		this.activateFrame(0);

        	} catch (Throwable t) {

        		ErrorReporter.report(t, getClass());


        	}

        }


		// Persistent frames block a chart-linked template. Returning here also skips storing
		// currentTemplate and applying its layout.
		if (fromTemplate.isChartLink() && persistentCount > 0) {
			MessageWindow mw;
			mw = new MessageWindow("There are some persistent frames, so the Chart-Linked Template can not be applied.", MessageWindow.errorLevel);
			mw.showPopupTitled(this, "Error", true);
			mw.dispose();
			markTemplateDirty();
			return;
		}

        if (!chartLinked) {

			
			// Each template cell is bound to the existing frame whose top-left corner lies nearest
			// to it, so the template id becomes that frame's name.
			ContentFrame[] frms  = getFramesInOrder();
        	
            // Index i of points matches index i of frms, which lets the index returned by
            // nearestPointIndex pick the frame.
            Point[] points = new Point[frms.length];
            for (int i = 0; i < points.length; i++) {			
                points[i] = new Point(frms[i].getX(), frms[i].getY());
            }
            for (Iterator i = templFrames.iterator() ; i.hasNext() ; ) {
            	FrameTemplate ft = (FrameTemplate) i.next();
        		Rectangle rect = new Rectangle();
        		rect.x = (int) (ft.getX() * getWidth() / 100d); 
        		rect.y = (int) (ft.getY() * getHeight() / 100d); 
        		rect.width = (int) (ft.getWidth() * getWidth() / 100d); 
        		rect.height = (int) (ft.getHeight() * getHeight() / 100d);  
        		ft.setId(frms[nearestPointIndex(rect, points)].getContent().getFrameName()); 
            }
        }
        
        
        
		// The template is stored before its layout is applied; loadSettings later reads it to
		// rebuild frameSpecs.
		currentTemplate = fromTemplate;
		
		applyTemplateLayout(fromTemplate);
		
        templateListener.attachWorkspace(this);
    }
    
    /**
     * Links a new contract. It returns early when the provisioning feature is absent, when the
     * contract is null, or when it equals the current one, so repeated calls cause no new load.
     */
    public void setContract(Contract contract) {

        long t = System.currentTimeMillis();

        if (!Provisioning.getInstance().hasFeature(6917529027641081888L)) {
            return;
        }
        
        if (contract == null) return; 
        if (this.contract != null && this.contract.equals(contract))  {
            return;
        }

        // The field is written before the loader check below.
        this.contract = contract;  
        
        // Under the pane's lock, a new LinkedContractLoader is created only when none exists or
        // the last one has finished; a loader that is still running is kept.
        synchronized (this) {
        	if (contractLoader == null || contractLoader.isFinished()) {
        		 contractLoader = new LinkedContractLoader(this);
            }
        }
        
        // Steps slower than 50 ms are logged through forgetBounds, which prints only outside
        // production builds.
        long t1 = System.currentTimeMillis();
        if (t1 - t > 50) {
            forgetBounds("ChartLink - changeContract delay: " + (t1 - t));
        }
        
    }

    	
	/**
	 * Returns the frame's content when it is an ObservableBase. Any other frame or content gives
	 * null, and so does any failure, which is also reported.
	 */
	private ObservableBase getChartFrame(WorkspaceFrame frame) {
		try {
								
			if (!(frame instanceof ContentFrame)) return null;
						
			ContentFrame ef = (ContentFrame) frame;
							
			AbstractContentPane cw = ef.getContent();
				
			if (!(cw instanceof ObservableBase)) {
				return null;
				
			}
			
			return (ObservableBase) cw; 
			
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass());
			return null;
		}
						
	}
    

    /**
     * Returns the currently linked contract, which may be null.
     */
    public Contract snapshotFrames() {
        return contract; 
    }


    /**
     * Writes the linked contract's toString form to a "contract" attribute; with no contract the
     * attribute is not written.
     */
    @Override
    public XmlNode saveSettings(XmlNode dataStore) {
        XmlNode node = super.saveSettings(dataStore);
        if (contract != null) node.setAttribute("contract", contract.toString());
        return node;
    }

    /**
     * Builds what a frame of the named module should load for a contract. It returns null only for
     * a null module name. A TargetDescriptor session is resolved against the contract; the P&F,
     * chart and spread-chart names get target descriptors; every other name, "Options" included,
     * gets a ContractLoadDescriptor for the symbol.
     */
    public static Descriptor getLoadDescriptorFor(String moduleImplName, Descriptor session, Contract contract) {
    	
    	if (moduleImplName == null ) return null;
    	
        // The symbol is the contract's string form, or null when there is no contract.
        String symbol = contract != null ? contract.toString() : null;

        if (moduleImplName.equals("Options")) {
        	
            try {
            	ContractFactory cf = ContractFactory.getInstance();

            	// Only contracts the factory can resolve are normalized; others are used as given.
            	// The futures code, built from instrument symbol, pricing code and year, then
            	// replaces the symbol. A failure is reported and the plain symbol is kept.
            	Contract _contract = !cf.canResolve(contract) ? contract : cf.normalize(contract); 
            	if (_contract != null) {
	        		symbol = cf.buildFuturesCode(_contract.getInstrument().getSymbol(), _contract.getPricing().getCode(), _contract.getSettings().getYear());
            	}
        	} catch (Throwable t) {
        		ErrorReporter.report(t, ChartLinkedDesktopPane.class, "ChartLinkedDesktopPane - getLoadDescriptorFor() - " + contract); 
        	}
        }
        
        // A target session takes precedence over the module name, so the chart mappings below
        // apply only when there is none.
        if (session instanceof TargetDescriptor) {
            return ((TargetDescriptor) session).resolve(contract);
        }
        
        // Point and Figure charts
        if (moduleImplName.equals("P&F Charts")) {
            // Box size is the instrument's rate value, or NaN when the contract or instrument is
            // missing. The spec is built with the symbol, this box size and 3.
            double boxSize = Double.NaN;
           if (contract != null && contract.getInstrument() != null) {
               boxSize = contract.getInstrument().getRateValue(); 
           }
           final PFChartSpec chartSpec = new PFChartSpec(symbol, boxSize, 3);
           return new TargetDescriptor(chartSpec);
        }
        
        // Each chart name maps to a type and size plus a matching period. For example, "Charts [
        // Intraday 15 min ]" gives type "intraday", size 15 and buildPeriod("intraday", 15). Plain
        // "Charts" uses one-minute intraday with the shared default period.
        ChartDescriptor chartDescriptor = null;
        if (moduleImplName.equals("Charts [ Tick ]")) {
            chartDescriptor = new ChartDescriptor(symbol, "tick", 1, ChartFactory.buildPeriod("tick", 1));
        } else if (moduleImplName.equals("Charts [ Volume ]")) {
            chartDescriptor = new ChartDescriptor(symbol, "volume", 1, ChartFactory.buildPeriod("volume", 1));
        } else if (moduleImplName.equals("Charts [ Price ]")) {
            chartDescriptor = new ChartDescriptor(symbol, "pchange", 1, ChartFactory.buildPeriod("pchange", 1));
        } else if (moduleImplName.equals("Charts [ Price Range ]")) {
            chartDescriptor = new ChartDescriptor(symbol, "prange", 1, ChartFactory.buildPeriod("prange", 1));
        } else if (moduleImplName.equals("Charts [ Intraday 1 min ]")) {
            chartDescriptor = new ChartDescriptor(symbol, "intraday", 1, ChartFactory.buildPeriod("intraday", 1));
        } else if (moduleImplName.equals("Charts [ Intraday 5 min ]")) {
            chartDescriptor = new ChartDescriptor(symbol, "intraday", 5, ChartFactory.buildPeriod("intraday", 5));
        } else if (moduleImplName.equals("Charts [ Intraday 15 min ]")) {
            chartDescriptor = new ChartDescriptor(symbol, "intraday", 15, ChartFactory.buildPeriod("intraday", 15));
        } else if (moduleImplName.equals("Charts [ Intraday 30 min ]")) {
            chartDescriptor = new ChartDescriptor(symbol, "intraday", 30, ChartFactory.buildPeriod("intraday", 30));
        } else if (moduleImplName.equals("Charts [ Intraday 60 min ]")) {
            chartDescriptor = new ChartDescriptor(symbol, "intraday", 60, ChartFactory.buildPeriod("intraday", 60));
        } else if (moduleImplName.equals("Charts [ Daily ]")) {
            chartDescriptor = new ChartDescriptor(symbol, "day", 1, ChartFactory.buildPeriod("day", 1));
        } else if (moduleImplName.equals("Charts [ Weekly ]")) {
            chartDescriptor = new ChartDescriptor(symbol, "week", 1, ChartFactory.buildPeriod("week", 1));
        } else if (moduleImplName.equals("Charts [ Monthly ]")) {
            chartDescriptor = new ChartDescriptor(symbol, "month", 1, ChartFactory.buildPeriod("month", 1));
        } else  if (moduleImplName.equals("Charts [ Quarterly ]")) {
            chartDescriptor = new ChartDescriptor(symbol, "quarterly", 1, ChartFactory.buildPeriod("quarterly", 1));
        } else  if (moduleImplName.equals("Charts [ Yearly ]")) {
            chartDescriptor = new ChartDescriptor(symbol, "yearly", 1, ChartFactory.buildPeriod("yearly", 1));
        } else if (moduleImplName.equals("Charts")) {
            chartDescriptor = new ChartDescriptor(symbol, "intraday", 1, defaultIntradayType);
        }
        
        if (chartDescriptor != null) {
            return new TargetDescriptor(chartDescriptor);
        }                
        
        // Spread-chart names use the same table but build SpreadDescriptors instead.
        SpreadDescriptor chartDescriptor2 = null; 
        
        if (moduleImplName.equals("Spread Charts [ Tick ]")) {
            chartDescriptor2 = new SpreadDescriptor(symbol, "tick", 1, ChartFactory.buildPeriod("tick", 1));
        } else if (moduleImplName.equals("Spread Charts [ Volume ]")) {
            chartDescriptor2 = new SpreadDescriptor(symbol, "volume", 1, ChartFactory.buildPeriod("volume", 1));
        } else if (moduleImplName.equals("Spread Charts [ Price ]")) {
            chartDescriptor2 = new SpreadDescriptor(symbol, "pchange", 1, ChartFactory.buildPeriod("pchange", 1));
        } else if (moduleImplName.equals("Spread Charts [ Price Range ]")) {
            chartDescriptor2 = new SpreadDescriptor(symbol, "prange", 1, ChartFactory.buildPeriod("prange", 1));
        } else if (moduleImplName.equals("Spread Charts [ Intraday 1 min ]")) {
            chartDescriptor2 = new SpreadDescriptor(symbol, "intraday", 1, ChartFactory.buildPeriod("intraday", 1));
        } else if (moduleImplName.equals("Spread Charts [ Intraday 5 min ]")) {
            chartDescriptor2 = new SpreadDescriptor(symbol, "intraday", 5, ChartFactory.buildPeriod("intraday", 5));
        } else if (moduleImplName.equals("Spread Charts [ Intraday 15 min ]")) {
            chartDescriptor2 = new SpreadDescriptor(symbol, "intraday", 15, ChartFactory.buildPeriod("intraday", 15));
        } else if (moduleImplName.equals("Spread Charts [ Intraday 30 min ]")) {
            chartDescriptor2 = new SpreadDescriptor(symbol, "intraday", 30, ChartFactory.buildPeriod("intraday", 30));
        } else if (moduleImplName.equals("Spread Charts [ Intraday 60 min ]")) {
            chartDescriptor2 = new SpreadDescriptor(symbol, "intraday", 60, ChartFactory.buildPeriod("intraday", 60));
        } else if (moduleImplName.equals("Spread Charts [ Daily ]")) {
            chartDescriptor2 = new SpreadDescriptor(symbol, "day", 1, ChartFactory.buildPeriod("day", 1));
        } else if (moduleImplName.equals("Spread Charts [ Weekly ]")) {
            chartDescriptor2 = new SpreadDescriptor(symbol, "week", 1, ChartFactory.buildPeriod("week", 1));
        } else if (moduleImplName.equals("Spread Charts [ Monthly ]")) {
            chartDescriptor2 = new SpreadDescriptor(symbol, "month", 1, ChartFactory.buildPeriod("month", 1));
        } else  if (moduleImplName.equals("Spread Charts [ Quarterly ]")) {
            chartDescriptor2 = new SpreadDescriptor(symbol, "quarterly", 1, ChartFactory.buildPeriod("quarterly", 1));
        } else  if (moduleImplName.equals("Spread Charts [ Yearly ]")) {
            chartDescriptor2 = new SpreadDescriptor(symbol, "yearly", 1, ChartFactory.buildPeriod("yearly", 1));
        } else if (moduleImplName.equals("Spread Charts")) {
            chartDescriptor2 = new SpreadDescriptor(symbol, "intraday", 1, defaultIntradayType);
        }
        
        if (chartDescriptor2 != null) {
            return new TargetDescriptor(chartDescriptor2);
        }                
        
        // Any name not matched above falls back to loading the symbol directly.
        return new ContractLoadDescriptor(symbol); 
    }
	
	/**
	 * Collapses every sized chart name to "Charts" and every sized spread-chart name to "Spread
	 * Charts"; other names are converted by CVSModulesFactory.toInternalName. A null name throws
	 * NullPointerException on the first equals call.
	 */
	public static String indexOfBounds(String moduleImplName) {	
		if( moduleImplName.equals("Charts [ Tick ]") 
				|| moduleImplName.equals("Charts [ Volume ]") 
				|| moduleImplName.equals("Charts [ Price ]") 
				
				|| moduleImplName.equals("Charts [ Intraday 1 min ]") 
				|| moduleImplName.equals("Charts [ Intraday 5 min ]") 
				|| moduleImplName.equals("Charts [ Intraday 15 min ]") 
				|| moduleImplName.equals("Charts [ Intraday 30 min ]") 
				|| moduleImplName.equals("Charts [ Intraday 60 min ]") 
				
				|| moduleImplName.equals("Charts [ Daily ]") 
				|| moduleImplName.equals("Charts [ Weekly ]") 
				|| moduleImplName.equals("Charts [ Monthly ]")
				|| moduleImplName.equals("Charts [ Quarterly ]")
				|| moduleImplName.equals("Charts [ Yearly ]")) return "Charts";

		if( moduleImplName.equals("Spread Charts [ Tick ]") 
				|| moduleImplName.equals("Spread Charts [ Volume ]") 
				|| moduleImplName.equals("Spread Charts [ Price ]") 
				
				|| moduleImplName.equals("Spread Charts [ Intraday 1 min ]") 
				|| moduleImplName.equals("Spread Charts [ Intraday 5 min ]") 
				|| moduleImplName.equals("Spread Charts [ Intraday 15 min ]") 
				|| moduleImplName.equals("Spread Charts [ Intraday 30 min ]") 
				|| moduleImplName.equals("Spread Charts [ Intraday 60 min ]") 
				
				|| moduleImplName.equals("Spread Charts [ Daily ]") 
				|| moduleImplName.equals("Spread Charts [ Weekly ]") 
				|| moduleImplName.equals("Spread Charts [ Monthly ]")
				|| moduleImplName.equals("Spread Charts [ Quarterly ]")
				|| moduleImplName.equals("Spread Charts [ Yearly ]")) return "Spread Charts";
		
		else {
			return CVSModulesFactory.toInternalName(moduleImplName);
		}
	}

	

    
    /**
     * Lists the 13 sized chart names, then the 13 sized spread-chart names, then every saveable
     * module name in the store's order.
     */
    public static Vector getAllChartTypes(SettingsStore moduleNames) {
        Vector chartTypes = new Vector(67);

        chartTypes.add("Charts [ Tick ]");
        chartTypes.add("Charts [ Volume ]");
        chartTypes.add("Charts [ Price ]");
        chartTypes.add("Charts [ Intraday 1 min ]");
        chartTypes.add("Charts [ Intraday 5 min ]");
        chartTypes.add("Charts [ Intraday 15 min ]");
        chartTypes.add("Charts [ Intraday 30 min ]");
        chartTypes.add("Charts [ Intraday 60 min ]");
        chartTypes.add("Charts [ Daily ]");
        chartTypes.add("Charts [ Weekly ]");
        chartTypes.add("Charts [ Monthly ]");
        chartTypes.add("Charts [ Quarterly ]");
        chartTypes.add("Charts [ Yearly ]");
        
        chartTypes.add("Spread Charts [ Tick ]");
        chartTypes.add("Spread Charts [ Volume ]");
        chartTypes.add("Spread Charts [ Price ]");
        chartTypes.add("Spread Charts [ Intraday 1 min ]");
        chartTypes.add("Spread Charts [ Intraday 5 min ]");
        chartTypes.add("Spread Charts [ Intraday 15 min ]");
        chartTypes.add("Spread Charts [ Intraday 30 min ]");
        chartTypes.add("Spread Charts [ Intraday 60 min ]");
        chartTypes.add("Spread Charts [ Daily ]");
        chartTypes.add("Spread Charts [ Weekly ]");
        chartTypes.add("Spread Charts [ Monthly ]");
        chartTypes.add("Spread Charts [ Quarterly ]");
        chartTypes.add("Spread Charts [ Yearly ]");
        
        Vector allModules = moduleNames.getValues();
        for(int i=0; i<allModules.size(); i++) {
            String moduleName = (String) allModules.elementAt(i);
            if (moduleNames.isSaveable(moduleName)) {
                chartTypes.addElement(moduleName);
            }
        }
        
        // The display names of the generic chart modules are removed. Vector.remove drops only the
        // first equal element, so a name present twice stays once.
        chartTypes.remove(CVSModulesFactory.toDisplayName("Charts"));
        chartTypes.remove(CVSModulesFactory.toDisplayName("Spread Charts"));
        
        return chartTypes;
    }
    
    /**
     * Returns the LinkedChartListener created with the pane.
     */
    public FrameEventListener2 getTemplateHolder(){
    	
    	return templateHolder;
    }
    

    /**
     * Returns the 13 sized chart names. The two removals change the list only if a generic display
     * name equals one of them.
     */
    public static Vector getSingleChartTypes(SettingsStore moduleNames) {
        Vector chartTypes = new Vector(40);

        chartTypes.add("Charts [ Tick ]");
        chartTypes.add("Charts [ Volume ]");
        chartTypes.add("Charts [ Price ]");
        chartTypes.add("Charts [ Intraday 1 min ]");
        chartTypes.add("Charts [ Intraday 5 min ]");
        chartTypes.add("Charts [ Intraday 15 min ]");
        chartTypes.add("Charts [ Intraday 30 min ]");
        chartTypes.add("Charts [ Intraday 60 min ]");
        chartTypes.add("Charts [ Daily ]");
        chartTypes.add("Charts [ Weekly ]");
        chartTypes.add("Charts [ Monthly ]");
        chartTypes.add("Charts [ Quarterly ]");
        chartTypes.add("Charts [ Yearly ]");
        chartTypes.remove(CVSModulesFactory.toDisplayName("Charts"));
        chartTypes.remove(CVSModulesFactory.toDisplayName("Spread Charts"));
        
        return chartTypes;
    }

    /**
     * Spread-chart counterpart of getSingleChartTypes, with the same two removals.
     */
    public static Vector getSpreadChartTypes(SettingsStore moduleNames) {
        Vector chartTypes = new Vector(40);

        
        chartTypes.add("Spread Charts [ Tick ]");
        chartTypes.add("Spread Charts [ Volume ]");
        chartTypes.add("Spread Charts [ Price ]");
        chartTypes.add("Spread Charts [ Intraday 1 min ]");
        chartTypes.add("Spread Charts [ Intraday 5 min ]");
        chartTypes.add("Spread Charts [ Intraday 15 min ]");
        chartTypes.add("Spread Charts [ Intraday 30 min ]");
        chartTypes.add("Spread Charts [ Intraday 60 min ]");
        chartTypes.add("Spread Charts [ Daily ]");
        chartTypes.add("Spread Charts [ Weekly ]");
        chartTypes.add("Spread Charts [ Monthly ]");
        chartTypes.add("Spread Charts [ Quarterly ]");
        chartTypes.add("Spread Charts [ Yearly ]");
        chartTypes.remove(CVSModulesFactory.toDisplayName("Charts"));
        chartTypes.remove(CVSModulesFactory.toDisplayName("Spread Charts"));
        
        return chartTypes;
    }
    
    /**
     * Reloads one frame for a contract. It does nothing for a null frame, a persistent frame, a
     * frame without content, or content that is not a ComponentRegistrar. Failures are reported,
     * not thrown.
     */
    void updateFrameContract(Contract contract, ContentFrame frame) {
        final Descriptor oldSnapshot;
        try {
        	
            if (frame == null) return;
            
            if (frame.getFrameType() == "persistent") return;
            
            AbstractContentPane content = frame.getContent();
            if (content == null) {
                return;
            }
            
            if (!(content instanceof ComponentRegistrar)) {
                return;
            }
            final ComponentRegistrar cr = (ComponentRegistrar) content;

            long t = System.currentTimeMillis();
            // The descriptor comes from the content's own frame type, with its default action as
            // the session, so a TargetDescriptor default is resolved against the leg or reversed
            // contract chosen for this frame.
            oldSnapshot = getLoadDescriptorFor(
            				content.getFrameType(),
            				content.createDefaultAction(), resolveLegContract(frame, contract));
            
            long t1 = System.currentTimeMillis();
            if (t1 - t > 50) {
                forgetBounds("Chart Link - setContractForFrame - getObjectToLoad delay: " + (t1 - t));
            }
            
            // A descriptor that equals the content's default action, or is null, is not
            // registered.
            if (!SwingUtils2.equalsNullSafe((Object) oldSnapshot, (Object) content.createDefaultAction())) {
            	if (oldSnapshot != null)
            		cr.register(oldSnapshot);
            }
            
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass());
        }
    }
    

    /**
     * Prints the message to standard error in any build whose version type is not production; it
     * is used for the 50 ms timing warnings.
     */
    private void forgetBounds(String title) {
        if (ProductConfig.getVersionType() != VersionType.VERSION_TYPE_PROD) {
            System.err.println(title);
        }
    }

    /**
     * Renames the workspace after the contract when the "Set Contract as Link-Workspace Name"
     * setting is on. A null contract or contract name does nothing, and the rename is queued
     * through SwingUtils.invokeLater rather than done here.
     */
    void applyLinkWorkspaceName(Contract contract) {
        if (contract == null) return; 
        
        if (!(Boolean) GeneralSettings.getInstance().getProperties().getProperty("Set Contract as Link-Workspace Name").getValue()) {
            return;
        }
        String contractName = contract.getName();
        if (contractName == null) {
            return;
        }            
        SwingUtils.invokeLater(new WorkspaceNameTask(this, contractName));

    }

	/**
	 * Returns the contract a frame should show: the leg or reversed form
	 * configured for the frame, or the given contract itself.
	 */
	private Contract resolveLegContract(ContentFrame frame, Contract contract) {
		// Frames without a spec, or whose spec has no value, keep the contract as given.
		IconLabelPair IP =  (IconLabelPair) frameSpecs.get(frame.getContentId()); 
		if (IP == null  || IP.value == null) return contract;
		else {
			Contract result = contract;
			if (contract instanceof FormulaInstrument) {
				FormulaInstrument fi = (FormulaInstrument) contract; 
				// A one-leg formula is unwrapped first, so the leg or reverse choice then applies
				// to its single leg, which is resolved again the same way.
				if (fi.getOrderedLegs().size() == 1) {
					return resolveLegContract(frame, (Contract) fi.getOrderedLegs().get(0));
				}
				// "Reverse" looks the contract up by name in negated form; for example, "ABC"
				// becomes "-(ABC)". "Leg N" takes the element at index N-1 of the ordered legs,
				// and any other value keeps the contract.
				if (IP.value.equals("Reverse")) {
					result = ContractFactory.getInstance().findContract("-(" + contract + ")");
				}
				if (IP.value.equals("Leg 1"))	
					result = (Contract)fi.getOrderedLegs().get(0);			
				if (IP.value.equals("Leg 2"))	
					result = (Contract)fi.getOrderedLegs().get(1);
				if (IP.value.equals("Leg 3"))	
					result = (Contract)fi.getOrderedLegs().get(2);
				if (IP.value.equals("Leg 4"))	
					result = (Contract)fi.getOrderedLegs().get(3);
				if (IP.value.equals("Leg 5"))	
					result = (Contract)fi.getOrderedLegs().get(4);
				return result;
			} else if (contract instanceof Strategy) {
				Strategy strategy = (Strategy) contract;
				if (IP.value.equals("Reverse")) {
					result = ContractFactory.getInstance().findContract("-(" + contract + ")");
				}
				if (IP.value.equals("Leg 1"))	
					result = (Contract)strategy.getLegs().get(0);			
				if (IP.value.equals("Leg 2"))	
					result = (Contract)strategy.getLegs().get(1);
				if (IP.value.equals("Leg 3"))	
					result = (Contract)strategy.getLegs().get(2);
				if (IP.value.equals("Leg 4"))	
					result = (Contract)strategy.getLegs().get(3);
				if (IP.value.equals("Leg 5"))	
					result = (Contract)strategy.getLegs().get(4);				 
				return result;
			}
			else return contract;
		}
	}
	
	/**
	 * After the superclass loads, frameSpecs is rebuilt from the current template's frames, keyed
	 * by each template frame's id. Without a current template the map is left as it was.
	 */
	@Override
	public void loadSettings(XmlNode src) {

		super.loadSettings(src);
		
		if (currentTemplate != null) {
			frameSpecs.clear();
			ArrayList frameTemplates = currentTemplate.getFrames();
			for (Iterator i = frameTemplates.iterator(); i.hasNext();) {           
				FrameTemplate fr = (FrameTemplate)i.next();
				frameSpecs.put(fr.getId(), fr.getToBeLoaded()); 
			}
		}
	}
    
}
