package CVS.rfq2;

/**
 * The option and strategy market-maker popups, closed by their action panel like the others.
 */
interface RfqPanelView extends ClosableView {
}
