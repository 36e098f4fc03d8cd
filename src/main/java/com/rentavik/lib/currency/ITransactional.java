package com.rentavik.lib.currency;

import java.io.Serializable;

/**
 * This interface represents a transaction which can be serialized to storage.
 * To start and end a transaction using this interface please see 
 * {@link CurrencyManager}. 
 */
public interface ITransactional extends Serializable {
	
	/**
	 * This method is invoked to get a transaction identification number.
	 * Your concrete class should implement this method by simply returning 
	 * a field which is meant to hold a transaction id. The transaction id
	 * should be a unique identifier among the transactions.
	 * @return the transaction id.
	 */
	String getTransactioId();
	
	/**
	 * This method is invoked to set a transaction identification number.
	 * Your concrete class should implement this method by simply storing 
	 * the value of the parameter to a class field for it to be returned 
	 * by {@link ITransactional#getTransactioId()}.
	 * @param transactionId the transaction id.
	 */
	void setTransactioId(String transactionId);

}
