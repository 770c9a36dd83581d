package CVS.contract.lookup;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Type selector for a lookup that offers one contract type only: it shows the type's name and
 * offers no choice.
 */
class SingleTypePane extends ContractTypePane {

	private ContractType type;

	private JLabel label;

	SingleTypePane( ContractState state ) {
		super();
		// The one type the state offers; with none offered the lookup shows futures.
		type = ContractType.FUTURES;
		for ( ContractType candidate : ContractType.values() ) {
			if ( MultiTypePane.isOffered( state, candidate ) ) {
				type = candidate;
				break;
			}
		}
		label = new JLabel( type.getLabel() == null ? "" : type.getLabel() );
		label.setFont( FontFactory.getDefaultFontByStyle( FontStyle.STYLE_BOLD ) );
		setLayout( new BorderLayout() );
		add( label, BorderLayout.WEST );
	}

	/**
	 * Only the offered type is taken; any other leaves the pane as it is.
	 */
	@Override
	public void setContract( ContractType contract ) {
		if ( contract == type )
			notifyListeners();
	}

	@Override
	public ContractType getContract() {
		return type;
	}
}
