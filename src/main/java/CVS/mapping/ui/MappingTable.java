package CVS.mapping.ui;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.SortableTable;

import java.awt.Font;

/**
 * Component table for the visual representation of Mapping Audios.
 */
@SuppressWarnings("serial")
class MappingTable extends SortableTable {

	private Font font;
	
	/**
	 * Creates a new Mapping Table for the specified model.
	 * 
	 * @param model
	 */
	public MappingTable(MappingTableModel model) {
		super(model);
		
		// Applied at construction. MappingPanel.setFont may replace it later.
		setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Font getFont() {
		return font != null ? font : super.getFont();
	}
	
}
