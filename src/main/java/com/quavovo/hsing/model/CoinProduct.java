package com.quavovo.hsing.model;

/**
 * One coin product of the wallet: the id from the product list, its coin count, and the title and
 * price that the app store's product details give.
 */
public class CoinProduct {
	public String mProductId;
	public String mProductName;
	public String mProductPrice;
	public int mCount;
}
