package CVS.q.z.rfqdialog;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Strategy;
import CVS.quotes.ContractConverter;
import CVS.quotes.RfqResult;
import CVS.quotes.ServiceLocator;
import CVS.quotes.UdsRequest;
import zennevio.UdsResponse;
import zennevio.UdsUtils;
import CVS.util.DebugLogger;
import CVS.util.ErrorReporter;

/**
 * This class sends the RFQ to the RFQ handler and, if it is rejected for a strategy,
 * attempts to place the strategy as a UDS.
 */
class RfqPlacer extends LifecycleObject {
    
    public RfqPlacer() {
    }
    
    @Override
    public void release() {
        // Repeated release calls return early, so the superclass release runs only once.
        if (isReleased2()) {
            return;
        }
        super.release();
    }
    
    /**
     * Never throws. Every path, including any Throwable, returns a PlaceResult. A rejected RFQ for
     * a strategy gets a second try as a UDS order, and that answer replaces the RFQ rejection.
     */
    public PlaceResult placeRfq(RfqRequest request) {
        try {
            DebugLogger.archiveLog("---------------------------------------------");
            DebugLogger.archiveLog("RFQ dialog - place: " + request);
            
            // Get the main handler and place the request
            RfqResult result = ServiceLocator.getInstance().getRfqHandler().
                    placeRfq(request.getContract(), request.getType(), request.
                    getSide(), request.getQuantity(), System.currentTimeMillis());
            
            // Check if rejected due to invalid request. In this case we'll just return (early)
            if (result == null) {
                // A null result carries no reason, so a fixed message is used instead.
                DebugLogger.archiveLog("RFQ dialog - RFQ rejected: invalid request");
                return new PlaceResult(this, false,
                        "The request for quote failed with an unspecified reason.");
            } else if (result.isAccepted()) {
                // Request was accepted, that wraps up this request
                DebugLogger.archiveLog("RFQ dialog - RFQ accepted");
                return new PlaceResult(this, result.isAccepted(), result.getReason());
            }
            
            // Was rejected, check if the contract is a strategy
            DebugLogger.archiveLog("RFQ dialog - RFQ rejected: " + result.
                    getReason());
            // The strategy check works on the converted contract, not on the request's own
            // instance.
            Contract contract = ContractConverter.toApi(request.getContract());
            
            ContractFactory fc = ContractFactory.getInstance();
            if (fc.isStrategy(contract)) {
                // Contract is a Strategy, check if we are able to create a UDS request for it
                DebugLogger.archiveLog("RFQ dialog - strategy may not exists, attempt to place the UDS");
                Strategy zenneVio = fc.asStrategy(contract);
                
                // Create UDS request
                UdsRequest udsRequest = UdsUtils.fromStrategy(zenneVio);
                // If no UDS request can be built, control falls through and the original RFQ
                // rejection is reported.
                if (udsRequest != null) {
                    // Place the request
                    udsRequest.setLastContract(zenneVio);
                    DebugLogger.archiveLog("RFQ dialog - place: " + udsRequest);
                    UdsResponse udsResp = ServiceLocator.getInstance().getUserDataHandler().
                            sendRequest(udsRequest);
                    
                    if (udsResp == null) {
                        DebugLogger.archiveLog("RFQ dialog - UDS rejected: invalid request");
                        return new PlaceResult(this, false,
                                "The request for quote failed with an unspecified reason.");
                    } else if (!udsResp.accepted) {
                        DebugLogger.archiveLog("RFQ dialog - UDS rejected: " + udsResp.
                                message);
                        return new PlaceResult(this, false, udsResp.message);
                    } else {
                        DebugLogger.archiveLog("RFQ dialog - UDS accepted");
                        return new PlaceResult(this, true, udsResp.message);
                    }
                } else {
                    DebugLogger.archiveLog(
                            "RFQ dialog - cannot create UDS for strategy: " + zenneVio);
                }
            }
            // Reached only after a rejection, so this reports failure with the handler's reason.
            return new PlaceResult(this, result.isAccepted(), result.getReason());
        } catch (Throwable e) {
            // Any failure, including errors, is reported and turned into a failed result, so the
            // caller always gets an answer.
            ErrorReporter.report(e, this.getClass(), "RFQ plasator, placing: " + request);
            return new PlaceResult(this, false, "Unknown response");
        }
    }
}
