package com.rentavik.lib.currency;

import java.io.Serializable;
import java.util.UUID;

/**
 * This class is used to wrap client implemented {@link ITransactional} class by
 * adding {@link Transaction#mTransactionId} field.  
 */
final class Transaction implements Serializable {

	/**
	 * Version of the serialized form of the class. All the serializable classes
	 * implements {@link Serializable} interface which has this statically defined
	 * number.
	 */
	private static final long serialVersionUID = 7727749278628068263L;
    /**
     * End user's container for his/her developed transaction class, wrapped
     * inside this class.
     */
    private final ITransactional mTransaction;
    /**
     * Unique transaction identifier comprised of 8 random symbols and used to 
     * identify a file that stores this transaction.
     */
    private final String mTransactionId;
	
    /**
     * A single parameter constructor which is getting developer made transaction
     * instance and defines {@link Transaction#mTransaction} and {@link Transaction#mTransactionId}
     * from {@link UUID}.
     */
    Transaction(ITransactional transaction) {
    	mTransaction = transaction;
    	// This keeps the first 8 characters of the UUID string. For example, "3f2a9c1e-..."
    	// becomes "3f2a9c1e", which is then used as the file name.
    	mTransactionId = UUID.randomUUID().toString().substring(0, 8);
    	// The id is written back into the wrapped object so that endTransaction, which gets only
    	// the ITransactional, can find the matching file.
    	mTransaction.setTransactioId(mTransactionId);
    }

    /**
     * Returns {@link Transaction#mTransaction} field. 
     * @return {@link ITransactional} object which defines transaction object
     * for client developed class. 
     */
    ITransactional getTransaction() {
		return mTransaction;
	}
	
    /**
     * Returns {@link Transaction#mTransactionId} field. 
     * @return unique transaction identifier which is associated with 
     * {@link Transaction#mTransaction} object. 
     */
    String getTransactionId() {
		return mTransactionId;
	}

	@Override
	public String toString() {
		return "Transaction [mTransaction=" + mTransaction
				+ ", mTransactionId=" + mTransactionId + "]";
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash and equality depend only on the id, not on the wrapped transaction.
		result = prime * result
				+ ((mTransactionId == null) ? 0 : mTransactionId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Transaction other = (Transaction) obj;
		if (mTransactionId == null) {
			if (other.mTransactionId != null)
				return false;
		} else if (!mTransactionId.equals(other.mTransactionId))
			return false;
		return true;
	}

}
