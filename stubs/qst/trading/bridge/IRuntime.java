// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

/** What the terminal hands an algo when it starts. */
public interface IRuntime {
    ITradingId id();
    ISetup setup();
    IQuote quote();
    IChart chart();
    IIndicatorsAPI indicatorsAPI();
    IPresentation presentation();
    ITradingAPI tradingAPI();
}
