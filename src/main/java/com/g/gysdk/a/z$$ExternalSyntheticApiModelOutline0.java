/*
 * Static helpers that each construct or configure one Android framework object (notification
 * channel, EXIF reader, media muxer, keystore key-spec builder, bitmap color space) under one
 * overloaded name, so each call resolves by its argument types alone; they share no state.
 */
package com.g.gysdk.a;

import android.app.NotificationChannel;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.media.ExifInterface;
import android.media.MediaMuxer;
import android.security.keystore.KeyGenParameterSpec;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

/** Holder for calls into newer framework APIs. */
public final class z$$ExternalSyntheticApiModelOutline0 {
	public static NotificationChannel m(String channelId,
										CharSequence channelName, int importance) {
		return new NotificationChannel(channelId, channelName, importance);
	}

	/**
	 * Constructor failures surface to the caller as IOException rather than being caught here.
	 */
	public static ExifInterface m(FileDescriptor fd) throws IOException {
		return new ExifInterface(fd);
	}

	public static ExifInterface m(InputStream inputStream) throws IOException {
		return new ExifInterface(inputStream);
	}

	public static MediaMuxer m(FileDescriptor fd, int format) throws IOException {
		return new MediaMuxer(fd, format);
	}

	/**
	 * Returns an unbuilt builder that callers finish configuring before calling build().
	 */
	public static KeyGenParameterSpec.Builder m(String keystoreAlias,
												int purposes) {
		return new KeyGenParameterSpec.Builder(keystoreAlias, purposes);
	}

	public static void m() {
		// no-op
	}

	/**
	 * Mutates the caller's options in place, so later decodes using them pick up this color space.
	 */
	public static void m(BitmapFactory.Options options, ColorSpace colorSpace) {
		options.inPreferredColorSpace = colorSpace;
	}
}
