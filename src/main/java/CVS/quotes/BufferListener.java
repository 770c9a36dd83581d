package CVS.quotes;

import CVS.xml.XmlNode;

import java.util.Objects;
import java.util.function.Consumer;

/**
 * The sink a quote API hands to its {@link UpdateBuffer}: each message the buffer thread takes
 * from the queue goes to the owner's own update handler.
 */
class BufferListener implements UpdateSink {
    private final Consumer<XmlNode> handler;

    BufferListener(ContractManager owner) {
        Objects.requireNonNull(owner);
        handler = owner::dispatchUpdate;
    }

    BufferListener(FxQuotes owner) {
        Objects.requireNonNull(owner);
        handler = owner::handleUpdate;
    }

    BufferListener(RfqApi owner) {
        Objects.requireNonNull(owner);
        handler = owner::processXmlUpdate;
    }

    BufferListener(BlockTradeApi owner) {
        Objects.requireNonNull(owner);
        handler = owner::applyUpdate;
    }

    BufferListener(EqtQuoteProvider owner) {
        Objects.requireNonNull(owner);
        handler = owner::applyUpdate;
    }

    BufferListener(InsFeedBase owner) {
        Objects.requireNonNull(owner);
        handler = owner::processUpdate;
    }

    BufferListener(LegQuote owner) {
        Objects.requireNonNull(owner);
        handler = owner::onUpdate;
    }

    BufferListener(ErisQuotesApi owner) {
        Objects.requireNonNull(owner);
        handler = owner::handleUpdate;
    }

    BufferListener(CommodityQuoteProvider owner) {
        Objects.requireNonNull(owner);
        handler = owner::dispatch;
    }

    @Override
    public void push(XmlNode update) {
        handler.accept(update);
    }
}
