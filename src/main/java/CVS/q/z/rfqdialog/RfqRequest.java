/*
 * Holds the four RFQ inputs together. RfqEntryPanel builds the holder from its fields,
 * ConfirmationDialog shows it, and RfqPlacer sends it.
 */
package CVS.q.z.rfqdialog;

import CVS.contract.Contract;
import CVS.quotes.RfqType;
import CVS.quotes.Side;
import CVS.util.StringBuilderPool;

/**
 * This class represents a Request For Quote with the RFQ dialog. It keeps
 * together the contract and other RFQ related information, such as side and quantity.
 *
 */
class RfqRequest {

        private Contract contract;
        private RfqType type;
        /**
         * Null means the side is undisclosed, because SideSelector.getSide returns null for that
         * choice.
         */
        private Side side;
        /**
         * Not validated here; the entry spinner allows 0 upward, and PlaceRfqPanel loads 0 for its
         * empty starting request.
         */
        private int quantity;

        public RfqRequest(Contract contract, RfqType type, Side side, int quantity) {
            this.contract = contract;
            this.type = type;
            this.side = side;
            this.quantity = quantity;
        }

        public Contract getContract() {
            return contract;
        }

        public RfqType getType() {
            return type;
        }

        public Side getSide() {
            return side;
        }

        public int getQuantity() {
            return quantity;
        }

        @Override
        public String toString() {
            // The builder comes from a shared pool, so the string is taken before recycle hands
            // the builder back; a null side or type prints as "null", for example "RFQ[..., ...,
            // null, 0]".
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append("RFQ[");
            sb.append(contract);
            sb.append(", ");
            sb.append(type);
            sb.append(", ");
            sb.append(side);
            sb.append(", ");
            sb.append(quantity);
            sb.append("]");
            String str = sb.toString();
            StringBuilderPool.recycle(sb);
            return str;
        }
}
