// Stand-in for the andbase framework's AbSqliteStorageListener: result callbacks of AbSqliteStorage (main thread).
package com.ab.db.storage;

import java.util.List;

public class AbSqliteStorageListener {

	public interface AbDataInsertListListener {
		void onSuccess(long[] rowIds);

		void onFailure(int errorCode, String errorMessage);
	}

	public interface AbDataSelectListener {
		void onSuccess(List<?> list);

		void onFailure(int errorCode, String errorMessage);
	}

	public interface AbDataDeleteListener {
		void onSuccess(int rows);

		void onFailure(int errorCode, String errorMessage);
	}
}
