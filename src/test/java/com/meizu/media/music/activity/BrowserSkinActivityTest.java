/*
 * Writes a small red PNG to a temporary file, turns the Wifi property on only while Wifi.register
 * runs, and then opens BrowserSkinActivity with the file's URI under the "url" extra. The test
 * waits until the big_pic view holds an image, clicks it, and expects the activity to be
 * finishing.
 */
package com.meizu.media.music.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ruiwei.host.HostRunner;
import com.ruiwei.host.Wifi;
import com.ruiwei.media.music.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The big picture viewer shows the picture its extras name, and a tap on it closes the viewer. */
@RunWith(HostRunner.class)
public class BrowserSkinActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void showsTheNamedPictureAndATapClosesIt() throws Exception {
        File picture = tmp.newFile("skin.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 64 by 64 bitmap filled with red gives the viewer a picture it can decode; PNG is
            // lossless, so the quality argument of 100 has no effect.
            Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The viewer shows pictures only while connected.
        System.setProperty(Wifi.PROPERTY, "true");
        // The property is cleared in finally, so it is set only while register runs and does not
        // reach later tests even if register throws.
        try {
            Wifi.register();
        } finally {
            System.clearProperty(Wifi.PROPERTY);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserSkinActivity.class)
                .putExtra("url", Uri.fromFile(picture).toString());
        BrowserSkinActivity activity = Robolectric.buildActivity(BrowserSkinActivity.class, intent).setup().get();
        SimpleDraweeView shown = activity.findViewById(R.id.big_pic);
        // The image loads off the test thread, so the test polls until the hierarchy reports an
        // image before it clicks.
        HostRunner.await(() -> shown.getHierarchy().hasImage());

        // The click must make the activity call finish(), which isFinishing then reports.
        shown.performClick();
        assertTrue(activity.isFinishing());
    }
}
