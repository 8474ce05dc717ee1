package com.dallevik.easyexchange;

import com.dallevik.easyexchange.a.ExchangeTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Easy Exchange Manager. Provides interface for all exchange rate operations
 * 
 */
public class EasyExchangeManager {

	/**
	 * One instance is created eagerly when the class loads, so every caller shares the same
	 * executor and cached exchange.
	 */
	private static final EasyExchangeManager instance = new EasyExchangeManager();

	private Executor executor;
	
	private ICurrencyExchange lastKnownExchange;

	private EasyExchangeManager() {
		// A single worker thread runs exchange tasks one at a time, in the order they were
		// submitted.
		executor = Executors.newSingleThreadExecutor();
	}

	/**
	 * Access to the Manager instance
	 * @return manager
	 */
	public static final EasyExchangeManager getInstance() {
		return instance;
	}
	
	/**
	 * Clears the locally cached last known exchange
	 */
	public synchronized void clear(){
		this.lastKnownExchange = null;
	}
	
	/**
	 * @return the locally cached last known exchange, or null if none is set
	 */
	public synchronized ICurrencyExchange getLastKnownExchange(){
		return this.lastKnownExchange;
	}

	/**
	 * Performs a currency exchange
	 * @param src the source currency 
	 * @param dst the destination currency
	 * @param amount the amount to convert
	 * @param callback upon exchange operation completion
	 */
	public void performExchange(EasyCurrency src, EasyCurrency dst, double amount, ICurrencyExchangeCallback callback ){
		// Returns at once; the exchange runs on the worker thread, not on the caller's thread.
		executor.execute( new ExchangeTask(src, dst, amount, callback) );
	}
	
	/**
	 * Updates local cache with the specified exchange instance
	 * @param exchange
	 */
	public synchronized void setLastKnownExchange(ICurrencyExchange exchange) {
		this.lastKnownExchange = exchange;
	}

	
}
