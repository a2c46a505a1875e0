/*
 * Shows short centered messages with an icon, using one shared Toast that is created on the first
 * call and reused after that. Every call posts its work to a single background HandlerThread,
 * started on first use, and the work runs under one lock, so messages are handled one at a time in
 * posting order. Reuse cancels the showing toast and swaps in the new text and duration. The
 * String overload waits one second before showing; the resource-id overload does not.
 */
package com.minotec.framework.custom;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.minotec.framework.R;

public class DefaultToast
{
    /**
     * Uses Toast.LENGTH_SHORT as the duration.
     */
    public static void showMessage(final Context act, final String msg)
    {
        showMessage(act, msg, Toast.LENGTH_SHORT);
    }
    
    public static void showMessage(final Context act, final int msg)
    {
        showMessage(act, msg, Toast.LENGTH_SHORT);
    }
    
    private static Handler handler = null;
    
    private static HandlerThread toastThread = new HandlerThread("ToastThread");
    
    private static Object synObj = new Object();
    
    private static Toast toast = null;
    
    /**
     * 避免Toast需要排队等待显示
     */
    public static void showMessage(final Context act, final String msg,
        final int len)
    {
        // getLooper below blocks until the started thread has prepared its looper.
        if(!toastThread.isAlive())
        {
            toastThread.start();
        }
        // Each call makes a new Handler, but all of them are bound to the same looper, so the
        // posted runnables still run in order on the one thread.
        handler = new Handler(toastThread.getLooper());
        handler.post(new Runnable()
        {
            public void run()
            {
                synchronized(synObj)
                {
                    try
                    {
                        // The sleep holds the lock and blocks the thread, so string messages
                        // posted back to back appear about one second apart, at roughly 1, 2 and 3
                        // seconds for three calls.
                        Thread.sleep(1000);
                    }
                    catch(InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    if(toast != null)
                    {
                        // 复用已有的Toast，其视图已含图标
                        toast.cancel();
                        toast.setText(msg);
                        toast.setDuration(len);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                    }
                    else
                    {
                        // The application context is used so the static toast is tied to the
                        // application rather than to the caller's activity.
                        Context appCtx = act.getApplicationContext();
                        toast = Toast.makeText(appCtx, msg, len);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        // The cast relies on the default toast view being a LinearLayout;
                        // inserting at index 0 puts the icon before the text.
                        LinearLayout toastView =
                            (LinearLayout)toast.getView();
                        ImageView iv = new ImageView(appCtx);
                        iv.setImageResource(R.drawable.poseey_check_dialog);
                        toastView.addView(iv, 0);
                    }
                    toast.show();
                }
            }
        });
    }
    
    public static void showMessage(final Context act, final int msg,
        final int len)
    {
        if(!toastThread.isAlive())
        {
            toastThread.start();
        }
        handler = new Handler(toastThread.getLooper());
        handler.post(new Runnable()
        {
            public void run()
            {
                synchronized(synObj)
                {
                    if(toast != null)
                    {
                        // 复用已有的Toast，其视图已含图标
                        toast.cancel();
                        // Here setText takes a resource id and resolves it to the string.
                        toast.setText(msg);
                        toast.setDuration(len);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                    }
                    else
                    {
                        Context appCtx = act.getApplicationContext();
                        toast = Toast.makeText(appCtx, msg, len);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        LinearLayout toastView =
                            (LinearLayout)toast.getView();
                        ImageView iv = new ImageView(appCtx);
                        iv.setImageResource(R.drawable.poseey_check_dialog);
                        toastView.addView(iv, 0);
                    }
                    toast.show();
                }
            }
        });
    }
}
