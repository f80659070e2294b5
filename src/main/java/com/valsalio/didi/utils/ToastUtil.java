/*
 * Shows short toasts in two ways. showToast reuses one statically held Toast built from the app
 * context. show and shortCenterToast go through toastOnUIThread, which runs on the main thread and
 * reuses a centered Toast held by a WeakReference. cancel stops the weakly held toast and drops
 * the static one.
 */
package com.valsalio.didi.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.valsalio.didi.app.MainApp;

import java.lang.ref.WeakReference;

public class ToastUtil {

	/**
	 * This is a strong reference, so once created this toast is reused by every later showToast
	 * call with new text.
	 */
	private static Toast toast;

	/**
	 * This path does not switch to the main thread, unlike show.
	 */
	public static void showToast(String toastContent) {
		if (toast == null) {
			toast = Toast.makeText(MainApp.getContext(), toastContent, Toast.LENGTH_SHORT);
		} else {
			toast.setText(toastContent);
		}
		toast.show();
	}

	/**
	 * When the toast has been collected, the next call builds a new one.
	 */
	private static WeakReference<Toast> toastWeakReference = null;

	public static void show(final Context context, final CharSequence text) {
		if (context == null)
			return;

		toastOnUIThread(context, text, Toast.LENGTH_SHORT);
	}

	/**
	 * This behaves exactly like show: short duration, centered by toast().
	 */
	public static void shortCenterToast(final Context context, final CharSequence text) {
		if (context == null)
			return;

		toastOnUIThread(context, text, Toast.LENGTH_SHORT);
	}

	/**
	 * The looper comparison tells whether the caller is already on the main thread. Otherwise the
	 * work is posted to a Handler on the main looper.
	 */
	private static void toastOnUIThread(final Context context, final CharSequence character, final int duration) {
		if (context == null)
			return;

		// In UI thread, show right away
		if (Looper.myLooper() == Looper.getMainLooper()) {
			toast(context, character, duration);
		} else {
			// Not in UI thread, post to handler
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					toast(context, character, duration);
				}
			});
		}
	}

	private static void toast(Context context, CharSequence text, int duration) {
		if (context == null)
			return;

		Toast current = toastWeakReference == null ? null : toastWeakReference.get();
		if (current == null) {
			// Building with the application context keeps the reused toast from holding the
			// caller's activity.
			current = Toast.makeText(context.getApplicationContext(), text, duration);
			toastWeakReference = new WeakReference<Toast>(current);
		}
		// Gravity and text are set on every call because a reused toast may still hold earlier
		// text.
		current.setGravity(Gravity.CENTER, 0, 0);
		current.setText(text);
		current.show();
	}

	/**
	 * Only the weakly held toast is cancelled. Clearing the static one makes the next showToast
	 * build a new instance.
	 */
	public static void cancel() {
		Toast current = toastWeakReference == null ? null : toastWeakReference.get();
		if (current != null)
			current.cancel();

		if (toast != null) {
			toast = null;
		}
	}
}
