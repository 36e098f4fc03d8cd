package com.rentavik.lib.currency;

import android.content.Context;
import android.os.Looper;

import com.rentavik.lib.currency.request.AccountBalanceChangeResponse;
import com.rentavik.lib.currency.request.AccountInfoResponse;
import com.rentavik.lib.currency.request.FindAccountRequest;
import com.rentavik.lib.currency.request.UpdateAccountBalanceRequest;
import com.rentavik.lib.currency.secured.SecuredRequestBuilder;
import com.rentavik.lib.currency.secured.SecuredServiceRequest;
import com.rentavik.lib.network.request.CurrencyRequestTask;
import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.ProjectProperties;
import com.rentavik.lib.util.Utils;

import java.util.List;

/**
 * Manages all the requests related to currency management.
 * Initiate the managment by calling {@link CurrencyManager#initManager(Context)} method.
 * After that, developer is able to ask Rentavik's server for balance or update 
 * the balance on Rentavik's server.
 */
public final class CurrencyManager {
	
	/**
	 * Signals that request was sent with invalid data, e.g. null parameter.
	 */
	public static class InvalidRequestData extends Exception {

		/**
		 * Version of the serialized form of the class. All the serializable classes
		 * implements {@link java.io.Serializable} interface which has this staticly defined
		 * number.
		 */
		private static final long serialVersionUID = 5349322915169110820L;
		/**
		 * The only field of the class in which the message is stored.
		 */
		private final String mMessage;
		
		/**
		 * A single parameter constructor which defines error message.
		 * @param message An error that has occurred.
		 */
		private InvalidRequestData(String message) {
			mMessage = message;
		}
		
		/**
		 * Overridden because the super constructor is never given the message.
		 */
		@Override
		public String getMessage() {
			return mMessage;
		}
		
	}
	
	/**
	 * Tag appended to all the logs.
	 */
	private static final String TAG = "CurrencyManager";
	/**
	 * The only instance of {@link LoggerExt}, supports Rentavik custom log levels as
	 * well as Android's standard ones.
	 */
	private static final LoggerExt LOG = LoggerExt.getInstance();
	/**
	 * A transaction manager which keeps unfinished transactions so that they
	 * are sent again with the next balance update.
	 */
	private static ITransactionManager sTransactionManager;
	
	/**
	 * Private constructor to prevent making objects from this class.
	 */
	private CurrencyManager() {
		//Disallow object creation from this class.
	}
	
	/**
	 * Initialize the {@link RequestManager}, transaction manager and hold the
	 * application context in {@link Utils}. This method is required before any
	 * other call of this class.
	 * @param context An application's context.
	 */
	public static synchronized void initManager(Context context) {
		ProjectProperties.initProperties(context);
		RequestManager.initRequestManager(context);
		// This replaces any transaction manager set earlier, including one passed to
		// setTransactionManager.
		sTransactionManager = new SerializationTransactionManager(context);
		Utils.setApplicationContext(context);
	}
	
	/**
	 * Executed on the same thread from which this method was called all the 
	 * requests. 
	 * @param accountData An {@link FindAccountRequest} that contains information
	 * which account is required to get balance for.
	 * @return balance for particular account.
	 * @throws InvalidRequestData if publisher id is null.
	 */
	private static Double getBalance(FindAccountRequest accountData) 
	throws InvalidRequestData {
		// The result stays null when offline, when the response is null, or when the status code
		// is not "0".
		Double result = null;
		if (!RequestManager.isOnline()) {
			LOG.logWarning(TAG, "No network connection.");
		} else {
			// Called before the request task runs on this thread, because the request is executed
			// on the calling thread.
			prepareLooper();
			// Validation comes after the online check. When offline, a null publisher id returns
			// null instead of throwing.
			validateFindRequest(accountData);
			SecuredServiceRequest toPost = new SecuredRequestBuilder().setData(accountData).buildFindAccountRequest();
			LOG.logDebug(TAG, "FindAccountRequest object is : {0}", accountData);
			CurrencyRequestTask<AccountInfoResponse> currencyRequestTask = new CurrencyRequestTask<AccountInfoResponse>(toPost, AccountInfoResponse.class);
			AccountInfoResponse responseBean = currencyRequestTask.executeInThisThread();
			LOG.logDebug(TAG, "AccountInfoResponse object is : {0}", responseBean);
			if (responseBean != null) {
				AccountInfoResponse.AccountBean[] accounts = responseBean.getAccounts();
				// "0" is the only status treated as success.
				if (responseBean.getStatusCode().equals("0")) {
					if (accounts != null && accounts.length != 0) {
						// Only the first returned account is read.
						result = accounts[0].getBalance();
						LOG.logDebug(TAG, "Balance for account: {0}", result);
					} else {
						// A successful response with no accounts reports a balance of 0, not null.
						result = new Double(0);
						LOG.logDebug(TAG, "No accounts were found with {0} request.", accountData);
					}
				} else {
					LOG.logDebug(TAG, "Error while updating balance: {0}", responseBean.getMessage());
				}
			}
		}
		return result;
	}
	
	/**
	 * Ask for balance currently associated with your publisher id on Rentavik's 
	 * server. This method will exit early after checking whether a network
	 * connection is present or not. In such case the method will not block the 
	 * caller thread. If a network connection is present the caller thread will 
	 * be blocked until the end of an HTTP request.
	 * @param publisherId A publisher id that identifies a publisher on Rentavik's
	 * backend. 
	 * @return balance for particular publisher. If any error occurred while 
	 * updating the balance a null will be returned. 
	 * @throws InvalidRequestData when publisher id is null.
	 */
	public static Double getBalance(String publisherId) 
	throws InvalidRequestData {
		// When not initialized, this returns null before validation, so a null publisher id does
		// not throw here.
		if (sTransactionManager == null) {
			LOG.logError(TAG, "Currency manager has not been initialized yet! " +
					"Call for CurrencyManager.initManager first.");
			return null;
		}
		FindAccountRequest request = new FindAccountRequest();
		request.setPublisher(publisherId);
		return getBalance(request);
	}
	
	/**
	 * Validates whether the request is ready to be sent to server or not.
	 * @param request An {@link FindAccountRequest} to be validated. 
	 * @throws InvalidRequestData when publisher id is null.
	 */
	private static void validateFindRequest(FindAccountRequest request) 
	throws InvalidRequestData {
		checkNotNull(request.getPublisher(), "Publisher id is null");
	}
	
	/**
	 * Update the balance for particular account on Rentavik's backend via HTTP POST.
	 * At first the transaction is started, then previous transactions will be sent
	 * to Rentavik's backend then current transaction will be sent. This method will 
	 * not end current transaction after failed sending. It will be ended after the
	 * first request to server and by this request, any previous transaction will 
	 * be sent. This method will exit early for lack of any network connection.
	 * In such case the method will not block the 
	 * caller thread. If a network connection is present the caller thread will 
	 * be blocked until the end of an HTTP request.
	 * @param updateRequest an {@link UpdateAccountBalanceRequest} that identifies 
	 * the amount and the account to be update.
	 * @return balance for particular account after update it on Rentavik's backend.
	 * If any error occurred while updating the balance a null will be returned. 
	 * @throws InvalidRequestData when publisher id is null.
	 */
	private static synchronized Double updateBalance(UpdateAccountBalanceRequest updateRequest) 
	throws InvalidRequestData {
		// Synchronized so that concurrent updates do not read and resend the same pending
		// transaction files at the same time.
		Double result = null;
		if (!RequestManager.isOnline()) {
			LOG.logWarning(TAG, "No network connection.");
		} else {
			prepareLooper();
			// Validation runs before anything is stored, so an invalid request is never saved as a
			// transaction. Pending transactions are read before the current one is started, so the
			// current request is not also sent in the batch.
			validateUpdateRequest(updateRequest);
			//get all pending transactions
			List<ITransactional> pendingTransactions = sTransactionManager.getPendingTransactions();
			//add new transaction
			sTransactionManager.startTransaction(updateRequest);
			//send all pending transactions
			batchPendingRequests(pendingTransactions);
			// Batch entries whose send failed keep their files, because only a non-null response
			// ends them. They are read again on the next update.
			pendingTransactions.clear();
			//send and end current transaction
			LOG.logDebug(TAG, "UpdateAccountBalanceRequest object is : {0}", updateRequest);
			SecuredServiceRequest toPost = new SecuredRequestBuilder().setData(updateRequest).
					buildUpdateAccountRequest();
			CurrencyRequestTask<AccountBalanceChangeResponse> currencyRequestTask = 
					new CurrencyRequestTask<AccountBalanceChangeResponse>(toPost, 
							AccountBalanceChangeResponse.class);
			AccountBalanceChangeResponse responseBean = currencyRequestTask.executeInThisThread();
			LOG.logDebug(TAG, "AccountBalanceChangeResponse object is : {0}", responseBean);
			if (responseBean != null) {
				// Any response ends the transaction, even one with a non-zero status. Only a null
				// response leaves it stored for retry.
				sTransactionManager.endTransaction(updateRequest);
				if (!responseBean.getStatusCode().equals("0")) {
					LOG.logDebug(TAG, "Error while updating balance: {0}", responseBean.getMessage());
				} else {
					AccountInfoResponse.AccountBean[] accounts = responseBean.getAccounts();
					if (accounts != null && accounts.length != 0) {
						result = accounts[0].getBalance();
					}
				}
			} else {
				// The file for this request stays in storage and is sent by batchPendingRequests
				// on the next update.
				LOG.logInfo(TAG, "Update balance request has ended unsecessfully! It will be queued to next request.");
			}
		}
		return result;
	}
	
	/**
	 * Update the balance for particular account on Rentavik's backend via HTTP POST.
	 * At first the transaction is started, then previous transactions will be sent
	 * to Rentavik's backend then current transaction will be sent. This method will 
	 * not end current transaction after failed sending. It will be ended after the
	 * first request to server and by this request, any previous transaction will 
	 * be sent. This method will exit early for lack of any network connection.
	 * In such case the method will not block the 
	 * caller thread. If a network connection is present the caller thread will 
	 * be blocked until the end of an HTTP request.
	 * @param publisherId A publisher id that identifies a publisher on Rentavik's
	 * backend. 
	 * @param amount An amount to be update in the account. 
	 * @return balance for particular account after update it on Rentavik's backend.
	 * If any error occurred while updating the balance a null will be returned. 
	 * @throws InvalidRequestData when publisher id is null.
	 */
	public static Double updateBalance(String publisherId, double amount) 
	throws InvalidRequestData {
		// When not initialized, this returns null before validation and before any transaction is
		// stored.
		if (sTransactionManager == null) {
			LOG.logError(TAG, "Currency manager has not been initialized yet! " +
					"Call for CurrencyManager.initManager first.");
			return null;
		}
		UpdateAccountBalanceRequest request = new UpdateAccountBalanceRequest();
		request.setPublisher(publisherId);
		request.setAmount(amount);
		return updateBalance(request);
	}
	
	/**
	 * Iterates through list of previous transactions and sends them to Rentavik's
	 * server.
	 * @param pendingTransactions previous transactions which are stored in local
	 * cache and waiting to be send to server.
	 */
	private static void batchPendingRequests(List<ITransactional> pendingTransactions) {
		// Sends happen one after another on the calling thread. A failed send does not stop the
		// loop.
		for (ITransactional transaction: pendingTransactions) {
			SecuredServiceRequest toPost = new SecuredRequestBuilder().setData(transaction).
					buildUpdateAccountRequest();
			CurrencyRequestTask<AccountBalanceChangeResponse> currencyRequestTask = 
					new CurrencyRequestTask<AccountBalanceChangeResponse>(toPost, 
							AccountBalanceChangeResponse.class);
			AccountBalanceChangeResponse responseBean = currencyRequestTask.executeInThisThread();
			closeTransaction(responseBean, transaction);
		}
	}
	
	/**
	 * Depending on response, finishes transaction or not.
	 * @param responseBean server's response.
	 * @param transaction specified transaction for finsh.
	 */
	private static void closeTransaction(Object responseBean, ITransactional transaction) {
		// The status code is not checked. Any non-null response closes the transaction.
		if (responseBean != null) {
			sTransactionManager.endTransaction(transaction);
		}
	}
	
	/**
	 * Prepare looper for the current thread.
	 */
	private static void prepareLooper() {
		// Looper.prepare throws if the thread already has a Looper, so it is called only when none
		// exists.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
	}
	
	/**
	 * Validates whether the request is ready to be sent to server or not.
	 * @param request An {@link UpdateAccountBalanceRequest} to be validated. 
	 * @throws InvalidRequestData when publisher id is null.
	 */
	private static void validateUpdateRequest(UpdateAccountBalanceRequest request) 
	throws InvalidRequestData {
		checkNotNull(request.getPublisher(), "Publisher id is null");
	}
	
	/**
	 * Checks the object for null value. In case where it is null
	 * throws {@link InvalidRequestData}.
	 * @param obj checked object for null value. 
	 * @param errorMessage message of the thrown exception.
	 * @throws InvalidRequestData when requested parameter is null.
	 */
	private static void checkNotNull(Object obj, String errorMessage)
	throws InvalidRequestData {
		if (obj == null) {
			throw new InvalidRequestData(errorMessage);
		}
	}
	
	/**
	 * The only getter in the class, return {@link CurrencyManager#sTransactionManager}
	 * field. 
	 * @return a transaction manager.
	 */
	public static ITransactionManager getTransactionManager() {
		return sTransactionManager;
	}
	
	/**
	 * The only setter in the class, assigns {@link CurrencyManager#sTransactionManager}
	 * field. 
	 * @param transactionManager a transaction manager.
	 */
	public static void setTransactionManager(ITransactionManager transactionManager) {
		// A non-null value here also satisfies the initialization checks without initManager. A
		// later initManager call replaces it.
		sTransactionManager = transactionManager;
	}
	
}
