/*
 * Holds what one overlay series on a chart shows: the host series descriptor it follows, plus
 * either a derived ChartDescriptor (regular overlay, type 0) or a SpreadDescriptor (spread
 * overlay, type 2). Every path that assigns one of the two also nulls the other. The public
 * setters and swapDescriptor go through updateContract, updateSpread or updateContractDescriptor,
 * which rebuild the derived descriptor from the host's resolution, limit and continuation and then
 * notify OverlayDescriptorListeners. A swap always sends a swap event, while other updates send a
 * change event only when the result differs from the old descriptor. toSettings and loadSettings
 * persist the contract or legs, data source and sync settings, and sync property changes are
 * relayed to this object's property listeners until release clears them.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.YearCode;
import CVS.test.InstanceMonitor;
import CVS.properties.Property;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Calendar;
import java.util.Iterator;

public class OverlayDescriptor extends LifecycleObject implements CVS.properties.PropertyListener {
    
    /**
     * Host series the overlay follows; builders read its resolution, limit and continuation, and
     * buildRegularDescriptor reads its chart descriptor label to find the host contract, so it
     * must hold a chart descriptor before a regular overlay is built from a contract.
     */
    private SeriesDescriptor contract;
    private ChartDescriptor regularDescriptor;
    private SpreadDescriptor spreadDescriptor;
    /**
     * Created in the constructor and in loadSettings, nulled by clearDescriptors; both build
     * methods call getType on it, so it must be set before any contract or spread update.
     */
    private DataSource2 dataSource;
    // 0: regular overlay, 2: spread overlay
    private byte type;
    /**
     * Continuation rule last passed for a regular overlay; saved next to the contract in
     * toSettings and reused when the host series changes.
     */
    private ContinuationSettings contractRule;
	/**
	 * Created on first add; addPropertyListener skips listeners already present.
	 */
	private ObjectList propertyListeners;
	/**
	 * Created on first add with no duplicate check, so a listener added twice receives each event
	 * twice.
	 */
	private ObjectList descriptorListeners;

	/**
	 * Owned instance: setSynchronization copies into it and getSynchronization hands out a copy,
	 * so callers never hold this object.
	 */
	private OverlaySyncSettings synchronization;
    
    /**
     * The contract-based update paths act only for type 0 or 2; updateSpread ignores the type.
     */
    public OverlayDescriptor( final byte type) {
    	InstanceMonitor.getInstance().onInstanceCreated( getClass());
    	
    	dataSource = new DataSource2();
        this.type = type;
        
        synchronization = new OverlaySyncSettings();
        synchronization.setChangeListener(this);
    }
    
    
    /**
     * Descriptors are cleared before the listeners so registered listeners still receive the final
     * null notifications; the guard makes a second call a no-op.
     */
    @Override
    public void release() {
    	if (isReleased2()) {
    		return;
    	}    	
    	
    	clearDescriptors();
    	clearPropertyListeners();
    	clearDescriptorListeners();
    	
    	synchronization.clearChangeListener();
    	
    	super.release();
    	
    	InstanceMonitor.getInstance().onInstanceReleased( getClass());
    }
      
    
    /**
     * Sends null to both listener kinds even when the descriptors were already null; afterwards
     * dataSource is null, so setDataSource or loadSettings must run before another contract
     * update.
     */
    public void clearDescriptors() {
    	regularDescriptor = null;
    	spreadDescriptor = null;
    	dataSource = null;
    	notifyRegularChanged( null);
    	notifySpreadChanged( null);
    }
 
    /**
     * Changes the host series only; the overlay keeps its current symbol, rebuilt against the new
     * host's settings.
     */
    public void setContract(SeriesDescriptor contract) {
    	updateContractDescriptor( contract, false, null);
    }
    
    /**
     * A null contract is ignored; an unchanged rebuilt descriptor sends no event.
     */
    public void setContract(Contract c) {
    	updateContract(c, false, null, null);
    }
    
    public void setContract(Contract c, ContinuationSettings settings) {
    	updateContract(c, false, null, settings);
    }
    
    /**
     * Legs may be null; if all three legs are null and all coefficients zero, the spread becomes
     * null and listeners get null if one was set.
     */
    public void setSpread(Contract leg1, double coef1, Contract leg2, double coef2, Contract leg3, double coef3) {
		updateSpread( leg1, coef1, leg2, coef2, leg3, coef3, false, null);
    }
    
    /**
     * Makes the given descriptor the new host and rebuilds the overlay from the host chart's own
     * contract or spread, with swap set so listeners get swapOverlayDescriptor instead of change
     * events; the two update calls can each send one, so a listener may receive two swap events.
     */
    public void swapDescriptor( 
    		final SeriesDescriptor descriptor, 
    		final AbstractChart overlayHostChart) {
    	
    	if ( descriptor == null || overlayHostChart == null) {
    		return;
    	}
    	
        final SeriesDescriptor hostChartDescriptor = overlayHostChart.getSymbolInfo();
        if ( hostChartDescriptor == null) {
        	return;
        }

        // Runs with the previous data source; the host chart's data source is only taken after
        // this, and the updateContract call below builds with it.
        updateContractDescriptor( descriptor, true, overlayHostChart);
        
        setDataSource( overlayHostChart.getSymbolInfo().getDataSource());
        
    	final ContractFactory factory = ContractFactory.getInstance();
        if ( type == 0 && hostChartDescriptor.getChartDescriptor() != null) {
        	final ChartDescriptor cDescriptor = hostChartDescriptor.getChartDescriptor();
            Contract contract = factory.findContract( cDescriptor.getLabel());
        	// A regular overlay carries over the host chart's continuation settings.
        	updateContract( contract, true, overlayHostChart, cDescriptor.getContinuation());
        	
        } else if ( type == 2) {
            SpreadDescriptor sdescriptor = hostChartDescriptor.getSpreadDescriptor();
            // Formula spreads are looked up by canonical form; otherwise each present leg is
            // resolved by symbol and its price used as coefficient.
            if ( sdescriptor.getFormula() != null) {
                Contract contract = factory.findContract( sdescriptor.getFormula().getCanonicalForm());
            	updateContract( contract, true, overlayHostChart, null);
        		
            } else {
                Contract leg0 = null, leg1 = null, leg2 = null;
                // Absent legs stay null with coefficient 0.0, which buildSpreadDescriptorFromLegs
                // accepts as an empty slot.
                Double coef0 = 0.0, coef1 = 0.0, coef2 = 0.0;
                if (sdescriptor.getLeg(0) != null) {
                    leg0 = factory.findContract(sdescriptor.getLeg(0).getSymbolName());
                    coef0 = sdescriptor.getLeg(0).getPrice();
                }
                if (sdescriptor.getLeg(1) != null) {
                    leg1 = factory.findContract(sdescriptor.getLeg(1).getSymbolName());
                    coef1 = sdescriptor.getLeg(1).getPrice();
                }               
                if (sdescriptor.getLeg(2) != null) {
                    leg2 = factory.findContract(sdescriptor.getLeg(2).getSymbolName());
                    coef2 = sdescriptor.getLeg(2).getPrice();
                }               
        		updateSpread( leg0, coef0.doubleValue(), leg1, coef1.doubleValue(), leg2, coef2.doubleValue(), true, overlayHostChart);
            }
        }
    }
    
    ChartDescriptor getRegularDescriptor() {
        return regularDescriptor;
    }
    
    SpreadDescriptor getSpreadDescriptor() {
        return spreadDescriptor;
    }
    
    public SeriesDescriptor getContract() {
        return contract;
    }
    
    /**
     * True only with a host series and one derived descriptor both present.
     */
    boolean hasDescriptor() {
        return contract != null && regularDescriptor != null 
		|| contract != null && spreadDescriptor != null;
    }

    boolean hasSpreadLegs() {
        return spreadDescriptor != null && spreadDescriptor.isLegBased();
    }

    /**
     * Writes a "contract" attribute for a regular overlay or a formula spread, and for a leg
     * spread writes attributes numbered 1 to 3 for legs 0 to 2, e.g. leg 0 with price -1.5 gives
     * leg1Multiplier "-1.5". The data source and synchronization children follow; loadSettings
     * reads the same names back.
     */
    public XmlNode toSettings() {
        XmlNode parent = new XmlNode("overlay");
        if (regularDescriptor != null) {
            parent.setAttribute("contract", this.toString());
            if (contractRule != null) {
                ContinuationSettings.save(contractRule, parent);
            }
        } else if (spreadDescriptor != null) {
            if (spreadDescriptor.isLegBased()) {
                Leg leg0 = spreadDescriptor.getLeg(0);
                Leg leg1 = spreadDescriptor.getLeg(1);
                Leg leg2 = spreadDescriptor.getLeg(2);
                if (leg0 != null) {
                    parent.setAttribute("leg1Contract", leg0.getSymbolName());
                    parent.setAttribute("leg1Multiplier", String.valueOf(leg0.getPrice()));
                }
                if (leg1 != null) {
                    parent.setAttribute("leg2Contract", leg1.getSymbolName());
                    parent.setAttribute("leg2Multiplier", String.valueOf(leg1.getPrice()));
                }
                if (leg2 != null) {
                    parent.setAttribute("leg3Contract", leg2.getSymbolName());
                    parent.setAttribute("leg3Multiplier", String.valueOf(leg2.getPrice()));
                }
            } else {
                parent.setAttribute("contract", this.toString());
            }
        }
        if (dataSource != null) {
            parent.addChild(dataSource.toXml());
        }

        parent.addChild( synchronization.toElement());
        
        return parent;
    }

    /**
     * The "contract" attribute wins over leg attributes. A regular overlay loaded this way needs
     * the host series set beforehand, since buildRegularDescriptor reads it, and a malformed
     * multiplier throws NumberFormatException from Double.parseDouble.
     */
    public void loadSettings(final XmlNode settings) {
        if (settings == null) { return; }

        // Replaced before the setters below because the build methods read its type.
        dataSource = new DataSource2();
        XmlNode dsNode = settings.getChild("dataSource");
        if (dsNode != null) {
            dataSource.loadFromXml(dsNode);
        }
        
        String attr;

        final ContractFactory factory = ContractFactory.getInstance();
        
        String contractSymbol = settings.getAttribute("contract");
    	
        // If contractSymbol not null, then single contract overlay.
        // Otherwise a leg based spread overlay.
        String sym0 = settings.getAttribute("leg1Contract");
        String sym1 = settings.getAttribute("leg2Contract");
        String sym2 = settings.getAttribute("leg3Contract");
        if (contractSymbol != null) {
            ContinuationSettings cRule = ContinuationSettings.load(settings);
            cRule = ContinuationUtils.adjustForPeriod( (String) null, cRule);
        	setContract( factory.findContract(contractSymbol), cRule);
            
        } else if (sym0 != null || sym1 != null || sym2 != null) {
		    Contract leg0 = null, leg1 = null, leg2 = null;
		    Double coef0 = 0.0, coef1 = 0.0, coef2 = 0.0;
		    attr = settings.getAttribute("leg1Multiplier");
			if (sym0 != null) leg0 = factory.findContract(sym0);
	        if (attr != null) coef0 = Double.parseDouble(attr);
		    attr = settings.getAttribute("leg2Multiplier");
			if (sym1 != null) leg1 = factory.findContract(sym1);
		    if (attr != null) coef1 = Double.parseDouble(attr);
		    attr = settings.getAttribute("leg3Multiplier");
			if (sym2 != null) leg2 = factory.findContract(sym2);
		    if (attr != null) coef2 = Double.parseDouble(attr);

		    // The spread is applied only if some leg resolves with a non-zero multiplier, e.g.
		    // leg1 unknown to the factory and leg2Multiplier "0" leaves the overlay unchanged.
		    if ((leg0 != null && coef0 != 0) || (leg1 != null && coef1 != 0) || (leg2 != null && coef2 != 0)) {
		        setSpread( leg0, coef0.doubleValue(), leg1, coef1.doubleValue(), leg2, coef2.doubleValue());
		    }
        }
        
		// Without a synchronization child the current sync settings are kept.
		if (settings.getChild("synchronization") != null) {
			XmlNode syncChild = settings.getChild( "synchronization");
			synchronization.fromElement(syncChild);
		}        
    }
    
    /**
     * Rebuilds against a new host while keeping the overlay's symbol, looked up from the current
     * label; returns null when no regular descriptor exists yet, so a fresh overlay needs
     * setContract(Contract).
     */
    private ChartDescriptor createRegularDescriptor(
    		final SeriesDescriptor descriptor, 
    		final ContinuationSettings contractRule) {
        
    	ChartDescriptor result = null;
    	 
    	if ( regularDescriptor != null) {
    		final ContractFactory factory = ContractFactory.getInstance();
    		String oldCode = regularDescriptor.getLabel();
    		Contract c = factory.findContract( oldCode);
    		result = buildRegularDescriptor( c, descriptor, contractRule);
        }
    	
    	return result;
    }

    /**
     * Combines the overlay contract with the host's resolution code, range, intraday build and
     * time filter, using "day" and range 1 without a host chart descriptor. The continuation falls
     * back to the host's period when no rule is given, and a null contract with a non-server
     * source gives an empty code.
     */
    private ChartDescriptor buildRegularDescriptor(	
    		final Contract contract, 
    		final SeriesDescriptor series, 
    		final ContinuationSettings contractRule) {
    	
        if (dataSource.getType() == DataSourceType.SERVER && contract == null) {
            return null; // do nothing
        }
        
        ChartDescriptor mainDescriptor = series == null ? null : series.getChartDescriptor();

        ContinuationSettings continuation = contractRule;
        if ((continuation == null) && (series != null)) {
            continuation = series.getPeriod();
        }
        
        IntradayBuildDescriptor intradayBuild = null;
        if (mainDescriptor != null) {
            intradayBuild = mainDescriptor.getIntradayBuild();
        }
        
        TimeBasedFilterDescriptor tbFilter = null;
        if (mainDescriptor != null) {
            tbFilter = mainDescriptor.getTimeFilter();
        }
        
        String code = contract == null ? "" : contract.toString();
        String type = mainDescriptor == null ? "day" : mainDescriptor.getCode();
        int range = mainDescriptor == null ? 1 : mainDescriptor.resolve();

        ContractFactory cf = ContractFactory.getInstance();
        Contract hostContract = cf.findContract( this.contract.getChartDescriptor().getLabel());
        LookbackLimit limit = null;
        // A failure while computing the lookback limit is reported and leaves the limit null
        // instead of aborting the build.
        try {
            limit = computeRate(hostContract, contract);
        } catch (Exception e) {
            ErrorReporter.report( e, getClass());
        }
        
        return new ChartDescriptor( 
    			code, type, range, limit, continuation, intradayBuild, tbFilter);
    }

    /**
     * Rebuilds from the current spread's formula or legs against the new host; null when no spread
     * exists.
     */
    private SpreadDescriptor createSpreadDescriptor(SeriesDescriptor cd) {
    	
        SpreadDescriptor oldDescriptor = spreadDescriptor;
        if (oldDescriptor == null) {
            return null;
        }
        ContractFactory factory = ContractFactory.getInstance();
        SpreadDescriptor newDescriptor = null;
        if ( oldDescriptor.getFormula() != null) {
            newDescriptor = buildSpreadDescriptor( factory.findContract(oldDescriptor.getFormula().getCanonicalForm()), cd);
            
        } else {
            Contract lc0 = null, lc1 = null, lc2 = null;
            Double coef0 = 0.0, coef1 = 0.0, coef2 = 0.0;
            Leg leg0 = oldDescriptor.getLeg(0);
            Leg leg1 = oldDescriptor.getLeg(1);
            Leg leg2 = oldDescriptor.getLeg(2);
            
            if (leg0 != null) {
                lc0 = factory.findContract(leg0.getSymbolName());
                coef0 = leg0.getPrice();
            }
            if (leg1 != null) {
                lc1 = factory.findContract(leg1.getSymbolName());
                coef1 = leg1.getPrice();
            }
            if (leg2 != null) {
                lc2 = factory.findContract(leg2.getSymbolName());
                coef2 = leg2.getPrice();
            }
            newDescriptor = buildSpreadDescriptorFromLegs(lc0, coef0.doubleValue(), lc1, coef1.doubleValue(), lc2, coef2.doubleValue(), cd);
        }
        return newDescriptor;
    }

    /**
     * Without a host spread descriptor it uses "day", range 1 and a limit from
     * ChartFactory.buildPeriod; otherwise it copies the host's resolution, limit and roll
     * settings.
     */
    private SpreadDescriptor buildSpreadDescriptor(Contract contract, SeriesDescriptor cd) {
        if (dataSource.getType() == DataSourceType.SERVER && contract == null) {
            return null; // doNothing
        }

        SpreadDescriptor mainDescriptor = cd == null ? null : cd.getSpreadDescriptor();
        String type = mainDescriptor == null ? "day" : mainDescriptor.getResType();
        int range = mainDescriptor == null ? 1 : mainDescriptor.getResRange();
        LookbackLimit limit = mainDescriptor == null ? 
        		ChartFactory.buildPeriod(type, range) : mainDescriptor.getLimit();
        ContinuationSettings rollSettings = mainDescriptor == null ? null : mainDescriptor.getRollSettings();

        String code = contract == null ? "" : contract.toString();
        return new SpreadDescriptor(code, type, range, limit, rollSettings);
    }
    
    /**
     * Returns null only when all three contracts are null and all coefficients zero; otherwise it
     * passes all three slots to addLeg in order, null symbols included, so leg positions match the
     * arguments.
     */
    private SpreadDescriptor buildSpreadDescriptorFromLegs(Contract lc0, double coef0,
                                                           Contract lc1, double coef1,
                                                           Contract lc2, double coef2,
                                                           SeriesDescriptor cd)
    {
    	if (lc0 == null && coef0 == 0 && lc1 == null && coef1 == 0 && lc2 == null && coef2 == 0)
    	{
    		return null;
    	}

        SpreadDescriptor mainDescriptor = cd == null ? null : cd.getSpreadDescriptor();
        String type = mainDescriptor == null ? "day" : mainDescriptor.getResType();
        int range = mainDescriptor == null ? 1 : mainDescriptor.getResRange();
        LookbackLimit limit = mainDescriptor == null ? 
        		ChartFactory.buildPeriod(type, range) : mainDescriptor.getLimit();
        ContinuationSettings rollSettings = mainDescriptor == null ? null : mainDescriptor.getRollSettings();

        SpreadDescriptor descriptor = new SpreadDescriptor(type, range, limit, rollSettings);
        descriptor.addLeg(lc0 == null ? null : lc0.toString(), coef0);
        descriptor.addLeg(lc1 == null ? null : lc1.toString(), coef1);
        descriptor.addLeg(lc2 == null ? null : lc2.toString(), coef2);

        return descriptor;
    }
    /**
     * toSettings stores this value as the "contract" attribute; null when no descriptor is set.
     */
    @Override
    public String toString() {
        if ( regularDescriptor != null) {
            return regularDescriptor.getLabel();
        } else if ( spreadDescriptor != null) {
            return spreadDescriptor.getLegLabel();
        }
        return null;
    }

    public DataSource2 getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSource2 newDataSource) {
        this.dataSource = newDataSource;
    }

    public void setSynchronization(OverlaySyncSettings sync) {
    	synchronization.copyFrom( sync);
    }

    /**
     * Reflects only the offset sync flag of the settings.
     */
    public boolean isSynchronized() {
        return synchronization.isOffsetSync();
    }
    
    private void firePropertyChanged(Property property) {
        if (propertyListeners == null) {
            return;
        }
        // Listeners are called in the order they were added.
        for (Iterator ite = propertyListeners.iterator(); ite.hasNext();) {
            ((PropertyListener) ite.next()).propertyChanged(property);
        }
    }

    public void addPropertyListener(PropertyListener listener) {
        if (propertyListeners == null) {
        	propertyListeners = new ObjectList( 1);
        }
 
        if ( propertyListeners.indexOf( listener) != -1) {	// makes sure it's not already a listener
        	return;
        }

        propertyListeners.add( listener);
    }

    public void removePropertyListener(PropertyListener listener) {
        if ( propertyListeners != null) {
        	propertyListeners.removeIdentity( listener);
        }
    }
    
    private void clearPropertyListeners() {
    	if ( propertyListeners != null) {
    		propertyListeners.clear();
    	}
    }

    public OverlaySyncSettings getSynchronization() {
        return synchronization.copy();
    }

    /**
     * Unlike property listeners, no duplicate check is made here.
     */
    public void addDescriptorListener(OverlayDescriptorListener listener) {
        if (descriptorListeners == null) {
        	descriptorListeners = new ObjectList();
        }
 
        descriptorListeners.add(listener);
    }

    public void removeDescriptorListener(OverlayDescriptorListener listener) {
        if (descriptorListeners != null) {
        	descriptorListeners.removeIdentity( listener);
        }
    }

    private void clearDescriptorListeners() {
    	if ( descriptorListeners != null) {
    		descriptorListeners.clear();
    	}
    }
    
    private void notifyRegularChanged(ChartDescriptor newDescriptor) {
        if (descriptorListeners == null) {
            return;
        }
        // Each listener's exception is reported and the loop continues, so one failing listener
        // does not stop the rest.
        for (int i = 0; i < descriptorListeners.size(); i++) {
        	try {
        		((OverlayDescriptorListener) descriptorListeners.get(i)).regularDescriptorChanged( newDescriptor);
        	} catch ( Exception e) {
        		ErrorReporter.report( 
        				e, getClass(), "Modules/Charts/OverlayDescriptor - regularDescriptorChanged " + newDescriptor);
        	}
        } // for

    }

    private void notifySpreadChanged(SpreadDescriptor newDescriptor) {
        if (descriptorListeners == null) {
            return;
        }
        for (int i = 0; i < descriptorListeners.size(); i++) {
        	try {
        		((OverlayDescriptorListener) descriptorListeners.get(i)).spreadDescriptorChanged( newDescriptor);
        	} catch ( Exception e) {
        		ErrorReporter.report( 
        				e, getClass(), "Modules/Charts/OverlayDescriptor - spreadDescriptorChanged " + newDescriptor);
        	}
        }

    }

    private void notifyOverlaySwapped(final AbstractChart overlayHostChart) {
        if (descriptorListeners == null) {
            return;
        }
        for (int i = 0; i < descriptorListeners.size(); i++) {
        	try {
        		((OverlayDescriptorListener) descriptorListeners.get(i)).swapOverlayDescriptor( overlayHostChart);
        	} catch ( Exception e) {
        		ErrorReporter.report( 
        				e, getClass(), "Modules/Charts/OverlayDescriptor - swapOverlayDescriptor");
        	}
        }
    }
    
    /**
     * A null contract returns before any state changes. A spread overlay builds a spread from
     * formula and non-formula contracts alike, and a regular overlay builds a regular descriptor
     * even from a formula. With swap set, the swap event is sent and the equality check is
     * skipped; otherwise listeners hear of the change only when the rebuilt descriptor is neither
     * the same object nor equal to the old one.
     */
    private void updateContract( 
    		final Contract contract, 
    		final boolean swap, 
    		final AbstractChart iHostChart, 
    		final ContinuationSettings contractRule) {
        
    	ChartDescriptor old = regularDescriptor;
        SpreadDescriptor old2 = spreadDescriptor;
        
        if (contract == null) {
        	return;
        }
        
        if (ContractFactory.getInstance().isFormula(contract) && type == 2) {
            spreadDescriptor = buildSpreadDescriptor(contract, this.contract);
            regularDescriptor = null;
            
            if ( swap) {
            	notifyOverlaySwapped( iHostChart);
            	return;
            }
        	if (old2 == spreadDescriptor || (old2 != null && old2.equals(spreadDescriptor))) {
        		return;
        	}
            notifySpreadChanged(spreadDescriptor);
            
        } else if (type == 0) {
            this.contractRule = contractRule;
            regularDescriptor = buildRegularDescriptor( contract, this.contract, contractRule);
            spreadDescriptor = null;
            
            if ( swap) {
            	notifyOverlaySwapped( iHostChart);
            	return;
            }
        	if (old == regularDescriptor || (old != null && old.equals(regularDescriptor))) {
        		return;
        	}
            notifyRegularChanged(regularDescriptor);
            
        } else if (type == 2) {
            spreadDescriptor = buildSpreadDescriptor(contract, this.contract);
            regularDescriptor = null;
            
            if ( swap) {
            	notifyOverlaySwapped( iHostChart);
            	return;
            }
        	if (old2 == spreadDescriptor || (old2 != null && old2.equals(spreadDescriptor))) {
        		return;
        	}
            notifySpreadChanged(spreadDescriptor);
            
        }
    }

    /**
     * Always yields a spread, whatever the overlay type, and drops any regular descriptor.
     */
    private void updateSpread(
    		final Contract leg1, 
    		double coef1, 
    		final Contract leg2, 
    		double coef2, 
    		final Contract leg3, 
    		double coef3, 
    		boolean swap,
    		final AbstractChart overlayHostChart) {
		
    	SpreadDescriptor old2 = spreadDescriptor;
    	
        spreadDescriptor = buildSpreadDescriptorFromLegs(
        		leg1, coef1, leg2, coef2, leg3, coef3, this.contract);
        regularDescriptor = null;
        
        if ( swap) {
        	notifyOverlaySwapped( overlayHostChart);
        	return;
        }
        
    	if (old2 == spreadDescriptor || (old2 != null && old2.equals(spreadDescriptor))) {
    		return;
    	}
    	notifySpreadChanged(spreadDescriptor);
    }
    
    /**
     * A null descriptor clears the host and rebuilds the existing descriptor of the overlay's
     * kind. A host whose kind matches the overlay type is adopted and the descriptor rebuilt; a
     * host of the other kind clears everything and sends null for each kind that was set.
     */
    private void updateContractDescriptor(
    		final SeriesDescriptor descriptor,
    		final boolean swap, 
    		final AbstractChart overlayHostChart) {
    	
        ChartDescriptor old = regularDescriptor;
        SpreadDescriptor old2 = spreadDescriptor;

        if (descriptor == null) {
            contract = null;
            if (old != null && type == 0) {
                regularDescriptor = createRegularDescriptor(descriptor, contractRule);
                spreadDescriptor = null;

                if ( swap) {
                	notifyOverlaySwapped( overlayHostChart);
                	return;
                }
                if (old.equals(regularDescriptor)) {
                    return;
                }
                notifyRegularChanged(regularDescriptor);
                
            } else if (old2 != null && type == 2) {
                spreadDescriptor = createSpreadDescriptor(descriptor);
                regularDescriptor = null;
                
                if ( swap) {
                	notifyOverlaySwapped( overlayHostChart);
                	return;
                }
                if (old2.equals(spreadDescriptor)) {
                    return;
                }
                notifySpreadChanged(spreadDescriptor);
            }

        } else if (descriptor.getChartDescriptor() != null && type == 0) {
            contract = descriptor;
            regularDescriptor = createRegularDescriptor(descriptor, contractRule);
            spreadDescriptor = null;

            if ( swap) {
            	notifyOverlaySwapped( overlayHostChart);
            	return;
            }
            if (old == regularDescriptor || (old != null && old.equals(regularDescriptor))) {
                return;
            }
            notifyRegularChanged(regularDescriptor);
            
        } else if (descriptor.getSpreadDescriptor() != null && type == 2) {
            contract = descriptor;
            spreadDescriptor = createSpreadDescriptor(descriptor);
            regularDescriptor = null;
            
            if ( swap) {
            	notifyOverlaySwapped( overlayHostChart);
            	return;
            }
            if (old2 == spreadDescriptor || (old2 != null && old2.equals(spreadDescriptor))) {
                return;
            }
            notifySpreadChanged(spreadDescriptor);
            
        } else {
            contract = null;
            regularDescriptor = null;
            spreadDescriptor = null;
            
            if ( swap) {
            	notifyOverlaySwapped( overlayHostChart);
            	return;
            }
            if (old != null) {
                notifyRegularChanged( null);
            }
            
            if (old2 != null) {
                notifySpreadChanged( null);
            }
        }        
	}

    /**
     * Non-date limits are copied from the host. Date limits are shifted back by the year gap
     * between host and target year codes, e.g. year fields 10 and 12 give a gap of 2, so the host
     * timestamp moves back two years; the absolute value means it never moves forward. Missing
     * year codes keep the host timestamp, and formula targets get no limit.
     */
    private LookbackLimit computeRate(final Contract hostContract, final Contract targetContract) throws Exception {
    	if ( hostContract == null || targetContract == null) {
    		throw new Exception( "One of the contracts are null! Reported by kim");
    	}
    	
    	LookbackLimit hostLimit = contract.getChartDescriptor().getLimit();
     	
    	if ( hostLimit == null) {
    		return null;
    	}
    	
        // type 0 is a date based limit
        if ( hostLimit.getType() != 0) {
            return new LookbackLimit( hostLimit.getType(), hostLimit.getCount());
        }

        if ( contract.getChartDescriptor() == null || ContractFactory.getInstance().isFormula(targetContract)) {
            return null;
        }
        
        YearCode hostSettings = hostContract.getSettings();
        YearCode targetSettings = targetContract.getSettings();
        if ( hostSettings == null || targetSettings == null) {
        	return new LookbackLimit( hostLimit.getTimestamp());
        }
        
        int diff = Math.abs( hostSettings.getYear() - targetSettings.getYear());
        long millis = hostLimit.getTimestamp();
        // The server calendar is shifted in place and then stored back with setServerCalendar.
        CalendarClock cal = CalendarClock.getServerCalendar();
        cal.setTimeInMillis(millis);
        cal.setField(Calendar.YEAR, cal.getField(Calendar.YEAR) - diff);
        millis = cal.getTimeInMillis();
        CalendarClock.setServerCalendar(cal);
        
        // A shifted timestamp of exactly 0 yields no limit.
        return (millis == 0) ? null : new LookbackLimit(millis);
    }

    /**
     * Unlike toString, a spread is named by getSdLabel, and a fixed fallback string replaces null
     * when nothing is set.
     */
    public String getDescriptorName() {
    	 if ( regularDescriptor != null) {
             return regularDescriptor.getLabel();
         } else if ( spreadDescriptor != null) {
             return spreadDescriptor.getSdLabel();
         }
    	 return "niente";
    }

	/**
	 * Called by the synchronization settings, which register this object in the constructor.
	 */
	@Override
	public void propertyChanged(Property property) {
		firePropertyChanged(property);
	}
}
