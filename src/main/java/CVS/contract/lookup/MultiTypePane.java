package CVS.contract.lookup;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.listener.StringActionListener;

import java.util.EnumMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Type selector with one radio button for each contract type the state offers; choosing one tells
 * the listeners.
 */
class MultiTypePane extends ContractTypePane implements StringActionListener {

	private final Map<ContractType, RadioButton> buttons = new EnumMap<>( ContractType.class );

	private RadioGroup group;

	private ContractType current;

	MultiTypePane( ContractState state ) {
		super();
		group = new RadioGroup();
		setLayout( new BoxLayout( this, BoxLayout.X_AXIS ) );
		for ( ContractType type : ContractType.values() ) {
			if ( !isOffered( state, type ) || type.getLabel() == null )
				continue;
			RadioButton button = new RadioButton( type.name(), type.getLabel() );
			button.setFont( FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN ) );
			button.addActionListener( this );
			group.addRadio( button );
			buttons.put( type, button );
			add( button );
			add( Box.createHorizontalStrut( 10 ) );
			if ( current == null ) {
				current = type;
				button.setSelected( true );
			}
		}
		add( Box.createHorizontalGlue() );
	}

	/**
	 * Whether the state offers the given type.
	 */
	static boolean isOffered( ContractState state, ContractType type ) {
		switch ( type ) {
		case FUTURES:
			return state.isFutures();
		case OPTIONS_CHAIN:
			return state.isOptionsChain();
		case OPTIONS:
			return state.isOptions();
		case STRATEGY:
			return state.isStrategy();
		case STOCKS:
			return state.isStocks();
		case FX:
			return state.isFx();
		case EQT_OUTRIGHTS:
			return state.isEquityOutrights();
		default:
			return false;
		}
	}

	@Override
	public void dispose() {
		if ( canClose() )
			return;
		for ( RadioButton button : buttons.values() ) {
			button.removeActionListener( this );
			button.dispose();
		}
		buttons.clear();
		super.dispose();
	}

	/**
	 * A type that is not offered leaves the choice as it is.
	 */
	@Override
	public void setContract( ContractType contract ) {
		RadioButton button = buttons.get( contract );
		if ( button == null )
			return;
		current = contract;
		button.setSelected( true );
		notifyListeners();
	}

	@Override
	public ContractType getContract() {
		return current;
	}

	@Override
	public void actionPerformed( String command ) {
		ContractType type = ContractType.valueOf( command );
		if ( type != current ) {
			current = type;
			notifyListeners();
		}
	}
}
