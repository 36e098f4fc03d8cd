/*
 * Posts a currency command to the currency host provider instead of the ad provider. It can run as
 * an async task or synchronously on the caller's thread.
 */
package com.rentavik.lib.network.request;

import com.rentavik.lib.currency.secured.SecuredServiceRequest;
import com.rentavik.lib.service.HostsProviderManager;
import com.rentavik.lib.util.Constants;

/**
 * Sends a currency command to the currency servers.
 */
public class CurrencyRequestTask<T> extends RentavikRequestTask<T> {

    public CurrencyRequestTask(SecuredServiceRequest request, Class<T> targetClass) {
        super(request, Constants.CURRENCY_COMMAND_URI, targetClass, "Currency request");
        // Set here so that makeRequest does not fall back to the ad provider.
        setHostProvider(HostsProviderManager.getCurrencyProvider());
    }

    /**
     * Sends the command on the calling thread.
     *
     * @return the server's answer, or null when no server answered
     */
    public T executeInThisThread() {
        // Skips onPreExecute, doInBackground and onPostExecute, so the task is never registered
        // for abort by view id and no callback fires.
        String response = makeRequest();
        return response != null ? convertServerResponse(response) : null;
    }
}
