/*
 * Supplies the dropdown of asset-class prefixes for a contract text field. findItems ignores its
 * query and builds a fixed sequence of SymbolOption pairs for each asset class that the
 * AssetClassFilter allows: a "show" code such as S. and a "search" template such as S.?text. A
 * null filter allows every class. Outright product types come from ExchangeDirectory and are
 * listed only when they have derivatives. The popup accepts only an empty or null word, so the
 * list is offered before anything is typed, and getSelectedText returns the code of the chosen
 * option.
 */
package CVS.contract;

import javax.swing.ListCellRenderer;
import javax.swing.text.JTextComponent;

import CVS.ComponentsV2.ActionValueList;
import CVS.ComponentsV2.Alignment2;
import CVS.derivatives2.ProductKind;
import CVS.derivatives2.ProductType;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;
import CVS.collections.ObjectList;

class AssetClassSuggestions extends ItemsPopup
{
    /**
     * Decides which asset classes findItems lists; null lists them all.
     */
    private AssetClassFilter filter;
    
    
    public AssetClassSuggestions (String name, ProductCategory category, JTextComponent owner, PopupSelectionMode selectionProvider, Alignment2 bounds, AssetClassFilter assetFilter)
        {
        super(name, category, owner, selectionProvider, bounds);
        
        this.filter = assetFilter;
        }



    @Override
    protected ListCellRenderer createCellRenderer (ActionValueList actionValues)
        {
        return new ExchangeItemRenderer(this);
        }



    @Override
    protected ObjectComparator createComparator ()
        {
        return null;
        }



        /**
         * Accepts only an empty or missing word.
         */
    @Override
    public boolean isAccepted (String word)
        {
        return (word == null) || word.isEmpty();
        }



    @Override
    public boolean canSelect (String word)
        {
        // Any word may be selected, even though isAccepted lets only an empty or null word
        // through.
        return true;
        }



    @Override
    protected ObjectList findItems (String query)
        {
        // The query is not consulted, so the same options come back for any text.
        ObjectList items = new ObjectList(5);
        try {
                //
                // Stocks
            if ((filter == null) || filter.allowsStocks()) {
                items.add(new SymbolOption(this, "S.", "S.", "show the available stocks"));
                items.add(new SymbolOption(this, "S.?", "S.?text", "search \"text\" in the stocks"));
            }
                //
                // Futures
            if ((filter == null) || filter.allowsFutures()) {
                items.add(new SymbolOption(this, "F.?", "F.?text", "search \"text\" in the futures"));
            }
                //
                // Foreign exchange
            if ((filter == null) || filter.allowsFx()) {
                items.add(new SymbolOption(this, "FX.", "FX.", "show the available FX"));
                items.add(new SymbolOption(this, "FX.?", "FX.?text", "search \"text\" in the FX instruments"));
            }
                //
                // Contracts for differences
            if ((filter == null) || filter.allowsCfd()) {
                items.add(new SymbolOption(this, "CFD.", "CFD.", "show the available CFD"));
                items.add(new SymbolOption(this, "CFD.?", "CFD.?text", "search \"text\" in the CFD instruments"));
            }
                //
                // Outright product types that have derivatives
            if ((filter == null) || filter.allowsOutright()) {
                ExchangeDirectory exchDir = ExchangeDirectory.getInstance();
                ObjectList types = exchDir.getProductTypes();
                for (ProductType type : (Iterable<ProductType>) types) {
                    ProductKind kind = type.getKind();
                    // Only OUTRIGHT types with derivatives get a pair; a type with code ABC named
                    // Bonds would give "ABC." ("show the available Bonds") and "ABC.?text".
                    if ((kind == ProductKind.OUTRIGHT) && exchDir.hasDerivatives(type)) {
                        String code = type.getCode();
                        String name = type.getName();
                        items.add(new SymbolOption(this, code + ".", code + ".", "show the available " + name));
                        items.add(new SymbolOption(this, code + ".?", code + ".?text", "search \"text\" in the " + name + " instruments"));
                    } // outright
                } // types
                // Runs only when the loop finishes; an exception inside the loop jumps to the
                // catch below without this release.
                types.release();
            }
                //
                // Par yields
            if ((filter == null) || filter.allowsParYields()) {
                items.add(new SymbolOption(this, "%", "%", "show the available par yields"));
                items.add(new SymbolOption(this, "%?", "%?text", "search \"text\" in the par yields instruments"));
            }
        } catch (Throwable exc) {
            // The failure is reported and the options added before it are still returned, so the
            // list can be partial.
            ErrorReporter.report(exc, getClass(), "Contracts - items for the asset classes dropdown");
        }
        return items;
        }



    public String getSelectedText ()
        {
        // Casts the selection to SymbolOption; with no selection the getCode call throws a
        // NullPointerException.
        return (((SymbolOption) getSelectedItem()).getCode());
        }
}
