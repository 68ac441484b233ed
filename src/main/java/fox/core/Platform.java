/*
 * A single shared object that holds app-wide state and helpers. `init` records the base context
 * and application, and it captures the calling thread and a `Handler` for it. Callers register
 * activities through weak references and add web view managers to a list. `getTopRecordActivity`
 * picks the newest live activity, and `getContext`, `reStartApp` and the lazily built
 * `ExtensionRegistry` all depend on it. `init` must run on the main thread before `runOnUiThread`
 * or `runOnUiThreadDelay`, because both post to the handler it creates.
 */
package fox.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.MainThread;

import com.google.gson.JsonObject;

import fox.core.plugin.ExtensionRegistry;
import fox.core.util.AppUtils;
import fox.core.util.LogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 平台功能的封装
 */
public class Platform {
	/**
	 * Created eagerly when the class loads, and the private constructor below stops other code
	 * from making a second instance.
	 */
	public static Platform instance = new Platform();
	private Context baseContext;
	private Application application;
	private Thread uiThread;
	private Handler uiHandler;
    private INativeRouterBehavior mINativeRouters;
	/**
	 * Volatile so that a thread passing the unlocked null check in `getExtensionRegistry` sees a
	 * fully built registry.
	 */
	private volatile ExtensionRegistry extensionRegistry;
    /**
     * Guards only the lazy creation of `extensionRegistry`.
     */
    private Lock lock = new ReentrantLock();
    private List<IWebViewManager> webViewManagers = new ArrayList<>();
    /**
     * Kept in registration order, so the last entry is the newest. Weak references keep this list
     * from holding destroyed activities in memory.
     */
    private List<WeakReference<Activity>> recordActivityList = new LinkedList<>();

	private Platform(){}

    public static Platform getInstance(){
        return instance;
    }

    public INativeRouterBehavior getmINativeRouters() {
        return mINativeRouters;
    }

    public void setmINativeRouters(INativeRouterBehavior mINativeRouters) {
        this.mINativeRouters = mINativeRouters;
    }

    /**
     * Double-checked creation: the outer check skips the lock once the registry exists, and the
     * inner check under the lock stops two threads from both building one. The registry is built
     * from the top registered activity's application context, so the first call needs a live
     * registered activity.
     */
    public ExtensionRegistry getExtensionRegistry() {
		if (extensionRegistry == null){
		    lock.lock();
		    try {
                if (extensionRegistry == null){
                    extensionRegistry = new ExtensionRegistry(getTopRecordActivity().getApplicationContext());
                }
            }finally {
		        lock.unlock();
            }

        }

		return extensionRegistry;
	}

    /**
     * The next `getExtensionRegistry` call builds a fresh registry.
     */
    public void cleanExtensionRegistry(){
        extensionRegistry = null;
    }


    /**
     * Duplicate ids are not checked, and lookups by id return the first match.
     */
    public void addWebViewManager(IWebViewManager manager){
        webViewManagers.add(manager);
        String id_wvobj = manager.getWebViewId();
        int size = webViewManagers.size();
        LogHelper.info(Platform.class," add addWebViewManager id "+id_wvobj + " size = "+ size);
    }

    public void removeWebManagerById(String id_wvobj){
        for(IWebViewManager webViewManager : webViewManagers){
            if(TextUtils.equals(id_wvobj,webViewManager.getWebViewId())){
                // Breaking straight after the removal stops the for-each loop from going on over a
                // list it has just changed. Only the first manager with the id is removed.
                webViewManagers.remove(webViewManager);
                break;
            }
        }
    }

    /**
     * `TextUtils.equals` treats two nulls as equal, so a null id matches a manager whose id is
     * null. The method returns the first match, or null if none matches.
     */
    public IWebViewManager getWebViewManagerByid(String id_wvobj){
        for(IWebViewManager webViewManager : webViewManagers){
            if(TextUtils.equals(webViewManager.getWebViewId(),id_wvobj)){
                return webViewManager;
            }
        }
        return null;
    }

    /**
     * Returns one object per manager, in registration order, each with the keys `url` and
     * `id_wvobj`.
     */
    public List<JsonObject> getAllWebViews(){
        List<JsonObject> result = new ArrayList<>();

        for(IWebViewManager webViewManager : webViewManagers){
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("url",webViewManager.getWebViewUrl());
            jsonObject.addProperty("id_wvobj",webViewManager.getWebViewId());
            result.add(jsonObject);
        }

        return result;
    }

    /**
     * 运行在UI线程
     */
	public void runOnUiThread(Runnable runnable){
		// Off the UI thread the runnable is queued and runs later; on the UI thread it runs before
		// this method returns.
		if(Thread.currentThread() != uiThread){
			uiHandler.post(runnable);
		}else{
			runnable.run();
		}

	}
	/**
	 * 延迟执行
     */
    public void runOnUiThreadDelay(Runnable runnable,long timeDelay) {
        // Always posts, even on the UI thread. `timeDelay` is in milliseconds.
        uiHandler.postDelayed(runnable,timeDelay);
    }

    /**
     * 上下文
     */
    public Context getContext(){
        // Returns null when no registered activity is alive and unfinished.
        return getTopRecordActivity();
	}

    /**
	 * 获取资源
	 */
	public Resources getResources(){
        // Reads from the base context saved by `init`, so this needs `init` to have run.
        return getApplicationBaseContext().getResources();
	}
	
	/**
	 * 初始化
	 */
    @MainThread
	public void init(Context baseContext, Application application){
		this.baseContext = baseContext;
        this.application = application;
		// `new Handler()` binds to the calling thread's looper, which is why `init` is main-thread
		// only. The null checks keep the first handler and thread across repeated calls, while the
		// context and application are replaced each time.
		if(uiHandler==null){
			uiHandler = new Handler();
		}
		if(uiThread==null){
			uiThread = Thread.currentThread();
		}
	}
	
	/**
	 * 判断当前线程是否为UI线程
	 */
	public boolean isUIThread(){
		Thread t = Thread.currentThread();
		return uiThread==t;
	}

	public Context getApplicationBaseContext(){
	    return baseContext;
    }

    public Context getApplicationContext(){
        if(application==null) return null;
        else return application.getApplicationContext();
    }

    /**
     * A null activity is ignored, and the same activity can be registered twice.
     */
    public void registerActivity(Activity activity){
        if(activity != null){
            recordActivityList.add(new WeakReference<Activity>(activity));
        }

    }

    public void unRegisterActivity(Activity activity){
        if(recordActivityList != null){
            // Compares by identity and removes only the first entry pointing to the activity.
            // Entries whose activity has been collected stay in the list.
            for(int i = 0 ; i < recordActivityList.size();i++){
                Activity temp = recordActivityList.get(i).get();
                if(temp!=null && temp == activity){
                    recordActivityList.remove(i);
                    break;
                }
            }
        }


    }

    public Activity getTopRecordActivity(){
        Activity result = null;
        if(!recordActivityList.isEmpty()){
            // Scans from newest to oldest and skips cleared or finishing activities. For example,
            // with [A, B] where B is finishing, the loop returns A.
            for(int i = recordActivityList.size() - 1 ; i >= 0; i--){
                WeakReference<Activity> activityWeakReference = recordActivityList.get(i);
                if(activityWeakReference == null){
                    continue;
                }

                Activity topActivity = activityWeakReference.get();
                if(topActivity!=null && !topActivity.isFinishing()){//判断当前activity是否已经finsh
                    result = topActivity;
                    break;
                }

            }
        }
        return result;
    }

    /**
     * Finishes each live activity that is not already finishing. The entries themselves stay in
     * the list.
     */
    public void exitApp(){
        if(recordActivityList != null){
            for(int i = 0 ;i < recordActivityList.size();i++){
                WeakReference<Activity> activityWeakReference = recordActivityList.get(i);
                if(activityWeakReference == null){
                    continue;
                }
                Activity activity = activityWeakReference.get();
                if(activity==null || activity.isFinishing())
                    continue;
                activity.finish();
            }

        }

    }

    public void reStartApp(){
        // Returns without action when `init` has not supplied an application.
        if(getApplicationContext()==null) return;
        Intent intent = AppUtils.getPackageIntent(getApplicationContext());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Context context = getContext();
        // With no live activity, the intent starts from the application context, and Android
        // requires `FLAG_ACTIVITY_NEW_TASK` when starting an activity from outside an activity.
        if(context == null){
            context = getApplicationContext();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

}
