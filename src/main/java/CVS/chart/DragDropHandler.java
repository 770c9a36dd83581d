/*
 * Drop target for the chart area: it decides which dragged contracts or indicator names the chart
 * accepts, shows a highlight while an accepted drag is over the panel, and on drop adds the
 * contract to the chart view or builds the named indicator on a background task. acceptData sets
 * the panel's dragHighlighted flag and dragExit clears it, each followed by a repaint, so the flag
 * and what is painted stay in step.
 */
package CVS.chart;

import CVS.ComponentsV2.dnd.ComponentStream;
import CVS.ComponentsV2.dnd.ContractDropHandler;
import CVS.contract.ComContract;
import CVS.contract.Contract;
import CVS.contract.FormulaInstrument;
import CVS.contract.StockInstrument;
import CVS.contract.Strategy;
import CVS.indicator.builder.Indicator;
import CVS.indicator.builder.IndicatorBuilderManager;
import CVS.formula.validation.IndicatorOptions;
import CVS.util.ContextRegistry;

import java.awt.Point;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.util.Iterator;
import java.util.Objects;

class DragDropHandler extends ContractDropHandler {
	final ChartArea panel;

	DragDropHandler(ChartArea panel) {
		super();
		Objects.requireNonNull(panel);
		this.panel = panel;
	}

	@Override
	public synchronized void dragEnter(DropTargetDragEvent dtde) {
		super.dragEnter(dtde);
	}

	@Override
	public synchronized void dragExit(DropTargetEvent dte) {
		super.dragExit(dte);

		if(panel.dragHighlighted) {
			panel.dragHighlighted = false;
			panel.repaint();
		}
	}

	/** A drop ends the drag as leaving does: the highlight goes. */
	@Override
	public synchronized void drop(DropTargetDropEvent dtde) {
		super.drop(dtde);
		dragExit(null);
	}

	@Override
	public synchronized void dragOver(DropTargetDragEvent dtde) {
		super.dragOver(dtde);
	}

	@Override
	public boolean acceptData(Object data, Point location) {
		boolean accepted = false;
		if(data instanceof ComponentStream) {
			Contract contract = ((ComponentStream)data).lookupEntry();
			// Accepted contract types follow the panel's instrumentKind: kinds 0 and 1 take
			// ComContract or StockInstrument, kind 2 takes FormulaInstrument or Strategy, and any
			// other kind takes every contract.
			switch(panel.instrumentKind) {
				case 0:
				case 1:
						accepted = contract instanceof ComContract || contract instanceof StockInstrument;
					break;
				case 2:
						accepted = contract instanceof FormulaInstrument || contract instanceof Strategy;
					break;
				default:
					accepted = true;
					break;
			}									
		} else if(data instanceof String) {
			Iterator indicators = IndicatorBuilderManager.getInstance().getIndicators().iterator();
			while(indicators.hasNext()) {
				Indicator indicator = (Indicator)indicators.next();
				IndicatorOptions settings = indicator.getSettings();
				// Only indicators whose settings exist and report a change are candidates; the
				// text is accepted when it equals one of their names, and the loop keeps scanning
				// after a match.
				if(settings == null || !settings.isChanged()) continue;
				if(indicator.getName().equals(data)) {
					accepted = true;
				}
			}	
		} else {
			accepted = false;
		}

		// The highlight is switched on here and switched off in dragExit, which a drop calls too.
		if(accepted) {
			panel.dragHighlighted = true;
			panel.repaint();
		}
		return accepted;
	}

	@Override
	public void dropContract(ComponentStream data, Point location) {
		panel.chartView.addContract(data.lookupEntry());
	}

	@Override
	public void dropText(String name, Point location) {
		// The indicator is built on the registry's default context rather than inside the drop
		// callback.
		LoadContractTask task = new LoadContractTask(this, name);
		ContextRegistry.getOrCreateInstance().getDefaultContext().submit(task);
	}
}
