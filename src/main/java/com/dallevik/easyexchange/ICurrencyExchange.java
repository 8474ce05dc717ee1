package com.dallevik.easyexchange;

/**
 * The result of an exchange: the amount in the destination currency.
 */
public interface ICurrencyExchange {
	double getToAmount();
}
