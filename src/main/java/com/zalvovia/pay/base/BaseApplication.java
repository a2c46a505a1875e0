/*
 * Application object that holds state shared by every activity. It keeps a BaseBean filled with
 * device and app details at startup, lazily created single instances of helper classes handed out
 * through getAdapter, and a per-task stack of BaseActivity objects. The task stacks are keyed by
 * the id of the task currently in front, looked up through ActivityManager. onCreate also
 * registers a connectivity receiver and sets up the Universal Image Loader with a 50 MB disk
 * cache. onTerminate clears the bean and unregisters the receiver.
 */
package com.zalvovia.pay.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.baidu.frontia.FrontiaApplication;
import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.handler.CrashHandler;
import com.minotec.framework.utils.BbposManager;
import com.minotec.framework.utils.BluthPosManager;
import com.minotec.framework.utils.BoxICManager;
import com.minotec.framework.utils.BoxManager;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.InterfaceUtil;
import com.minotec.framework.utils.QposManager;
import com.minotec.ktb.location.getLocationInfo;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zalvovia.pay.db.DatabaseHelper;
import com.zalvovia.pay.photo.model.LibIOUtil;
import com.zalvovia.pay.receiver.NetChangeReceiver;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Stack;

/**
 * 扩展：应用程序Application，用于缓存用户基本数据信息 在所有Activity中使用
 */
public class BaseApplication extends FrontiaApplication {

    private static final String TAG = BaseApplication.class.getSimpleName();
    private DatabaseHelper databaseHelper;
    private SharedPreferences preferences;

    /**
     * Each of these manager fields stays null until the first getAdapter call for its class, which
     * then creates and keeps it.
     */
    private BoxManager boxManager;

    private BbposManager bbposManager;

    private BoxICManager boxIcManager;

    private BluthPosManager bluthPosManager;

    private QposManager qposManager;

    private getLocationInfo getlocationinfo;

    private EncryptManager encryptManager;

    private CrashHandler crashHandler;

    /**
     * Returns the one bean built in onCreate; after onTerminate this returns null.
     */
    public BaseBean getBaseBean() {
        return baseBean;
    }

    private BaseBean baseBean;

    private NetChangeReceiver netChangeReceiver = null;

    /**
     * Used only by getCurrentTaskId to find the foreground task that keys taskMap.
     */
    private ActivityManager activityManager;
    //<任务ID，Activity任务钱>
    //也可以按照任务栈就行key值匹配
    private HashMap<Integer, Stack<BaseActivity>> taskMap;

    //退出登录
    public void logout() {
        // Clears only the login flag and credentials. Device fields such as IMEI and MAC stay in
        // the bean for later requests.
        baseBean.setLogin(false);
        baseBean.setUserName("");
        baseBean.setToken("");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both must exist before any pushToStack, removeFromStack or getCurrentTask call, because
        // those use them without null checks.
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        taskMap = new HashMap<Integer, Stack<BaseActivity>>();
        // Created through getAdapter so that later getAdapter(CrashHandler.class) calls return
        // this same instance.
        crashHandler = getAdapter(CrashHandler.class);
        baseBean = new BaseBean();
        // Device and app identifiers are read once here. The IP address, for example, is not
        // refreshed when the network changes.
        baseBean.setAppType(InterfaceUtil.getAppType());
        baseBean.setAppOs(InterfaceUtil.getAppOs());
        baseBean.setAppVersion(InterfaceUtil.getAppVersion(this));
        baseBean.setImei(InterfaceUtil.getIMEI(this));
        baseBean.setImsi(InterfaceUtil.getIMSI(this));
        baseBean.setDeviceSN(InterfaceUtil.getDeviceSN(this));
        baseBean.setDeviceType(InterfaceUtil.getDeviceType());
        baseBean.setMac(InterfaceUtil.getMAC(this));
        baseBean.setIp(InterfaceUtil.getLocalIpAddress());
        baseBean.setCookie("");
        // The full bean is written to the debug log only when DEBUG logging is enabled for TAG.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, baseBean.toString());
        }
        registerNetChangeReceiver();
        initImageLoader(this);
    }

    @Override
    public void onTerminate() {
        baseBean = null;
        // Guards unregisterReceiver, which throws IllegalArgumentException for a receiver that was
        // never registered.
        if (netChangeReceiver != null) {
            unregisterReceiver(netChangeReceiver);
        }
        super.onTerminate();
    }

    private void registerNetChangeReceiver() {
        // The receiver instance is kept in a field so onTerminate can unregister this same object.
        netChangeReceiver = new NetChangeReceiver();
        IntentFilter viewReceiverFilter = new IntentFilter();
        viewReceiverFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(netChangeReceiver, viewReceiverFilter);
    }

    /**
     * 功能：获取缓存数据 SharedPreferences/SQLiteDatabase
     *
     * @param <T>
     */
    public synchronized <T> T getAdapter(Class<T> clazz) {
        // Synchronized, so two threads asking for the same class get one instance. Classes are
        // matched by identity, so a subclass or any class not listed falls through and gets null.
        // For example, two calls with DatabaseHelper.class create the helper once and return the
        // same object both times.
        T cast = null;
        if (BoxManager.class == clazz) {
            if (null == boxManager) {
                boxManager = new BoxManager();
            }
            cast = clazz.cast(boxManager);
        } else if (BbposManager.class == clazz) {
            if (null == bbposManager) {
                bbposManager = new BbposManager();
            }
            cast = clazz.cast(bbposManager);
        } else if (BluthPosManager.class == clazz) {
            if (null == bluthPosManager) {
                // The application context is passed rather than an activity, since the instance
                // lives as long as the process.
                bluthPosManager = new BluthPosManager(getApplicationContext());
            }
            cast = clazz.cast(bluthPosManager);
        } else if (BoxICManager.class == clazz) {
            if (null == boxIcManager) {
                boxIcManager = new BoxICManager();
            }
            cast = clazz.cast(boxIcManager);
        } else if (QposManager.class == clazz) {
            if (null == qposManager) {
                qposManager = new QposManager();
            }
            cast = clazz.cast(qposManager);
        } else if (getLocationInfo.class == clazz) {
            if (null == getlocationinfo) {
                getlocationinfo = new getLocationInfo(getApplicationContext());
            }
            cast = clazz.cast(getlocationinfo);
        } else if (EncryptManager.class == clazz) {
            if (null == encryptManager) {
                encryptManager = new EncryptManager();
            }
            cast = clazz.cast(encryptManager);
        } else if (CrashHandler.class == clazz) {
            if (null == crashHandler) {
                // Normally already set by onCreate, so this branch runs only if getAdapter is
                // called before that.
                crashHandler = new CrashHandler(this);
            }
            cast = clazz.cast(crashHandler);
        } else if (DatabaseHelper.class == clazz) {
            if (null == databaseHelper) {
                databaseHelper = new DatabaseHelper(this);
            }
            cast = clazz.cast(databaseHelper);

        } else if (SharedPreferences.class == clazz) {
            if (null == preferences) {
                // Uses the app's default preferences file, shared by every caller.
                preferences = PreferenceManager.getDefaultSharedPreferences(this);
            }

            cast = clazz.cast(preferences);
        }

        // Null here means the requested class is not one of the supported types.
        return cast;
    }

    public void pushToStack(BaseActivity baseActivity) {
        // The stack for a task is created on the first push from that task. Later activities in
        // the same task go on top of it.
        int currentTaskId = getCurrentTaskId();

        if (!taskMap.containsKey(currentTaskId)) {
            taskMap.put(currentTaskId, new Stack<BaseActivity>());
        }
        Stack<BaseActivity> stack = taskMap.get(currentTaskId);
        stack.add(baseActivity);
    }

    public int getCurrentTaskId() {
        // getRunningTasks(1) asks for at most one entry, the task most recently in front, and its
        // id becomes the map key.
        ActivityManager.RunningTaskInfo runningTask = activityManager
                .getRunningTasks(1).get(0);
        //根据当前Activity任务所在的栈来作为MAP的Key
        return runningTask.id;
    }

    public void removeFromStack(BaseActivity baseActivity) {
        // Does nothing if the current task never pushed. An emptied stack stays in the map.
        Stack<BaseActivity> stack = taskMap.get(getCurrentTaskId());
        if (null != stack) {
            stack.remove(baseActivity);
        }
    }

    public Stack<BaseActivity> getCurrentTask() {
        // Returns null when no activity of the current task has been pushed yet.
        return taskMap.get(getCurrentTaskId());
    }

    /* 启动 Universal ImageLoader 通用的图片加载类
     * @param context
	 */
    public void initImageLoader(Context context) {
        // Five loader threads are used, and with LIFO order the most recently requested image
        // loads first. The disk cache holds 50 * 1024 * 1024 = 52,428,800 bytes, with file names
        // made from MD5 hashes of the URIs.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration
                .Builder(context)
                .threadPriority(Thread.NORM_PRIORITY)
                .denyCacheImageMultipleSizesInMemory()
                .diskCache(createDiskCache(context)) // 你可以自定义一个路径
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())//将保存的时候的URI名称用MD5 加密
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .threadPoolSize(5)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);

    }

    private LruDiscCache createDiskCache(Context context) {
        try {
            // The cache directory comes from LibIOUtil.getImagePath. The same size limit and name
            // generator are repeated here as in initImageLoader.
            return new LruDiscCache(new File(LibIOUtil.getImagePath(context)), new Md5FileNameGenerator(), 50 * 1024 * 1024);
        } catch (IOException e) {
            Log.w(TAG, e);
            // On IOException the warning is logged and null is passed on to diskCache in the
            // configuration.
            return null;
        }
    }
}
