package com.zxing;

import android.os.AsyncTask;

/**
 * 异步任务接口，用于执行异步任务
 * 
 * @see AsyncTask
 */
public interface AsyncTaskExecInterface {

	<T> void execute(AsyncTask<T, ?, ?> aTask, T... params);

}
