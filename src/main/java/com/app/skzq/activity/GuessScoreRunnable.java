package com.app.skzq.activity;

/**
 * Loops until its thread is interrupted, which shutdownNow in the activity's onDestroy does. While
 * spinning is true it posts a tick (message 6) every sleepTime ms, otherwise it checks again every 500 ms.
 */
class GuessScoreRunnable implements Runnable{

	private final GuessScoreActivity activity;

	GuessScoreRunnable(GuessScoreActivity activity){
		this.activity=activity;
	}

	@Override
	public void run() {
		while (true) {
			if(activity.spinning){
				try {
					activity.handler.sendEmptyMessage(6);
					Thread.sleep(activity.sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;//线程池关闭时结束
				} 
			}else{
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;//线程池关闭时结束
				}
			}
		}
	}

}
