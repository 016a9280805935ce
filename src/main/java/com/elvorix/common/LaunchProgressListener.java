/*
 * Drives the launch screen from download progress: the progress bar, percent text, rotating tips
 * and speed text. Step events go to JamLaunchActivity.dispatchLaunchEvent. Each view is optional
 * and is skipped when null.
 */
package com.elvorix.common;

final class LaunchProgressListener implements ProgressListener {

	private JamLaunchActivity activity;
	LaunchProgressListener(JamLaunchActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onProgress(float percent) {
		if (activity.progressBar != null){
			// The percent value is a 0..1 fraction, so 0.425 sets the bar to 42.
			activity.progressBar.setProgress((int)(100 * (double)percent));				
		}
		if (activity.percentTipView != null){
			// The percentage is inserted as a string such as "42%" into percentTemplate.
			activity.percentTipView.setText(String.format(activity.percentTemplate,
					(int)(percent * 100.0F) + "%"));
		}
		
		// rotate the tip text at most every five seconds
		if ((System.currentTimeMillis() - activity.lastTipTime) > 5000){
			// The timer restarts even when there are no tips to show.
			activity.lastTipTime = System.currentTimeMillis();
			if(activity.littleTipView != null && activity.gameTips != null && activity.gameTips.length > 0)
				activity.littleTipView.setText(activity.gameTips[(int)(Math.random() * activity.gameTips.length)]);
		}
	}
	
	@Override
	public void onStep(int event, Object... params) {
		JamLaunchActivity.dispatchLaunchEvent(activity, event, params);
	}
	
	@Override
	public void onSpeed(long bps) {
		if(activity.speedView != null){
			// Bytes per second are converted to KB. Above 1024 KB the value is shown in MB:
			// 3145728 bps gives "3.00 MB/s", and 512000 bps gives "500 KB/s".
			float speed = ((float)bps / 1024);
			String str = null;
			if(speed > 1024){
				speed /= 1024;
				
				str = String.format("%.2f MB/s", speed);
			}else{
				str = (int)speed + " KB/s";
			}
			activity.speedView.setText(String.format(activity.speedTemplate, str));
		}
	}
}
