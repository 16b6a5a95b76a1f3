// Stand-in for the EaseMob SDK's EMValueCallBack: result of an asynchronous chat call that returns a value.
package com.easemob;

public interface EMValueCallBack<T> {
	void onSuccess(T value);

	void onError(int code, String message);
}
