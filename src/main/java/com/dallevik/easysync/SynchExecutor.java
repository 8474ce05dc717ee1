package com.dallevik.easysync;

import android.os.Looper;

import com.dallevik.easysync.b.a;
import com.dallevik.easysync.c.b;
import com.dallevik.easysync.tasks.ISynchroTask;

/**
 * 
 * Default implementation of an Executor component
 *
 */
public class SynchExecutor implements ISynchExecutor {
	
	private b executor;
	
	/**
	 * Default constructor
	 * 
	 */
	public SynchExecutor(){
		executor = a.b().a();
	}
	
	/**
	 * Constructor that takes a specified task as argument
	 * @param task
	 */
	public SynchExecutor(ISynchroTask task){
		executor = a.b().a();
		executor.a(this, task);
	}

	/**
	 * @inheritdoc
	 */
	@Override
	public void cancel() {
		executor.c(this);
	}

	/**
	 * @inheritdoc
	 */
	@Override
	public void complete() {
		executor.b(this);
	}

	/**
	 * @inheritdoc
	 */
	@Override
	public void execute() {
		// This overload throws on the main thread, so it must be called from a background thread.
		// execute(task) makes no such check.
		if ( Looper.myLooper() == Looper.getMainLooper() )
			throw new RuntimeException("Call not allowed on the UI thread");
		executor.a(this);
	}

	/**
	 * @inheritdoc
	 */
	@Override
	public void execute(ISynchroTask task){
		// The task is registered before the run is started.
		executor.a(this, task);
		executor.a(this);
	}

}
