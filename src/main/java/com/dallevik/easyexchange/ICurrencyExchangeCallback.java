package com.dallevik.easyexchange;

/**
 * Told when an exchange completes.
 */
public interface ICurrencyExchangeCallback {
}
