package com.norvolio.games.funnybounce;

import java.security.Permission;

import org.robolectric.shadows.ShadowMediaPlayer;

/** The device's part of a run: a decoder that knows the app's sounds, and a System.exit that leaves the JVM. */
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
		GameState.instance = null;
		try {
			java.lang.reflect.Field sounds = SoundManager.class.getDeclaredField("instance");
			sounds.setAccessible(true);
			sounds.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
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
