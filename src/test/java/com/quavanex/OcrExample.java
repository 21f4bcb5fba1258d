/*
 * Drives Ocr by hand and prints each reply as JSON instead of asserting on it. It calls add, then
 * ocr with a file path copied from a content Uri, then ocr with the same image as Base64.
 */
package com.quavanex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jallavel.uniplugin.FileUtil;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Does the uni-app host's part: opens a page, creates the module and calls its JS methods.
 * Run: mvn -q test -Dtest=OcrExample -Dimage=PATH
 */
@RunWith(RobolectricTestRunner.class)
public class OcrExample {
    @Test
    public void run() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        Ocr ocr = new Ocr();
        ocr.attach(new UniSDKInstance(page));
        UniJSCallback print = data -> System.out.println(JSON.toJSONString(data));

        ocr.add(JSON.parseObject("{\"a\":1,\"b\":2}"), print);

        // The image system property must name a readable file; without it Paths.get receives null
        // and the run fails before any OCR call.
        byte[] image = Files.readAllBytes(Paths.get(System.getProperty("image")));
        Uri picked = Uri.parse("content://com.melnerio.app.picker/images/1");
        shadowOf(page.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image));
        JSONObject options = new JSONObject();
        // FileUtil copies the registered bytes into the files directory, so ocr is handed a plain
        // path rather than the content Uri.
        options.put("file", FileUtil.getFilePathByUri(page, picked));
        ocr.ocr(options, print);

        options = new JSONObject();
        options.put("base64", Base64.encodeToString(image, Base64.DEFAULT));
        ocr.ocr(options, print);
    }
}
