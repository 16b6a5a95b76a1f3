// Stand-in for the andbase framework's AbSqliteStorage: runs dao inserts/queries/deletes one at a time on a worker
// thread and reports each result on the main thread.
package com.ab.db.storage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ab.db.orm.dao.AbDBDaoImpl;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AbSqliteStorage {
	private static final int ERROR_CODE = -1;
	private static AbSqliteStorage instance;
	private ExecutorService executor;

	private AbSqliteStorage() {
	}

	public static synchronized AbSqliteStorage getInstance(Context context) {
		if (instance == null) instance = new AbSqliteStorage();
		return instance;
	}

	private interface Job {
		void run() throws Exception;
	}

	private interface Failure {
		void onFailure(int code, String msg);
	}

	private synchronized void submit(final Job job, final Failure failure) {
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor(r -> {
				Thread t = new Thread(r, "AbSqliteStorage");
				t.setDaemon(true);
				return t;
			});
		}
		executor.execute(() -> {
			try {
				job.run();
			} catch (final Throwable e) {
				if (failure != null) post(() -> failure.onFailure(ERROR_CODE, String.valueOf(e.getMessage())));
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	@SuppressWarnings("unchecked")
	public <T> void insertData(final List<T> list, final AbDBDaoImpl<?> dao, final AbSqliteStorageListener.AbDataInsertListListener listener) {
		submit(() -> {
			final long[] ids = ((AbDBDaoImpl<Object>) dao).insertList((List<Object>) list);
			if (listener != null) post(() -> listener.onSuccess(ids));
		}, listener == null ? null : listener::onFailure);
	}

	public void findData(final AbStorageQuery query, final AbDBDaoImpl<?> dao, final AbSqliteStorageListener.AbDataSelectListener listener) {
		submit(() -> {
			final List<?> rows = query == null ? dao.queryList(null, null) : dao.queryList(query.where, query.whereArgs);
			if (listener != null) post(() -> listener.onSuccess(rows));
		}, listener == null ? null : listener::onFailure);
	}

	public void deleteData(final AbStorageQuery query, final AbDBDaoImpl<?> dao, final AbSqliteStorageListener.AbDataDeleteListener listener) {
		submit(() -> {
			final int rows = query == null ? dao.delete(null, null) : dao.delete(query.where, query.whereArgs);
			if (listener != null) post(() -> listener.onSuccess(rows));
		}, listener == null ? null : listener::onFailure);
	}

	/** Lets queued work finish, then stops the worker; later calls start a new one. */
	public synchronized void release() {
		if (executor != null) {
			executor.shutdown();
			executor = null;
		}
	}
}
