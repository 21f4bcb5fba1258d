/*
 * Exposes a uni-app module whose ocr method reads text from an image, given as a file path or a
 * base64 string, and reports it through a JavaScript callback. Each call first requests runtime
 * permissions from whichever activity is resumed, then validates the input. It then makes up to
 * three attempts, each loading the model into the shared predictor field, running it on the
 * decoded bitmap and releasing it again. add is a separate method that returns a sum.
 */
package com.quavanex;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.baidu.paddle.lite.demo.ocr.OcrResult;
import com.baidu.paddle.lite.demo.ocr.Predictor;
import com.quavanex.vo.OcrReturnResult;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Ocr extends UniModule {
    /**
     * Asset-relative paths, passed to Predictor.init on every load.
     */
    private String assetModelDirPath="models/ocr_v2_for_cpu";
    private String assetlabelFilePath="labels/ppocr_keys_v1.txt";

    /**
     * Created on the first load and kept afterwards; every attempt in ocr re-initialises it and
     * calls releaseModel on it after the run.
     */
    protected volatile Predictor predictor = null;


    @UniJSMethod
    public void add(final JSONObject options,UniJSCallback callback) {
        // Both a and b must be present, because unboxing a missing key throws. The reply is code 0
        // with their sum.
        System.out.println(options.toJSONString());
        int a = options.getInteger("a");
        int b = options.getInteger("b");
            callback.invoke(new JSONObject(){{
                put("code", 0);
                put("result",a+b);
            }});
    }
    @UniJSMethod
    public void ocr(JSONObject options, UniJSCallback callback) {
        askPermissions();
        String file=options.getString("file");
        String base64=options.getString("base64");
        if(file==null) file="";
        if(base64==null) base64="";
        file=file.replace("[\"","");
        file=file.replace("\"]","");
        file=file.replace("file://","");
        String finalFile = file;
        if(finalFile.equalsIgnoreCase("")&&base64.equalsIgnoreCase("")){
            callback.invoke(new JSONObject(){{
                put("code", -1);
                put("textresult","请提交file参数或base64参数");
            }});
            return;
        }
        if(!finalFile.equalsIgnoreCase("")&&!base64.equalsIgnoreCase("")){
            callback.invoke(new JSONObject(){{
                put("code", -1);
                put("textresult","file参数和base64参数只能提交一个");
            }});
            return;
        }
        if(!finalFile.equalsIgnoreCase("")){
            File file1 = new File(finalFile);
            // Only the file route is checked for existence; a base64 string is not validated here.
            if(!file1.exists()){
                callback.invoke(new JSONObject(){{
                    put("code", -1);
                    put("textresult","文件无访问权限或者不存在"+finalFile);
                }});
                return;
            }
        }
        List<String> textList = new ArrayList<>();
        List<OcrReturnResult> fullResultList = new ArrayList<>();
        int i=0;
        // Three attempts, with waits of 100, 1100 and 2100 ms before each load. A load that throws
        // skips to the next attempt. The boolean LoadModel returns is ignored, so a failed init
        // still goes on to RunModel. The model is unloaded after every run, and the loop stops at
        // the first attempt that yields any word.
        for(i=0; i<=2; i++) {
            try{
                Thread.sleep(i*1000+100);
                LoadModel();
            }catch(Exception e){
                e.printStackTrace();
                continue;
            }
            // Cleared so that only the last attempt's results are reported.
            textList.clear();
            fullResultList.clear();
            List<OcrResult> results = RunModel(finalFile,base64);
            UnloadModel();
            for( OcrResult item : results) {
                // Words equal to × are dropped and do not count as found text.
                if(item.words.equalsIgnoreCase("×")) continue;
                textList.add(item.words);
                OcrReturnResult result = new OcrReturnResult();
                result.setBounds(item.bounds);
                result.setLocation(item.location);
                result.setWords(item.words);
                fullResultList.add(result);
            }
            if(textList.size()>0) break;
        }

        // i ends as the index of the successful attempt, or 3 when none succeeded, so retryCount
        // appears only for 2 or 3. Success on the third attempt reports 2; failure of all attempts
        // reports 3.
        int finalI = i;
        callback.invoke(new JSONObject(){{
            if(textList.size()>0){
                put("code", 0);
            }else{
                put("code", -1);
            }
            put("textresult",textList);
            put("fullresult",fullResultList);
            if(finalI>1){
                put("retryCount",finalI);
            }

        }});
    }
    /**
     * Constructs the predictor if none exists, then initialises it with the context and asset
     * paths. If construction throws while predictor is null, the init call throws, and ocr's loop
     * catches that.
     */
    private boolean LoadModel(){
        try {
            if (predictor == null) {
                predictor = new Predictor();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return predictor.init(mUniSDKInstance.getContext(), assetModelDirPath, assetlabelFilePath);
    }

    /**
     * Decodes the file path if one is set, otherwise the base64 string, and runs the predictor on
     * the bitmap. Any exception gives an empty list, which ocr treats as an attempt that found no
     * text.
     */
    private List<OcrResult> RunModel(String file,String base64){
        List<OcrResult> ret = new ArrayList<OcrResult>();
        try {
            Bitmap bmp=null;
            if(!file.equalsIgnoreCase("")){
                 bmp = BitmapFactory.decodeFile(file);
            }else{
                bmp = ImageTool.base64ToBitmap(base64);
            }

            return predictor.runOcr(bmp, 4, false);

        }catch(Exception e){
            e.printStackTrace();
            return ret;
        }
    }
    /**
     * Releases the model but keeps the Predictor object for the next LoadModel.
     */
    private void UnloadModel(){
        if (predictor != null) {
            predictor.releaseModel();
        }
    }
    /**
     * The permission request is asynchronous, so the OCR proceeds without waiting. The whole set
     * is requested once for each permission that is missing. Nothing is asked when no activity is
     * found.
     */
    private void askPermissions(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

             Activity activity = getCurrentActivity();
             if (activity == null) return;
             String[] REQUEST_PERMISSIONS = {
                  Manifest.permission.READ_CONTACTS,
                     Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                     Manifest.permission.WRITE_EXTERNAL_STORAGE};
             int REQUEST_CODE = 101;
            for(int i = 0; i < REQUEST_PERMISSIONS.length; i++) {

                // 检查自己是否已经有权限
                if (activity.checkSelfPermission(REQUEST_PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                    // 没有权限
                    System.out.println(REQUEST_PERMISSIONS[i]);
                    activity.requestPermissions(REQUEST_PERMISSIONS, REQUEST_CODE);
                }

            }
        }
    }
    /**
     * Reads the hidden ActivityThread.mActivities map by reflection and returns the activity of
     * the first record whose paused field is false, in the map's iteration order. It returns null
     * when every record is paused, or when a class, method or field lookup or access fails, since
     * those exceptions are printed and swallowed.
     */
    public static Activity getCurrentActivity()  {
        try {
            // 获取ActivityThread
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field mActivitiesField = activityThreadClass.getDeclaredField("mActivities");
            mActivitiesField.setAccessible(true);

            Map<Object, Object> activities = (Map<Object, Object>) mActivitiesField.get(activityThread);

            for (Object activityRecord : activities.values()) {
                Class<?> activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) { // 返回第一个状态为非paused的Activity
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        } catch(ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }

}
