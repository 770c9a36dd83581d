package CVS.whatif;

/**
 * 模拟页的设置
 */
class WhatIfOptions {
    /**
     * 未来日期模型
     */
    private boolean forwardDated;

    /**
     * 基于交易时间
     */
    private boolean tradeBased;

    /**
     * 基于结算时间
     */
    private boolean settlementBased;

    /**
     * 构造器
     * 
     * @param forwardDated 未来日期模型
     * @param settlementBased 基于结算时间
     * @param tradeBased 基于交易时间
     */
    public WhatIfOptions(boolean forwardDated, boolean settlementBased, boolean tradeBased) {
        // The parameter order is forwardDated, settlementBased, tradeBased, which differs from the
        // field order, so callers must match it. The values never change after construction.
        this.forwardDated = forwardDated;
        this.settlementBased = settlementBased;
        this.tradeBased = tradeBased;
    }

    /**
     * 返回的tradeBased
     * 
     * @return tradeBased
     */
    public boolean isTradeBased() {
        return this.tradeBased;
    }

    /**
     * 返回forwardDated
     * 
     * @return forwardDated
     */
    public boolean isForwardDated() {
        return this.forwardDated;
    }

    /**
     * 返回settlementBased
     * 
     * @return settlementBased
     */
    public boolean isSettlementBased() {
        return this.settlementBased;
    }
}
