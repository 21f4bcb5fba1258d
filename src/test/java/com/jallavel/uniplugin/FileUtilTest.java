/*
 * Checks FileUtil's Uri-to-path helpers under Robolectric, where the shadow content resolver
 * serves registered byte streams and cursors in place of a real provider. A content Uri must come
 * back as a copy inside the files directory, a file Uri as its own path and other schemes as null.
 * A display name with parent steps must be cut to its last name.
 */
package com.jallavel.uniplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void contentUriIsCopiedIntoTheFilesDirectory() throws Exception {
        byte[] bytes = {1, 2, 3, 4, 5};
        Uri uri = Uri.parse("content://com.melnerio.app.picker/images/7");
        // The shadow resolver answers openInputStream for this Uri with these five bytes, so the
        // copy can be compared byte for byte.
        shadowOf(context.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));

        File copy = new File(FileUtil.getFilePathByUri(context, uri));
        assertEquals(context.getFilesDir(), copy.getParentFile());
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void fileUriGivesItsPathAndOtherSchemesNull() {
        assertEquals("/sdcard/DCIM/a.png", FileUtil.getFilePathByUri(context, Uri.parse("file:///sdcard/DCIM/a.png")));
        assertNull(FileUtil.getFilePathByUri(context, Uri.parse("http://localhost/a.png")));
    }

    @Test
    public void displayNameCannotLeaveTheFilesDirectory() {
        Uri uri = Uri.parse("content://com.melnerio.app.picker/images/8");
        shadowOf(context.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{9}));
        // Only what the helper reads is overridden: the display-name column is found at index 0,
        // moveToFirst always succeeds and close does nothing.
        shadowOf(context.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override
            public int getColumnIndex(String columnName) {
                return OpenableColumns.DISPLAY_NAME.equals(columnName) ? 0 : -1;
            }

            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int columnIndex) {
                return "../../evil.png";
            }

            @Override
            public void close() {
            }
        });

        // Both parent steps must be dropped, leaving files/evil.png rather than a path two levels
        // above the files directory.
        assertEquals(new File(context.getFilesDir(), "evil.png").getPath(), FileUtil.getFilePathForN(context, uri));
    }
}
