// Stand-in for Paddle-Lite's OCR demo result: one recognised text line.
package com.baidu.paddle.lite.demo.ocr;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class OcrResult {
    public String words;
    public Rect bounds;
    public List<Point> location = new ArrayList<>();
}
