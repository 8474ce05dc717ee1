package com.dallevik.easyexchange;

/**
 * The currencies an exchange can be made between, each known by its ISO 4217 key.
 */
public enum EasyCurrency {
	USD("USD"), GBP("GBP"), CAD("CAD");

	private final String key;

	EasyCurrency(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	/**
	 * @return the currency with that key, or null if there is none
	 */
	public static EasyCurrency findByKey(String key) {
		for (EasyCurrency currency : values()) {
			if (currency.key.equals(key)) {
				return currency;
			}
		}
		return null;
	}
}
