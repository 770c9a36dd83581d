/*
 * Adapts the text field's category mask to AssetClassFilter; some answers combine two categories,
 * so enabling either one allows the group.
 */
package CVS.contract;

import java.util.Objects;

/**
 * Exposes the field's enabled categories as an AssetClassFilter. Answers are read live on each call and
 * ignore feature availability.
 */
class ProductTypeFilter implements AssetClassFilter {

   final ContractTextField2 textField;

   ProductTypeFilter(ContractTextField2 tf) {
      // A null field throws NullPointerException here rather than on a later query.
      Objects.requireNonNull(tf);
      textField = tf;
   }

   @Override
   public boolean allowsFutures() {
      // Futures are allowed when either FUTURES or OPTIONS is enabled.
      return textField.isCategoryEnabled(ProductCategory.FUTURES) || textField.isCategoryEnabled(ProductCategory.OPTIONS);
   }

   @Override
   public boolean allowsStocks() {
      return textField.isCategoryEnabled(ProductCategory.STOCKS);
   }

   @Override
   public boolean allowsFx() {
      return textField.isCategoryEnabled(ProductCategory.FX);
   }

   @Override
   public boolean allowsCfd() {
      return textField.isCategoryEnabled(ProductCategory.CFD);
   }

   @Override
   public boolean allowsParYields() {
      return textField.isCategoryEnabled(ProductCategory.PAR_YIELDS);
   }

   @Override
   public boolean allowsOutright() {
      // Outrights are allowed when either equity outrights or equity derivatives are enabled.
      return textField.isCategoryEnabled(ProductCategory.EQT_OUTRIGHTS) || textField.isCategoryEnabled(ProductCategory.EQT_DERIVATIVES);
   }

}
