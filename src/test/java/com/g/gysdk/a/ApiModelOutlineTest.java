/*
 * Checks, under Robolectric, calls of the statically imported m against Android framework objects:
 * a notification channel, Exif read from a stream and from a file descriptor, an MPEG-4 muxer, a
 * keystore key spec and a bitmap color space. Each check compares the returned or changed object
 * with the arguments passed in, so a call that drops or alters one fails the test. The nested
 * shadow is installed for the whole class through @Config and matters only to the descriptor-based
 * Exif read.
 */
package com.g.gysdk.a;

import static com.g.gysdk.a.z$$ExternalSyntheticApiModelOutline0.m;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.media.ExifInterface;
import android.media.MediaMuxer;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ApiModelOutlineTest.ShadowDupLinux.class)
public class ApiModelOutlineTest {
    /** Robolectric's Os.dup gives null; this one gives the descriptor itself, as ExifInterface reads it once. */
    @Implements(className = "libcore.io.Linux", isInAndroidSdk = false)
    public static class ShadowDupLinux extends ShadowLinux {
        @Implementation
        protected FileDescriptor dup(FileDescriptor fd) {
            // Because no copy is made, the reader shares the test's own descriptor, so the stream
            // that owns it must stay open until the Exif read ends, which the try block below
            // ensures.
            return fd;
        }
    }

    /** A JPEG that holds only an Exif block with orientation 6 (rotated 90 degrees). */
    private static final byte[] JPEG = {
            (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0,
            'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0,
            (byte) 0xFF, (byte) 0xD9};

    @Test
    public void eachCallBuildsWhatItIsGiven() throws Exception {
        NotificationChannel channel = m("id", "name", NotificationManager.IMPORTANCE_LOW);
        assertEquals("id", channel.getId());
        assertEquals("name", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());

        assertEquals(6, m(new ByteArrayInputStream(JPEG)).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        // The same bytes go to a real temporary file so the descriptor overload gets a descriptor
        // backed by a file.
        File jpeg = File.createTempFile("exif", ".jpg");
        Files.write(jpeg.toPath(), JPEG);
        try (FileInputStream in = new FileInputStream(jpeg)) {
            assertEquals(6, m(in.getFD()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        }

        // Opened "rw" so the descriptor is both writable and seekable.
        try (RandomAccessFile out = new RandomAccessFile(File.createTempFile("muxer", ".mp4"), "rw")) {
            MediaMuxer muxer = m(out.getFD(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            assertNotNull(muxer);
            muxer.release();
        }

        // The purposes are bit flags, so the check below expects the whole combined mask back, not
        // one flag.
        int purposes = KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT;
        KeyGenParameterSpec spec = m("alias", purposes).build();
        assertEquals("alias", spec.getKeystoreAlias());
        assertEquals(purposes, spec.getPurposes());

        // This call has no assertion; the test only requires that it returns without throwing.
        m();

        BitmapFactory.Options options = new BitmapFactory.Options();
        ColorSpace p3 = ColorSpace.get(ColorSpace.Named.DISPLAY_P3);
        m(options, p3);
        // assertSame requires the very ColorSpace instance to be stored in the options, not an
        // equal one.
        assertSame(p3, options.inPreferredColorSpace);
    }
}
