/*
 * Keeps application-wide state for the framework's activities. On create it builds an empty map
 * from task id to activity stack, obtains the ActivityManager and CrashHandler through getAdapter,
 * and fills a BaseBean with device and app details. Activities are pushed onto and removed from
 * the stack of whichever task the ActivityManager reports as current. getAdapter lazily creates
 * and caches the system and helper objects under a lock. The stack methods need onCreate to have
 * run and onTerminate not to have run yet, because releaseApp sets the map to null.
 */
package com.minotec.framework.base;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.handler.CrashHandler;
import com.minotec.framework.utils.InterfaceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * <应用外观类>
 */
public class BaseApp extends Application
{
    /** 应用名称 */
    public static final String BaseAppName = "GHHYFramework";
    
    /** 日志打印标签 */
    private static final String TAG = BaseApp.class.getSimpleName();
    
    /** SharedPreferences */
    private SharedPreferences sharedPrefs;
    
    /** 多Activity任务栈映射 */
    private HashMap<Integer, Stack<BaseAty>> taskMap;
    
    /** ActivityManager */
    private ActivityManager activityMgr;
    
    /** 异常捕获 */
    private CrashHandler crashHandler;
    
    /** 基本参数 */
    private BaseBean baseBean;
    
    /*
     * (non-Javadoc)
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        
        //初始化应用外观
        initApp();
    }
    
    /**
     * <初始化应用外观类>
     */
    private void initApp()
    {
        //新建多任务栈映射
        taskMap = new HashMap<Integer, Stack<BaseAty>>();
        // Going through getAdapter fills the cached field inside that method, so later getAdapter
        // calls return this same instance.
        activityMgr = getAdapter(ActivityManager.class);
        crashHandler = getAdapter(CrashHandler.class);
        
        //收集基本参数信息
        baseBean = new BaseBean();
        // Each value is read once here at startup and stored in the bean; this class never
        // refreshes it, so a later change such as a new IP address is not reflected.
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
    }
    
    /*
     * (non-Javadoc)
     * @see android.app.Application#onTerminate()
     */
    @Override
    public void onTerminate()
    {
        //释放应用外观
        releaseApp();
        super.onTerminate();
    }
    
    /**
     * <获取基本参数>
     */
    public BaseBean getBaseBean()
    {
        return baseBean;
    }
    
    /**
     * <释放应用外观类>
     */
    private void releaseApp()
    {
        //清空多任务栈映射
        taskMap.clear();
        taskMap = null;
        activityMgr = null;
        crashHandler = null;
    }
    
    /**
     * <压入Stack堆栈>
     */
    public void pushToStack(BaseAty activity)
    {
        // Stacks are made lazily per task id: the first activity pushed in, say, task 5 creates
        // the stack for 5, and later ones in that task are added on top of it.
        int taskID = getCurrentTaskId();
        if(!taskMap.containsKey(taskID))
        {
            taskMap.put(taskID, new Stack<BaseAty>());
        }
        Stack<BaseAty> stack = taskMap.get(taskID);
        stack.add(activity);
    }
    
    /**
     * <取得当前Application任务关联的ID>
     */
    public int getCurrentTaskId()
    {
        List<RunningTaskInfo> runningTaskInfos =
            activityMgr.getRunningTasks(1);
        // getRunningTasks(1) returns at most one entry, the most recent task, so index 0 is taken
        // as the current task; an empty list would make get(0) throw IndexOutOfBoundsException.
        RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
        return runningTaskInfo.id;
    }
    
    /**
     * <将Activity移除当前Stack堆栈>
     */
    public void removeFromStack(BaseAty activity)
    {
        // If nothing has been pushed for the current task, the map has no stack for it and the
        // call does nothing.
        Stack<BaseAty> stack = taskMap.get(getCurrentTaskId());
        if(stack != null)
        {
            stack.remove(activity);
        }
    }
    
    /**
     * <返回当前Activity堆栈>
     */
    public Stack<BaseAty> getCurrentTask()
    {
        // Returns null if no activity has been pushed under the current task id.
        return taskMap.get(getCurrentTaskId());
    }  
    
    /**
     * @param <T> 参数对象类
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T getAdapter(Class<T> clazz)
    {
        // Only ActivityManager, CrashHandler and SharedPreferences are handled, and any other
        // class yields null. Each object is created at most once and cached in its field; the
        // method is synchronized so two threads cannot both see a null field and create two
        // instances.
        T object = null;
        if(ActivityManager.class == clazz)
        {
            if(activityMgr == null)
            {
                activityMgr = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
            }
            object = clazz.cast(activityMgr);
        }
        else if(CrashHandler.class == clazz)
        {
            if(crashHandler == null)
            {
                crashHandler = new CrashHandler(this);
            }
            object = clazz.cast(crashHandler);
        }
        else if(SharedPreferences.class == clazz)
        {
            if(sharedPrefs == null)
            {
                sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            }
            object = clazz.cast(sharedPrefs);
        }
        return object;
    }
}
