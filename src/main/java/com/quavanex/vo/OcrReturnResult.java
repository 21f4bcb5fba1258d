/*
 * Plain bean for one recognised text line: the words read, their bounding Rect and a list of
 * corner Points. Setters store the given references as they are, getters return them, and every
 * field is null until set.
 */
package com.quavanex.vo;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

public class OcrReturnResult {
    private String words;
    private Rect bounds;
    private List<Point> location;

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public Rect getBounds() {
        return bounds;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    public List<Point> getLocation() {
        return location;
    }

    public void setLocation(List<Point> location) {
        this.location = location;
    }
}
