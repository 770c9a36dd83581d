/*
 * Drop handler for the options pane. Dropped text is ignored. A dropped contract is looked up from
 * the stream, wrapped in an OptionChainDescriptor marked LOAD_DROPPED, and passed to the owner's
 * environment through onStrikeUpdate.
 */
package CVS.ui.options;

import CVS.ComponentsV2.dnd.ComponentStream;
import CVS.ComponentsV2.dnd.ContractDropHandler;

import java.awt.Point;
import java.util.Objects;

class DropLoadHandler extends ContractDropHandler {
    final OptionsContentPane owner;

        DropLoadHandler(OptionsContentPane owner) {
            super();
            Objects.requireNonNull(owner);
            this.owner = owner;
        }

        @Override
        public void dropText(String text, Point location) {

        }

        @Override
        public void dropContract(ComponentStream stream, Point location) {
            OptionChainDescriptor descriptor = new OptionChainDescriptor(stream.lookupEntry(), LoadMode.LOAD_DROPPED);
            owner.environment.onStrikeUpdate(descriptor);
        }
    }
