/*
 * Shows a modal, non-cancelable alert dialog on the platform's top recorded activity and blocks
 * the calling thread until a button is pressed, then returns that button's value. Each button
 * listener writes its value into a one-slot array and signals a condition made from the shared
 * static lock, and the caller waits on that condition until the slot is filled. When the caller is
 * not on the UI thread, building and showing the dialog is posted to the UI thread.
 */
package fox.core.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import fox.core.Platform;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Android 弹出对话框 
 */
public class AlertDialog {
	/**
	 * Shared by every call, but each call makes its own Condition from it, so a click wakes only
	 * the call that built that dialog.
	 */
	private static Lock lock = new ReentrantLock();
	
	/**
	 * 弹出对话框
	 * @param title			标题
	 * @param details		详细消息
	 * @param names			按钮名称
	 * @param values		按钮值
	 * @return				返回给脚本
	 */
	public static int show(String title, String details, String names[], int values[]){
		final Platform platform = Platform.getInstance();
		final Activity activity = platform.getTopRecordActivity();
		final Condition condition = lock.newCondition();
		// Null means no button has been pressed yet; an array lets the anonymous listeners write
		// the chosen value.
		final Integer result[] = new Integer[1];
		final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity).setIcon(android.R.drawable.btn_star)
                                            .setTitle(title)
                                            .setMessage(details); 
		// Button i returns values[i], where index 0 is positive, 1 is neutral and 2 is negative,
		// so values needs an entry for each button used; names beyond the third get no button.
		for(int i = 0; i < names.length; i++){
			if(i == 0)
				builder.setPositiveButton(names[i], new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result[0] = values[0];
						lock.lock();
                        try {
                        	condition.signalAll();
                        }finally{
                            lock.unlock();
                        }
					}
				});
			else if(i == 1)
				builder.setNeutralButton(names[i], new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result[0] = values[1];
						lock.lock();
                        try {
                        	condition.signalAll();
                        }finally{
                            lock.unlock();
                        }
					}
				});
			else if(i == 2)
				builder.setNegativeButton(names[i], new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result[0] = values[2];
						lock.lock();
                        try {
                        	condition.signalAll();
                        }finally{
                            lock.unlock();
                        }
					}
				});
		}
		if(platform.isUIThread()){
			Dialog dialog = builder.create();
			// Back presses and outside touches cannot close the dialog, so only a button click can
			// fill the result and end the wait.
			dialog.setCancelable(false);
			dialog.show();
		}
		else {
			platform.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Dialog dialog = builder.create();
					dialog.setCancelable(false);
					dialog.show();
				}
			});
		}
		// The while loop keeps waiting through spurious wakeups, and awaitUninterruptibly ignores
		// thread interrupts, so the call returns only after a button sets the result.
		if(result[0] == null){
			lock.lock();
            try {
            	while(result[0] == null)
            		condition.awaitUninterruptibly();
            }catch(Exception e){
            	
            }finally{
                lock.unlock();
            }
		}
		return result[0];
	}
}
