/*
 * Static bridge between the Android activity and the Cocos2d-x Lua side. setContext must run
 * first, because it stores the activity that most other methods dereference, and it also keeps the
 * screen on and hides the system bars. Lua reaches Java mainly through callFun, which dispatches
 * an integer command code and a string parameter to flag setters, logging, resource deletion,
 * memory queries and exit handling. Java reaches Lua through callLua, which joins a function name
 * and its arguments with '|' and hands the string to Cocos2dxHelper.callCFunc. Values that must
 * survive restarts, such as the self UUID and the permission-dialog flag, live in Cocos2dxHelper's
 * key-value store.
 */
package com.zensatra.dnd;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.proficientcity.bombyou.R;
import com.zensatra.dnd.error.ErrorHelper;
import com.zensatra.dnd.sdk.CurSdkHelper;
import com.zensatra.dnd.sync.Common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.cocos2dx.lib.Cocos2dxHelper;

public class AndroidHelper {
    /**
     * Request code that requestPermission hands to ActivityCompat.requestPermissions, so the
     * permission result can be told apart from other requests.
     */
    public static int PERMISSION_REQUEST_CODE = 21;
    private static Context context;
    private static Activity activity;
    private static Handler callLuaHandler;
    /**
     * Set by showExitGameDialog and exposed through isCallExitDialog; only setCallExitDialog can
     * clear it again.
     */
    private static boolean callExitDialog=false;
    /**
     * Keeps the exit flow from opening twice; only exitGameDialogCancel clears it.
     */
    private static boolean isOpenExitDialog;
    /**
     * Starts true; callFun's remove-video command with the parameter NOT_REMOVE turns it off, and
     * nothing in this class turns it back on.
     */
    private static boolean removeVideoView=true;
    /**
     * Cached result of getDeviceDetail, built on the first call and reused afterwards.
     */
    private static String deviceDetail;
    private static final String SELF_UUID_KEY="SELF_UUID_KEY";
    /**
     * Keyed by Lua function name, so queuing the same function twice before executeLuaCallBack
     * keeps only the last argument string.
     */
    private static Map<String,String> rendererCallLuaFunMap=new ConcurrentHashMap<String,String>();
    /**
     * Wall-clock milliseconds of the last refreshResumeTime call; it stays 0 until then, so
     * checkCanPlaySound returns true before any resume is recorded.
     */
    private static long preResumeTime=0L;
    /**
     * Window in milliseconds after a resume during which checkCanPlaySound returns false.
     */
    private static final int LIMIT_RESUME_SOUND_TIME=3000;

    /**
     * Set only by callFun when the matching token arrives, and read through
     * isRemovePlayEffectCheck.
     */
    private static boolean removePlayEffectCheck=false;


    /**
     * Must run before any method that uses context or activity. The cast requires the given
     * Context to be an Activity, otherwise a ClassCastException is thrown. It stores the OS
     * release under sys_version for the native side. The Handler is bound to the calling thread,
     * so that thread needs a Looper.
     */
    public static void setContext(Context context1){
        context=context1;
        activity=(Activity)context;
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        Cocos2dxHelper.setStringForKey("sys_version",Build.VERSION.RELEASE);
        hideBottomUIMenu();
        callLuaHandler=new Handler();

        luaFunList=new Vector<String>();
    }
    private static Vector<String> luaFunList;

    /**
     * Forwards the back key to the Lua handler with one empty-string argument, so Lua receives
     * 'lOnBackBtnClick|'.
     */
    public static void onBtnBack()
    {
        log("onBtnBack");
        callLua("lOnBackBtnClick", new Object[]{""});
    }

    //6.0 运行时权限申请
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hadPermission(Activity activity,String permission){
        // Before API 23, permissions are granted at install time, so this reports true. Otherwise
        // a null activity reports false, and the answer comes from
        // ActivityCompat.checkSelfPermission.
        Common.dlogSDK("hadPermission "+permission);
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
            Common.dlogSDK("Build.VERSION.SDK_INT < 23");
            return true;
        }
        if(activity==null) {
            Common.dlogSDK("activity == null");
            return false;
        }

        if (ActivityCompat.checkSelfPermission(activity,
                permission)
                == PackageManager.PERMISSION_GRANTED) {
            Common.dlogSDK("  PERMISSION_GRANTED ");
            return true;
        }
        return false;
    }

    /**
     * Shows a rationale dialog whose positive button runs requestPermission for the permissions
     * still missing. The persistent PERMISSION_REQUEST_RESULT flag makes it one-shot: once set,
     * later calls return at once. The flag is set immediately when there is no negative button or
     * nothing is missing. Otherwise it is set only when the user taps the negative button, so
     * accepting leaves it unset and the dialog can appear again on a later call.
     */
    public static void showPermissionRequestDialog(String title,String msg,String positiveDesc,String negativeDesc,final Activity activity,String ... permissions){
        if(permissions==null||activity==null ){
            return;
        }

        if(Cocos2dxHelper.getBoolForKey("PERMISSION_REQUEST_RESULT",false))
        {
            return;
        }
        Common.dlogSDK("showPermissionRequestDialog  permissions.length:"+permissions.length);

        ArrayList<String> needRequestPermission=new ArrayList<String>();
        for(final String permission:permissions){
            if(!hadPermission(activity,permission)) {
                needRequestPermission.add(permission);
            }
        }
        if(negativeDesc==null || needRequestPermission.size()==0){
            Cocos2dxHelper.setBoolForKey("PERMISSION_REQUEST_RESULT", true);
        }
        Common.dlogSDK("showPermissionRequestDialog  needRequestPermission.size:"+needRequestPermission.size());

        if(needRequestPermission.size()>0){
            // Copied into an array because the click listener needs an effectively final value and
            // requestPermission takes varargs.
            final String[] permissionArray=new String[needRequestPermission.size()];
            for (int i=0;i<needRequestPermission.size();i++) {
                permissionArray[i]=needRequestPermission.get(i);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
            // 设置对话框图标
            builder.setIcon(R.drawable.icon);
            // 设置对话框标题
            builder.setTitle(title);
            // 设置提示消息内容
            builder.setMessage(msg);
            // 设置确定按钮文本及其事件
            builder.setPositiveButton(positiveDesc, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    requestPermission(activity, permissionArray);
                }
            });

            if(negativeDesc!=null){
                builder.setNegativeButton(negativeDesc, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Cocos2dxHelper.setBoolForKey("PERMISSION_REQUEST_RESULT", true);
                    }
                });
            }


            builder.show();
        }

    }

    /**
     * Does nothing below API 23. Otherwise it filters the given permissions through hadPermission
     * again and asks only for the missing ones, so no system prompt appears when all are granted.
     * For example, with CAMERA granted and RECORD_AUDIO missing, only RECORD_AUDIO is requested.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermission(Activity activity, String ... ps) {
        Common.logSDK("requestPermission");
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
            return;
        }
        Log.i("ANDROID6LOG","Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
        if (activity != null && ps != null) {
            ArrayList<String> needRequestPermission = new ArrayList<String>();
            for (String p : ps) {
                System.out.println("permission = " + p);
                if (!hadPermission(activity, p)) {
                    needRequestPermission.add(p);
                }
            }

            Common.logSDK("needRequestPermission.size = " + needRequestPermission.size());

            if (needRequestPermission.size() > 0) {
                String[] requestArray = new String[needRequestPermission.size()];
                for (int i = 0; i < needRequestPermission.size(); i++) {
                    requestArray[i] = needRequestPermission.get(i);
                    Common.logSDK("ps[i] = " + requestArray[i]);
                }

                Common.logSDK("requestPermission");
                ActivityCompat.requestPermissions(activity, requestArray, PERMISSION_REQUEST_CODE);
            }
        }
    }
    /**
     * Linear scan of all installed packages for an exact package-name match; it needs setContext
     * to have run.
     */
    public static boolean checkAppAvailable(String pk){
        PackageManager packageManager=context.getPackageManager();
        List<PackageInfo> appList=packageManager.getInstalledPackages(0);
        if(appList!=null){
            for(int i=0;i<appList.size();i++){
                if(appList.get(i).packageName.equals(pk))
                    return true;
            }
        }
        return false;
    }
    /**
     * Posts hideBottomUIMenu after ms milliseconds on a Handler bound to the calling thread's
     * Looper, and returns early if setContext has not run.
     */
    public static void delayHideBottomUIMenu(long ms)
    {
        if(activity==null)
            return;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideBottomUIMenu();
            }
        }, ms);

    }
    /**
     * API 12 to 18 get hide-navigation plus fullscreen, which the system clears on the next touch.
     * API 19 and up add IMMERSIVE_STICKY, so the bars show only transiently after a swipe. API 11
     * and below are left unchanged.
     */
    public static void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        Log.i("DND2_SDK","hideBottomUIMenu "+Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= 19) {

            activity.getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
            );
        }

    }

    /**
     * Returns without change while the activity, cast to dnd, reports its web view as visible, or
     * while the exit flow is already open. Otherwise it sets both flags and leaves acting on the
     * request to callers of isCallExitDialog.
     */
    public static void showExitGameDialog(){
        if(((dnd)activity).webViewIsVisable()){
            return;
        }
        if(isOpenExitDialog){
            return;
        }
        isOpenExitDialog=true;
        callExitDialog=true;

    }

    /**
     * Finishes the activity and then kills the process outright, so later lifecycle code may not
     * get to run.
     */
    public static void exitGame(){
        activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    /**
     * Builds MODEL-RELEASE-Mem<size> once and caches it; if the memory query throws, the size
     * stays 0. Integer division truncates: if BYTE_TO_MB were 1048576, a totalMem of 4294967296
     * would give Mem4096.
     */
    public static String getDeviceDetail(){
        if(deviceDetail==null){
            long totalSize=0;
            try{
                ActivityManager m = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                m.getMemoryInfo(mi);
                totalSize=mi.totalMem/Common.BYTE_TO_MB;
            }catch ( Exception e){

            }
            deviceDetail=new StringBuffer().append(Build.MODEL).append("-").append(Build.VERSION.RELEASE).append("-Mem").append(totalSize).toString();
        }
        return deviceDetail;
    }
    /**
     * Reports total and available RAM in bytes as 'lOnGetMemoryCallBack|total|avail'. On failure
     * it only prints the stack trace, and Lua gets no callback.
     */
    public static void getMemory(){
        try {
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(outInfo);
            long workMemory = outInfo.totalMem;
            long availMemory =outInfo.availMem;
            callLua("lOnGetMemoryCallBack",new Object[]{workMemory,availMemory});
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Re-arms showExitGameDialog; callExitDialog is left as it is.
     */
    public static void exitGameDialogCancel(){
        log("exitGameDialogCancel");
        isOpenExitDialog=false;
    }

    public static void showLog(String msg){
        log(msg);
    }

    /**
     * Deletes a file or a whole directory tree at oldPath and only logs the outcome; the caller
     * gets no result.
     */
    public static void deleteOldResource(String oldPath){
        log("deleteOldResource path : " + oldPath);
        File file = new File(oldPath);
        if(file.exists()){
            log("deleteOldResource file Exist ! ");
            if(delete(file)){
                log("deleteOldResource file delete success  ! ");
            }else{
                log("deleteOldResource file delete fail  ! ");
            }

        }else{
            log("deleteOldResource file not Exist ! ");
        }


    }



    /**
     * Depth-first removal: children are deleted first because File.delete fails on a non-empty
     * directory. The returned value reflects only the top-level delete. It returns false for null
     * or for a path that does not exist.
     */
    private static boolean delete(File file){
        if(file!=null){
            if(file.exists()){
                if(file.isDirectory()){
                    File[] files = file.listFiles();
                    for (File child:files){
                        if(child.isFile()){
                            child.delete();
                        }else if(child.isDirectory()){
                            delete(child);
                        }
                    }
                }
                return file.delete();
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    /**
     * Single entry point for Lua commands, keyed by Common's BASIC_* codes; unknown codes do
     * nothing. For the enable switches, param is trimmed and only '1' counts as true, so ' 1 '
     * enables while 'true' disables. param must be non-null for the cases that trim it.
     */
    public static void callFun(int type,String param){
        log(" type = "+type);
        switch (type){
            case Common.BASIC_SHOW_LOG:
                showLog(param);
                break;
            case Common.BASIC_ENABLE_TRACKING:
                if(param.trim().equals("1")){
                    CurSdkHelper.setEnableTrackingSdk(true);
                }else{
                    CurSdkHelper.setEnableTrackingSdk(false);
                }
                break;
            case Common.BASIC_ENABLE_DEBUG:
                if(param.trim().equals("1")){
                    Common.setDebug(true);
                }else{
                    Common.setDebug(false);
                }
                break;
            case Common.BASIC_EXITGAME_DIALOG_SHOW:
                showExitGameDialog();
                break;
            case Common.BASIC_EXITGAME:
                exitGame();
                break;
            case Common.BASIC_EXITGAME_DIALOG_CANCEL:
                exitGameDialogCancel();
                break;
            case Common.BASIC_SET_ERROR_COLLECT_API:
                //设置上报错误的API
                ErrorHelper.setErrorCollectApi(param);
                break;
            case Common.BASIC_SET_REMOVE_VIDEO_ON_RESUME:
                // One-way switch: any other value leaves the current setting unchanged.
                if(param.trim().equals("NOT_REMOVE")){
                    removeVideoView=false;
                }
                break;
            case Common.BASIC_DELETE_OLD_RESOURCE:
                deleteOldResource(param);
                break;
            case Common.BASIC_REMOVE_PLAYEFFECT_CHECK:
                // Only this exact token enables the flag, and nothing resets it.
                if(param.trim().equals("BASIC_REMOVE_PLAYEFFECT_CHECK")){
                    removePlayEffectCheck=true;
                }
                break;
            case Common.BASIC_GET_MEMORY:
                getMemory();
                break;
        }

    }

    public static boolean isCallExitDialog() {
        return callExitDialog;
    }

    public static void setCallExitDialog(boolean callExitDialog) {
        AndroidHelper.callExitDialog = callExitDialog;
    }

    public static boolean isRemoveVideoView() {
        return removeVideoView;
    }



    /**
     * Renders the exception's full stack trace into a String through a StringWriter; if that
     * fails, a fixed message is returned instead.
     */
    public static String showError(Exception e) {
        String error="";
        try{
            Writer info = new StringWriter();
            PrintWriter printWriter = new PrintWriter(info);
            e.printStackTrace(printWriter);
            error = info.toString();

        }
        catch(Exception eee){
            error="bad getErrorInfoFromException";

        }

        return error;
    }

    public static boolean isRemovePlayEffectCheck() {
        return removePlayEffectCheck;
    }

    public static void log(String msg){
        Log.i("LUA_LOG",msg);
    }
    /**
     * Logs only when Common's debug flag is on.
     */
    public static void dlog(String msg){
        if(Common.getDebug()){
            log(msg);
        }
    }

    /**
     * Builds 'name|arg1|arg2' from each argument's toString, so callLua("f", 3, "a") yields
     * "f|3|a" and a null argument appears as 'null'. With addToRender, the string is queued in
     * rendererCallLuaFunMap for executeLuaCallBack; otherwise it goes to Lua at once.
     */
    private static void callLua(String name,boolean addToRender,Object ... paramArray){
        StringBuffer sb=new StringBuffer();
        sb.append(name);
        if(paramArray!=null ){
            for(Object o:paramArray){
                sb.append("|").append(o);
            }
        }
        if(addToRender){
            rendererCallLuaFunMap.put(name,sb.toString());
        }else{
            Cocos2dxHelper.callCFunc(sb.toString());
        }

    }
    /**
     * The public form always sends immediately rather than queuing.
     */
    public static void callLua(String name,Object ... paramArray){
       callLua(name,false,paramArray);
    }

    /**
     * Returns the persisted UUID. When the stored value is empty or blank, it creates a random one
     * with a 'java' suffix and stores it, so repeated calls return the same value until
     * saveSelfUUID overwrites it.
     */
    public static String getSelfUUID(){
        String uuid= Cocos2dxHelper.getStringForKey(SELF_UUID_KEY,"");
        if(uuid==null || uuid.trim().equals("")){
            uuid= UUID.randomUUID().toString().trim()+"java";
            Cocos2dxHelper.setStringForKey(SELF_UUID_KEY,uuid);
        }
        return uuid;
    }

    public static void saveSelfUUID(String uuid){
        Cocos2dxHelper.setStringForKey(SELF_UUID_KEY,uuid);
    }

    /**
     * True only when a non-blank UUID is stored; unlike getSelfUUID, it never creates one.
     */
    public static boolean hadSelfUUID(){
        String uuid= Cocos2dxHelper.getStringForKey(SELF_UUID_KEY,"");
        if(uuid==null || uuid.trim().equals("")){

            return false;
        }
        return true;
    }
    /**
     * Sends every queued call to Lua and then empties the queue.
     */
    public static void executeLuaCallBack(){
        if(rendererCallLuaFunMap.size()>0){
            Iterator<String> iterator=rendererCallLuaFunMap.keySet().iterator();
            while(iterator.hasNext()){
                String key=iterator.next();
                Cocos2dxHelper.callCFunc(key+rendererCallLuaFunMap.get(key));
            }
            rendererCallLuaFunMap.clear();
        }
    }
    public static void refreshResumeTime(){
        preResumeTime=System.currentTimeMillis();
    }
    /**
     * Strictly greater than 3000 ms is required. For a resume at t=10000, sound stays blocked at
     * t=13000 and is allowed from t=13001.
     */
    public static boolean checkCanPlaySound(){
        if((System.currentTimeMillis()-preResumeTime)>LIMIT_RESUME_SOUND_TIME){
            return true;
        }else{
            return false;
        }
    }
    /**
     * Decodes an image from the APK's assets, returning null if the file cannot be opened or
     * decoded; it needs setContext to have run.
     */
    public static Bitmap getAssetsPic(String fileName) {
        Bitmap bitmap = null;
        AssetManager assetManager = context.getAssets();
        try {
            InputStream inputStream = assetManager.open(fileName);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Finds this app's own process by package name and reports it as background whenever its
     * importance is anything other than IMPORTANCE_FOREGROUND. It returns false when the process
     * is not listed.
     */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
            if (appProcess.processName.equals(context.getPackageName())) {
            Log.i(context.getPackageName(), "此appimportace =" + appProcess.importance
            + ",context.getClass().getName()=" + context.getClass().getName());
            if (appProcess.importance !=
            ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            } else {
                return false;
            }
        }
    }
    return false;
    }



}
