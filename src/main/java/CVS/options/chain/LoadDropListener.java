package CVS.options.chain;

import CVS.ComponentsV2.dnd.ComponentStream;
import CVS.ComponentsV2.dnd.ContractDropHandler;
import CVS.ui.options.LoadMode;
import CVS.ui.options.OptionChainDescriptor;

import java.awt.Point;
import java.util.Objects;

/**
 * A drag-and-drop handler that listens for dropped contracts and loading an option-chain for the dropped contract.
 *
 */
class LoadDropListener extends ContractDropHandler {
	final OptionsChainTabs tabs;

	/**
	 * @param tabs parent holding component.
	 */
	LoadDropListener(OptionsChainTabs tabs) {
		super();
		Objects.requireNonNull(tabs);
		this.tabs = tabs;
	}

	/**
	 * Dropped text is ignored. Only a dropped contract loads a chain.
	 */
	@Override
	public void dropText(String text, Point point) {
	}

	@Override
	public void dropContract(ComponentStream stream, Point point) {
		// The descriptor is marked LOAD_DROPPED and handed to the tabs' listener, which decides
		// how to load it.
		OptionChainDescriptor descriptor = new OptionChainDescriptor(stream.lookupEntry(),
				LoadMode.LOAD_DROPPED);
		tabs.listener.onMessage(descriptor);
	}

}
