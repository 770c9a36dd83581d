/*
 * Frame request that carries a contract and a frame title from a master frame to slave frames. For
 * each slave pane, createAction first tries to build a pane-specific descriptor and falls back to
 * a ContractLoadDescriptor. It then sets the title as the descriptor's suffix.
 */
package CVS.M.linked;

import CVS.chart.ChartDescriptor;
import CVS.chart.ChartFactory;
import CVS.chart.PFChartSpec;
import CVS.chart.SpreadDescriptor;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import load.descriptors.ContractLoadDescriptor;
import load.descriptors.Descriptor;
import load.descriptors.TargetDescriptor;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ObservableBase;

import java.util.Objects;

class ContractRequest 
	extends FrameRequest {

	private Contract contract;
	private String frameTitle;

	public ContractRequest(ObservableBase frame, ObjectListView frames, Contract contract, String frameTitle) {
		super(frame, frames);
		
		this.contract = contract;
		this.frameTitle = frameTitle;
		}
	
	
	@Override
	protected void release() {
		super.release();
		
		contract = null;
		frameTitle = null;
		}

	
	@Override
	Descriptor createAction(AbstractContentPane contentPane) {
		// adapt slave contract object to target window
		Descriptor descriptor = createContractObject(contentPane);
		// Null means no pane-specific descriptor matched or building one failed, so the plain
		// contract load is used.
		if(descriptor == null) {
			descriptor = new ContractLoadDescriptor(contract);
			}
		
		// This runs on both paths, so every slave descriptor gets frameTitle as its suffix.
		descriptor.setSuffix(frameTitle);
		
		return descriptor;
		}
	
	
	private Descriptor createContractObject(AbstractContentPane contentPane) {
		try {
			
			// A pane whose default action is a TargetDescriptor resolves the contract itself, and
			// the frame-type switch below is skipped.
			if(contentPane.createDefaultAction() instanceof TargetDescriptor defaultDescriptor) {
				Descriptor descriptor = defaultDescriptor.resolve(contract);
				return descriptor;
				}
			
			String type = contentPane.getFrameType();
			// Only three frame types get a built descriptor, and the two chart cases use a period
			// of 1 "day". Any other type returns null. A null type throws here, and the catch
			// block also returns null.
			switch(type) {
				case "Charts" :
					ChartDescriptor chartDescriptor = new ChartDescriptor(contract.getName(), "day", 1, ChartFactory.buildPeriod("day", 1));
					TargetDescriptor targetDescriptor = new TargetDescriptor(chartDescriptor);
					return targetDescriptor;
					
				case "Spread Charts" :
					SpreadDescriptor spreadDescriptor = new SpreadDescriptor("day", 1, ChartFactory.buildPeriod("day", 1));
					spreadDescriptor.addLeg(contract.getName(), 1.);
					targetDescriptor = new TargetDescriptor(spreadDescriptor);
					return targetDescriptor;
					
				case "P&F Charts" :
					PFChartSpec spec = new PFChartSpec(contract.getName(), contract.getTickSize(), 3);
					targetDescriptor = new TargetDescriptor(spec);
					return targetDescriptor;					
				}
			
			return null;
			} 
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Control Link - create contract object in group contract loader");
			return null;
			}		
		}
	
	
	@Override
	String describe() {
		return "Contract changed to " + contract + " with additional frame title: " + frameTitle + " from " + getFrame().getTitle2();
		}

	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		if (!super.equals(obj)) return false;
		
		ContractRequest that = (ContractRequest) obj;
		return Objects.equals(contract, that.contract)
				&& Objects.equals(frameTitle, that.frameTitle);
		}
	}
