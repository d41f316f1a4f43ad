package com.norvolio.games.funnybounce;

import java.security.Permission;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The device's part of a run: a decoder that knows the app's sounds, a System.exit that leaves the JVM, and a network
 * that keeps the app's outside fetches on this machine (a proxy at 127.0.0.1:9, where nothing listens, unless a test
 * points it at its own server).
 */
public final class Host {
	/** Thrown in place of System.exit; carries the status. */
	public static final class Exit extends SecurityException {
		public final int status;

		Exit(int status) {
			super("System.exit(" + status + ")");
			this.status = status;
		}
	}

	/** A fresh process: the app's singletons start empty. */
	public static void start() {
		// Both singletons are cleared. SoundManager's field is private, so it is set through
		// reflection.
		GameState.instance = null;
		try {
			java.lang.reflect.Field sounds = SoundManager.class.getDeclaredField("instance");
			sounds.setAccessible(true);
			sounds.set(null, null);
		} catch (ReflectiveOperationException e) {
			// If the field is renamed, every test fails here.
			throw new AssertionError(e);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
		// Every sound reports 1000 ms, so loading one never fails.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		System.setSecurityManager(new SecurityManager() {
			// Every other permission is allowed; only exit is trapped.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// Surefire's own exit is let through so the test JVM can still end.
				for (StackTraceElement frame : new Throwable().getStackTrace()) {
					if (frame.getClassName().startsWith("org.apache.maven.surefire")) {
						return;
					}
				}
				throw new Exit(status);
			}
		});
	}
}
