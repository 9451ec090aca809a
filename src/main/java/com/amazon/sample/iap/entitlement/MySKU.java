/*
 * Maps the single purchasable SKU string to an enum constant and keeps a static set of all known
 * SKU strings.
 */
package com.amazon.sample.iap.entitlement;

import java.util.HashSet;
import java.util.Set;

public enum MySKU {
	LIVEPRO("MDC20140002");
	
	private static Set<String> SKUS = new HashSet<String>();
	
	static {
		SKUS.add(LIVEPRO.getSku());
	}
	
	private String sku;

	MySKU(final String sku) {
		this.sku = sku;
	}

	public static MySKU valueForSKU(final String sku) {
		if(LIVEPRO.getSku().equals(sku))
			return LIVEPRO;

		// Any other string, or null, yields null.
		return null;
	}

	public String getSku() {
		return this.sku;
	}
	
	public static Set<String> getAll() {
		return SKUS;
	}
}
