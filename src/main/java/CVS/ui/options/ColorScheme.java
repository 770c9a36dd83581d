/*
 * Acts as the table's drop handler: dropped plain text is ignored, and a dropped contract is
 * turned into a strike update for the table's data source.
 */
package CVS.ui.options;

import CVS.ComponentsV2.dnd.ComponentStream;
import CVS.ComponentsV2.dnd.ContractDropHandler;

import java.awt.Point;

class ColorScheme extends ContractDropHandler {
    final FuturesTable table;

    ColorScheme(FuturesTable futurestable) {
        super();
        table = futurestable;
    }

    @Override
    public void dropText(String s, Point point) {
    }

    @Override
    public void dropContract(ComponentStream componentstream, Point point) {
        // The looked-up entry is wrapped in a descriptor marked LOAD_DROPPED before it is handed
        // over.
        OptionChainDescriptor pricessequence = new OptionChainDescriptor(componentstream.lookupEntry(), LoadMode.LOAD_DROPPED);
        table.dataSource.onStrikeUpdate(pricessequence);
    }

}
