package com.dallevik.easyexchange.a;

import com.dallevik.easyexchange.EasyCurrency;
import com.dallevik.easyexchange.EasyExchangeManager;
import com.dallevik.easyexchange.ICurrencyExchange;
import com.dallevik.easyexchange.ICurrencyExchangeCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One exchange, run on the manager's worker thread: asks the rate server how much one unit of the
 * source currency is worth in the destination currency, and keeps the converted amount as the
 * manager's last known exchange. On any failure the last known exchange is left as it was.
 */
public class ExchangeTask implements Runnable {

	/**
	 * The rate server: answers GET RATES_URL?from=USD&to=GBP with the rate as plain text. Set
	 * with the system property "easyexchange.rates.url"; by default this machine.
	 */
	public static final String RATES_URL = System.getProperty("easyexchange.rates.url",
			"http://127.0.0.1:8765/rate");

	private final EasyCurrency src;
	private final EasyCurrency dst;
	private final double amount;

	/**
	 * ICurrencyExchangeCallback declares nothing to call, so the callback is not told.
	 */
	public ExchangeTask(EasyCurrency src, EasyCurrency dst, double amount, ICurrencyExchangeCallback callback) {
		this.src = src;
		this.dst = dst;
		this.amount = amount;
	}

	@Override
	public void run() {
		try {
			final double toAmount = amount * fetchRate();
			EasyExchangeManager.getInstance().setLastKnownExchange(new ICurrencyExchange() {
				@Override
				public double getToAmount() {
					return toAmount;
				}
			});
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
		}
	}

	private double fetchRate() throws IOException {
		URL url = new URL(RATES_URL + "?from=" + src.getKey() + "&to=" + dst.getKey());
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
			return Double.parseDouble(in.readLine().trim());
		} finally {
			conn.disconnect();
		}
	}
}
