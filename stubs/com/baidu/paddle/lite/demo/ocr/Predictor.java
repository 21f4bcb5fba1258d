// Stand-in for Paddle-Lite's OCR demo predictor, whose native library and model files can't be
// had here: recognition is handed on to Debian's tesseract program (chi_sim+eng).
package com.baidu.paddle.lite.demo.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Predictor {
    private Context context;

    /**
     * Here modelDir and labelPath are ignored and true is always returned, while the Paddle-Lite
     * predictor loads its model and label list from them and returns false when that fails.
     */
    public boolean init(Context context, String modelDir, String labelPath) {
        this.context = context;
        return true;
    }

    /**
     * threadNum and drawResult are ignored here, and the bitmap goes through a temporary PNG to
     * the tesseract program.
     */
    public List<OcrResult> runOcr(Bitmap bitmap, int threadNum, boolean drawResult)
            throws IOException, InterruptedException {
        File png = File.createTempFile("ocr", ".png", context.getCacheDir());
        try {
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Process process = new ProcessBuilder("tesseract", png.getPath(), "stdout", "-l", "chi_sim+eng", "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String tsv;
            try (InputStream in = process.getInputStream()) {
                tsv = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            if (process.waitFor() != 0) {
                throw new IOException("tesseract exited with " + process.exitValue());
            }
            return parseLines(tsv);
        } finally {
            png.delete();
        }
    }

    public void releaseModel() {
        context = null;
    }

    /** Level 4 rows are text lines with their box; the level 5 rows after one are its words. */
    private static List<OcrResult> parseLines(String tsv) {
        List<OcrResult> results = new ArrayList<>();
        OcrResult line = null;
        for (String row : tsv.split("\n")) {
            String[] f = row.split("\t");
            if (f.length < 10 || !f[0].matches("\\d+")) continue;
            int level = Integer.parseInt(f[0]);
            if (level == 4) {
                int left = Integer.parseInt(f[6]), top = Integer.parseInt(f[7]);
                int right = left + Integer.parseInt(f[8]), bottom = top + Integer.parseInt(f[9]);
                line = new OcrResult();
                line.words = "";
                line.bounds = new Rect(left, top, right, bottom);
                line.location.add(new Point(left, top));
                line.location.add(new Point(right, top));
                line.location.add(new Point(right, bottom));
                line.location.add(new Point(left, bottom));
                results.add(line);
            } else if (level == 5 && line != null && f.length > 11 && !f[11].trim().isEmpty()) {
                line.words = line.words.isEmpty() ? f[11].trim() : line.words + " " + f[11].trim();
            }
        }
        results.removeIf(result -> result.words.isEmpty());
        return results;
    }
}
