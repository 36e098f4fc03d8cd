package com.rentavik.lib.currency;

import java.util.List;

/**
 * A class that implements this interface works as a transaction manager.  
 */
interface ITransactionManager {
	
	/**
	 * After client request, a started transaction will be stored into 
	 * {@link SerializationTransactionManager#CACHE_DIR}, by serializing a 
	 * {@link Transaction} object.
	 * @param transaction transaction that wraps 
	 * {@link ITransactional#getTransactioId()} and which identifies particular
	 * transaction into serialized class.
	 */
	void startTransaction(ITransactional transaction);
	
	/**
	 * After client request, a successful finished transaction will be deleted 
	 * from {@link SerializationTransactionManager#CACHE_DIR}, depending on 
	 * {@link ITransactional#getTransactioId()} value.
	 * @param transaction transaction which contains "transaction id" as "file
	 * name" stored in cash directory. 
	 */
	void endTransaction(ITransactional transaction);

	/**
	 * Returns the transactions that were started but not yet ended, e.g. ones
	 * that failed to be sent to server in a previous request.
	 * @return list of pending transactions.
	 */
	List<ITransactional> getPendingTransactions();
}
