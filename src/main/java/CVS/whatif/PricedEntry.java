/*
 * Extends the pricing entry with option-only values: what-if price, underlying price, ROI, days to
 * expiry and model, with both prices starting as NaN.
 */
package CVS.whatif;

import CVS.G.greeks.PricingModel;

import java.util.Objects;

/**
 * 期权定价表项
 */
class PricedEntry extends Entry {
    /**
     * 构造器
     * 
     */
    PricedEntry(WhatIfPricing owner) {
        // Entry's constructor requires a non-null owner and sets price to NaN.
        super(owner);       
        Objects.requireNonNull(owner);
    }
    
    /**
     * 返回的what-if价格
     */
    public double whatIfPrice = Double.NaN;
    
    /**
     * 标的价格
     */
    public double underlyingPrice = Double.NaN;
    
    /**
     * ROI
     */
    public double roi = 0.0;
    
    /**
     * 和到期日的天数
     */
    public double dte = 0.0;
    
    /**
     * 进行计算时使用的模型
     */
    public PricingModel model = null;
}
