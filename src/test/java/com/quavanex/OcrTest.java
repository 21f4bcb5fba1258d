/*
 * Tests Ocr's JS methods through a real Activity under Robolectric, reading each reply back as the
 * JS side would. Every test gets a fresh page and module from attachToPage. call captures what the
 * method hands its callback and round-trips it through fastjson, so assertions see field names and
 * values as serialised rather than as Java objects.
 */
package com.quavanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BiConsumer;

@RunWith(RobolectricTestRunner.class)
public class OcrTest {
    /**
     * Kept so a test can drive the page through its lifecycle, as the no-activity test does.
     */
    private ActivityController<Activity> page;
    private Activity activity;
    private Ocr ocr;

    @Before
    public void attachToPage() {
        page = Robolectric.buildActivity(Activity.class).setup();
        activity = page.get();
        ocr = new Ocr();
        ocr.attach(new UniSDKInstance(activity));
    }

    /** The reply of a JS method as the JS side reads it: the callback's data written as JSON. */
    private static JSONObject call(BiConsumer<JSONObject, UniJSCallback> method, JSONObject options) {
        Object[] reply = new Object[1];
        // Only the last data passed to the callback is kept, and only if the callback runs before
        // the method returns.
        method.accept(options, data -> reply[0] = data);
        return JSON.parseObject(JSON.toJSONString(reply[0]));
    }

    private JSONObject ocr(JSONObject options) {
        return call(ocr::ocr, options);
    }

    @Test
    public void addRepliesTheSum() {
        JSONObject json = call(ocr::add, JSON.parseObject("{\"a\":1,\"b\":2}"));
        assertEquals(0, (int) json.getInteger("code"));
        assertEquals(3, (int) json.getInteger("result"));
    }

    @Test
    public void ocrReadsTheTextLinesOfAFile() throws Exception {
        File image = new File(activity.getCacheDir(), "hello.png");
        try (InputStream in = getClass().getResourceAsStream("/hello.png")) {
            Files.copy(in, image.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        JSONObject options = new JSONObject();
        options.put("file", "[\"file://" + image.getPath() + "\"]");
        JSONObject reply = ocr(options);

        assertEquals(0, (int) reply.getInteger("code"));
        // hello.png on the test classpath must hold exactly this one line; textresult lists the
        // words per line, and fullresult gives the same lines with their geometry.
        assertEquals("Hello OCR 2026", reply.getJSONArray("textresult").getString(0));
        JSONObject line = reply.getJSONArray("fullresult").getJSONObject(0);
        assertEquals("Hello OCR 2026", line.getString("words"));
        JSONObject bounds = line.getJSONObject("bounds");
        assertTrue(bounds.getInteger("left") < bounds.getInteger("right"));
        JSONArray location = line.getJSONArray("location");
        assertEquals(4, location.size());
        // location runs corner by corner from the top-left, so point 0 shares the box's left edge
        // and point 2 its bottom edge.
        assertEquals(bounds.getInteger("left"), location.getJSONObject(0).getInteger("x"));
        assertEquals(bounds.getInteger("bottom"), location.getJSONObject(2).getInteger("y"));
    }

    @Test
    public void ocrRefusesMissingDoubleAndUnreadableInput() {
        JSONObject none = ocr(new JSONObject());
        assertEquals(-1, (int) none.getInteger("code"));
        // With neither option the reply is code -1, with an error text in textresult instead of a
        // list.
        assertEquals("请提交file参数或base64参数", none.getString("textresult"));

        JSONObject both = new JSONObject();
        both.put("file", "/a.png");
        both.put("base64", "AAAA");
        assertEquals("file参数和base64参数只能提交一个", ocr(both).getString("textresult"));

        JSONObject missing = new JSONObject();
        missing.put("file", "file:///no/such.png");
        JSONObject reply = ocr(missing);
        assertEquals(-1, (int) reply.getInteger("code"));
        assertEquals("文件无访问权限或者不存在/no/such.png", reply.getString("textresult"));
    }

    @Test
    public void ocrStillRepliesWhenNoActivityIsOpen() {
        // Pausing, stopping and destroying the page leaves the module attached to a dead Activity;
        // ocr must still call back with -1 rather than throw.
        page.pause().stop().destroy();
        assertEquals(-1, (int) ocr(new JSONObject()).getInteger("code"));
    }

    @Test
    public void ocrRetriesABlankImageThreeTimes() {
        Bitmap blank = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        blank.compress(Bitmap.CompressFormat.PNG, 100, png);
        JSONObject options = new JSONObject();
        options.put("base64", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        JSONObject reply = ocr(options);

        assertEquals(-1, (int) reply.getInteger("code"));
        // retryCount 3 with an empty textresult array shows that every attempt was made and failed
        // before Ocr gave up.
        assertEquals(3, (int) reply.getInteger("retryCount"));
        assertFalse(reply.getJSONArray("textresult").iterator().hasNext());
    }
}
