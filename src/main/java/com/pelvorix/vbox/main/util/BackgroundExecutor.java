/*
 * Runs any Runnable on a shared static TaskExecutor. Each task is wrapped in a Task whose execute
 * calls run and prints any Exception it throws instead of passing it on.
 */
package com.pelvorix.vbox.main.util;

import com.bellevo.ui.thread.TaskExecutor;

public class BackgroundExecutor{
	
	static TaskExecutor executor = new TaskExecutor(20, 3);
	
	public static void execute(Runnable task){
		executor.submit(new RunnableTask(task));
	}
	
	
	public static class RunnableTask extends TaskExecutor.Task{

		Runnable task;
		
		RunnableTask(Runnable task){
			this.task = task;
		}
		
		@Override
		public void execute(TaskExecutor.TaskContext context) {
			try {
				task.run();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
}
