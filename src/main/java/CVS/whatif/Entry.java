/*
 * Holds a contract key and its price, which stays NaN until assigned.
 */
package CVS.whatif;

import CVS.contract.Contract;

import java.util.Objects;

/**
 * 期权定价表项
 */
class Entry {
	/** 合约关键字 */
	public Contract key;
	/**  期权价格 */
	public double price;
	
	/**
	 * 构造器
	 * 
	 */
	Entry(WhatIfPricing owner) {
        Objects.requireNonNull(owner);
        
		// NaN marks an entry not yet priced.
		price = Double.NaN;
	}
}
