package CVS.contract;

import java.util.Objects;

/**
 * Exposes the field's enabled categories as a ChartMode. Answers are read live on each call and
 * ignore feature availability.
 */
class ProductTypeFilter implements ChartMode {

   final ContractTextField2 textField;

   ProductTypeFilter(ContractTextField2 tf) {
      Objects.requireNonNull(tf);
      textField = tf;
   }

   @Override
   public boolean isFuturesOrOptions() {
      return textField.isCategoryEnabled(ProductCategory.FUTURES) || textField.isCategoryEnabled(ProductCategory.OPTIONS);
   }

   @Override
   public boolean isStocks() {
      return textField.isCategoryEnabled(ProductCategory.STOCKS);
   }

   @Override
   public boolean isFx() {
      return textField.isCategoryEnabled(ProductCategory.FX);
   }

   @Override
   public boolean isCfd() {
      return textField.isCategoryEnabled(ProductCategory.CFD);
   }

   @Override
   public boolean isParYields() {
      return textField.isCategoryEnabled(ProductCategory.PAR_YIELDS);
   }

   @Override
   public boolean isEquity() {
      return textField.isCategoryEnabled(ProductCategory.EQT_OUTRIGHTS) || textField.isCategoryEnabled(ProductCategory.EQT_DERIVATIVES);
   }

}
