package com.rentavik.lib.currency;

import android.content.Context;

import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * In our transaction API, this class is responsible for storing transactions in 
 * files under cache directory. 
 */
final class SerializationTransactionManager implements ITransactionManager {
	
	/**
	 * Tag appended to all the logs.
	 */
	private static final String TAG = "SerializationTransactionManager";
	
	/**
	 * The only instance of {@link LoggerExt}, supports Rentavik custom log levels as
	 * well as Android's standard ones.
	 */
	private static final LoggerExt LOG = LoggerExt.getInstance();
	/**
	 * A directory to store the transaction files in.
	 */
	private static final String CACHE_DIR = "transactions";
	/**
	 * The only field of the class which holds application context object.
	 */
	private final Context mContext;
	
	/**
	 * A single parameter constructor which defines {@link SerializationTransactionManager#mContext}.
	 */
	SerializationTransactionManager(Context context) {
		// Holding the application context instead of the given one avoids keeping an Activity
		// alive for the life of this manager.
		mContext = context.getApplicationContext();
	}
	
	/**
	 * It stores particular transaction by creating a file into 
	 * {@link SerializationTransactionManager#CACHE_DIR} directory.
	 * @param transaction An object that should be saved to local Rentavik cache 
	 * directory.
	 */
	private void saveTransaction(Transaction transaction) {
		OutputStream fileOutput = null;
		ObjectOutputStream objoos = null;
		try {
			// The file name is the transaction id. A second save with the same id overwrites the
			// first.
			fileOutput = new FileOutputStream(
					new File(getCacheDir(), transaction.getTransactionId()));
			objoos = new ObjectOutputStream(fileOutput);
			objoos.writeObject(transaction);
			LOG.logDebug(TAG, "Transaction: {0} has been successfully written to file.", Utils.toJson(transaction));
		} catch (IOException e) {
			// If writing fails, no file exists, so the transaction never shows up as pending and
			// is never resent.
			LOG.logError(TAG, "Error occured while saving response!");
		} finally {
			Utils.closeStream(objoos);
			Utils.closeStream(fileOutput);
		}
	}

	/**
	 * Reads from local storage previously stored {@link Transaction} object file
	 * to {@link Transaction} object.
	 * @param toDeserialize {@link File} object that will be deserialized to 
	 * {@link Transaction} object.
	 * @return deserialized {@link Transaction} object from specific file.
	 */
	private Transaction loadTransaction(File toDeserialize) {
		InputStream fileIn = null;
		ObjectInputStream objis = null;
		Transaction transaction = null;
		try {
			fileIn = new FileInputStream(toDeserialize);
			objis = new ObjectInputStream(fileIn);
			Object loaded = objis.readObject();
			LOG.logDebug(TAG, "Transaction: {0} has been loaded from file.", loaded);
			transaction = (Transaction)loaded;
		} catch (IOException e) {
			LOG.logWarning(TAG, "Error occured while loading transaction!");
		} catch (ClassNotFoundException e) {
			LOG.logWarning(TAG, "Could not load {0} class!", e.getMessage());
			// A file whose class cannot be resolved is deleted. A file that fails with IOException
			// is kept and returns null on every later load.
			if (toDeserialize.delete()) {
				LOG.logWarning(TAG, "Corrupted file deleted.");
			}
		} finally {
			Utils.closeStream(objis);
			Utils.closeStream(fileIn);
		}
		return transaction;
	}
	
	@Override
	public void startTransaction(ITransactional transaction) {
		Transaction trans = new Transaction(transaction);
		saveTransaction(trans);
	}
	
	@Override
	public List<ITransactional> getPendingTransactions() {
		File cacheDir = getCacheDir();
		List<ITransactional> transactions = new ArrayList<ITransactional>(10);
		File[] listFiles = cacheDir.listFiles();
		// Every file in the directory is treated as a transaction. Files that do not load are
		// skipped.
		for (File file: listFiles) {
			Transaction tr = loadTransaction(file);
			if (tr != null) {
				transactions.add(tr.getTransaction());
			}
		}
		return transactions;
	}
	
	@Override
	public void endTransaction(ITransactional transaction) {
		File cacheDir = getCacheDir();
		String fileName = transaction.getTransactioId();
		boolean closedTransaction = false;
		File[] listFiles = cacheDir.listFiles();
		for (File file: listFiles) {
			// Matching relies on the id that the Transaction constructor wrote into the wrapped
			// object.
			if (file.getName().equals(fileName)) {
				file.delete();
				LOG.logDebug(TAG, "Transaction: {0} closed.", Utils.toJson(transaction));
				closedTransaction = true;
				break;
			}
		}
		if (!closedTransaction) {
			LOG.logError(TAG, "Transaction {0} could not be closed because file does not exist in {1}!", 
					fileName, cacheDir.getAbsolutePath());
		}
	}
	
	/**
	 * Return parsed file from string to {@link File} instance.
	 * @return {@link SerializationTransactionManager#CACHE_DIR} file.
	 */
	private File getCacheDir() {
		// Context.getDir creates the directory if it does not exist.
		return mContext.getDir(CACHE_DIR, Context.MODE_PRIVATE);
	}

}
