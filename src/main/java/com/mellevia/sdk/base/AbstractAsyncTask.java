/*
 * Runs a task in three steps: onPreExecute on the calling thread, doInBackground on an ExeOperator
 * thread, then onPostExecute with that result posted through UIHandler.
 */
package com.mellevia.sdk.base;

/**
 * 异步任务抽象类
 */
public abstract class AbstractAsyncTask<Result> {

	public void execute(){
		onPreExecute();
		ExeOperator.runOnThread(new Runnable() {
			
			@Override
			public void run() {
				// Declared final so that the posted runnable can capture it.
				final Result result = doInBackground();
				UIHandler.post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
					}
				});
			}
		});
	}
	
	/**
	 * 任务开始前的准备动作，运行在主线程中
	 */
	public abstract void onPreExecute();
	
	/** 
	 * 异步执行的动作
	 */
	public abstract Result doInBackground();

	/**
	 * 异步执行完成后的回调操作，运行在主线程中
	 */
	public abstract void onPostExecute(final Result result);
}
