package com.pelvorix.vbox.main.util;

public class BackgroundExecutor{
	
	static ThreadPool executor = new ThreadPool(20, 3);
	
	public static void execute(Runnable task){
		RunnableTask runnableTask = new RunnableTask(task);
		executor.submit(runnableTask);
	}
	
	
	public static class RunnableTask extends ThreadPool.Task{

		Runnable task;
		
		RunnableTask(Runnable task){
			this.task = task;
		}
		
		@Override
		public void runTask(ThreadPool.TaskContext context) {
			try {
				task.run();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
}
