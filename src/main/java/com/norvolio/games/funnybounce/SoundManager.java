/*
 * Holds all game audio in static state: four longer tracks played through MediaPlayer and
 * twenty-five short effects in a SoundPool. init must run first, because its constructor sets the
 * context, the pool and the arrays that every static method reads. Each track is re-prepared
 * asynchronously and reaches musicPlayers, where playSound and pauseSound look for it, only once
 * onPrepared has run. playEffect plays a sample at the media volume and remembers its stream id,
 * which pauseWarning uses for effect 18. Starting tracks and effects is skipped while
 * GameState.instance.musicOn is false.
 */
package com.norvolio.games.funnybounce;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.prilalia.fengkjump.R;

public final class SoundManager implements MediaPlayer.OnPreparedListener {
	
	/**
	 * Set once by init and never replaced; it is also the OnPreparedListener for the four tracks.
	 */
	private static SoundManager instance;
	/**
	 * Context from the first init call, used for resource loading and for the lazy AudioManager
	 * lookup.
	 */
	private static Context context;
	/**
	 * Players as the constructor created them; a player is copied into musicPlayers only after its
	 * asynchronous preparation completes.
	 */
	private static MediaPlayer bgmPlayer, balloonPlayer, tornadoPlayer, cheerPlayer;
	/**
	 * Slot 0 background, 1 balloontime, 2 tornado, 3 cheer, filled by onPrepared; a slot stays
	 * null while its track is still preparing or if it failed to load.
	 */
	private static MediaPlayer[] musicPlayers; 
	private static SoundPool soundPool;
	/**
	 * Sample id for each effect number 0 to 24, as returned by SoundPool.load; callers pass that
	 * effect number to playEffect.
	 */
	private static int[] soundIds;
	/**
	 * Stream id of the latest play of each effect, overwritten on every playEffect; it is 0 until
	 * that effect has been played.
	 */
	private static int[] streamIds;
	
	private static AudioManager audioManager;
	
	private SoundManager(Context context) {
		SoundManager.context = context;
		
		musicPlayers = new MediaPlayer[4];
		
		// Up to seven effects sound at once on the media stream; when more are requested,
		// SoundPool stops one of the running streams to make room.
		soundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
		// sound effects
		soundIds = new int[25];
		streamIds = new int[25];
		
		try {
			// MediaPlayer.create returns an already prepared player or null. stop moves it to the
			// Stopped state, so prepareAsync can run again and deliver onPrepared to this
			// listener. Without the stop, prepareAsync would throw IllegalStateException and the
			// track would never reach its slot.
			bgmPlayer = MediaPlayer.create(context, R.raw.background);
			if (bgmPlayer != null) {
				bgmPlayer.stop();
				bgmPlayer.setOnPreparedListener(this);
				bgmPlayer.prepareAsync();
			}
		} catch (IllegalStateException e) {
		}
		
		try {
			// Same create, stop and prepareAsync sequence as the background track; a failure is
			// swallowed and slot 1 stays null.
			balloonPlayer = MediaPlayer.create(context, R.raw.balloontime);
			if (balloonPlayer != null) {
				balloonPlayer.stop();
				balloonPlayer.setOnPreparedListener(this);
				balloonPlayer.prepareAsync();
			}
		} catch (IllegalStateException e) {
			
		}
		
		try {
			tornadoPlayer = MediaPlayer.create(context, R.raw.tornado);
			if (tornadoPlayer != null) {
				tornadoPlayer.stop();
				tornadoPlayer.setOnPreparedListener(this);
				tornadoPlayer.prepareAsync();
			}
		} catch (IllegalStateException e) {
			
		}
		
		try {
			cheerPlayer = MediaPlayer.create(context, R.raw.cheer);
			if (cheerPlayer != null) {
				cheerPlayer.stop();
				cheerPlayer.setOnPreparedListener(this);
				cheerPlayer.prepareAsync();
			}
		} catch (IllegalStateException e) {
			
		}

		// Each effect is loaded at priority 1 into a fixed index that callers pass to playEffect;
		// for example, 18 is barrier_warning and 19 is barrier_dead. SoundPool loads
		// asynchronously, so playing an index before its sample is ready produces no sound.
		if (soundPool != null) {
			try {
				if (soundIds[0] > 0) {
					soundPool.unload(soundIds[0]);
				}
				
				soundIds[0] = soundPool.load(context, R.raw.button_click, 1);
			} catch (IllegalStateException e) {
				
			}
			try {
				if (soundIds[1] > 0) {
					soundPool.unload(soundIds[1]);
				}
				
				soundIds[1] = soundPool.load(context, R.raw.failed, 1);
			} catch (IllegalStateException e) {
				
			}
			try {
				if (soundIds[2] > 0) {
					soundPool.unload(soundIds[2]);
				}
				
				soundIds[2] = soundPool.load(context, R.raw.go, 1);
			} catch (IllegalStateException e) {
				
			}
			try {
				if (soundIds[3] > 0) {
					soundPool.unload(soundIds[3]);
				}
				
				soundIds[3] = soundPool.load(context, R.raw.jump_normal, 1);
			} catch (IllegalStateException e) {
				
			}
			try {
				if (soundIds[4] > 0) {
					soundPool.unload(soundIds[4]);
				}
				
				soundIds[4] = soundPool.load(context, R.raw.jump_spring, 1);
			} catch (IllegalStateException e) {
				
			}
			try {
				if (soundIds[5] > 0) {
					soundPool.unload(soundIds[5]);
				}
				
				soundIds[5] = soundPool.load(context, R.raw.jump_trapoline, 1);
			} catch (IllegalStateException e) {
				
			}
			try {
				if (soundIds[6] > 0) {
					soundPool.unload(soundIds[6]);
				}
				
				soundIds[6] = soundPool.load(context, R.raw.kidscheer, 1);
			} catch (IllegalStateException e) {
				
			}
			try {
				if (soundIds[7] > 0) {
					soundPool.unload(soundIds[7]);
				}
				
				soundIds[7] = soundPool.load(context, R.raw.plate_break, 1);
			} catch (IllegalStateException e) {
				
			}
			
			try {
				if (soundIds[8] > 0) {
					soundPool.unload(soundIds[8]);
				}
				
				soundIds[8] = soundPool.load(context, R.raw.obstacle, 1);
			} catch (IllegalStateException e) {
				
			}
			// radish
			try {
				// Indices 9 to 16 hold the eight samples radishc through radishj, in that order.
				if (soundIds[9] > 0) {
					soundPool.unload(soundIds[9]);
				}
				
				soundIds[9] = soundPool.load(context, R.raw.radishc, 1);
			} catch (IllegalStateException e) {
				
			}
			try {
				if (soundIds[10] > 0) {
					soundPool.unload(soundIds[10]);
				}
				
				soundIds[10] = soundPool.load(context, R.raw.radishd, 1);
			} catch (IllegalStateException e) {
				
			}
			try {
				if (soundIds[11] > 0) {
					soundPool.unload(soundIds[11]);
				}
				
				soundIds[11] = soundPool.load(context, R.raw.radishe, 1);
			} catch (IllegalStateException e) {
				
			}
			try {
				if (soundIds[12] > 0) {
					soundPool.unload(soundIds[12]);
				}
				
				soundIds[12] = soundPool.load(context, R.raw.radishf, 1);
			} catch (IllegalStateException e) {
				
			}
			try {
				if (soundIds[13] > 0) {
					soundPool.unload(soundIds[13]);
				}
				
				soundIds[13] = soundPool.load(context, R.raw.radishg, 1);
			} catch (IllegalStateException e) {
				
			}
			try {
				if (soundIds[14] > 0) {
					soundPool.unload(soundIds[14]);
				}
				
				soundIds[14] = soundPool.load(context, R.raw.radishh, 1);
			} catch (IllegalStateException e) {
				
			}
			try {
				if (soundIds[15] > 0) {
					soundPool.unload(soundIds[15]);
				}
				
				soundIds[15] = soundPool.load(context, R.raw.radishi, 1);
			} catch (IllegalStateException e) {
				
			}
			try {
				if (soundIds[16] > 0) {
					soundPool.unload(soundIds[16]);
				}
				
				soundIds[16] = soundPool.load(context, R.raw.radishj, 1);
			} catch (IllegalStateException e) {
				
			}
			
			try {
				if (soundIds[17] > 0) {
					soundPool.unload(soundIds[17]);
				}
				
				soundIds[17] = soundPool.load(context, R.raw.jump_tail, 1);
			} catch (IllegalStateException e) {
				
			}
			
			try {
				if (soundIds[18] > 0) {
					soundPool.unload(soundIds[18]);
				}
				
				soundIds[18] = soundPool.load(context, R.raw.barrier_warning, 1);
			} catch (IllegalStateException e) {
				
			}

			try {
				if (soundIds[19] > 0) {
					soundPool.unload(soundIds[19]);
				}
				
				soundIds[19] = soundPool.load(context, R.raw.barrier_dead, 1);
			} catch (IllegalStateException e) {
				
			}
			
			try {
				if (soundIds[20] > 0) {
					soundPool.unload(soundIds[20]);
				}
				
				soundIds[20] = soundPool.load(context, R.raw.bullet, 1);
			} catch (IllegalStateException e) {
				
			}
			
			try {
				if (soundIds[21] > 0) {
					soundPool.unload(soundIds[21]);
				}
				
				soundIds[21] = soundPool.load(context, R.raw.deadbybananaskin, 1);
			} catch (IllegalStateException e) {
				
			}
			
			try {
				if (soundIds[22] > 0) {
					soundPool.unload(soundIds[22]);
				}
				
				soundIds[22] = soundPool.load(context, R.raw.deadbytornado, 1);
			} catch (IllegalStateException e) {				
			}
			
			try {
				if (soundIds[23] > 0) {
					soundPool.unload(soundIds[23]);
				}				
				soundIds[23] = soundPool.load(context, R.raw.getprops, 1);
			} catch (IllegalStateException e) {				
			}
			
			try {
				if (soundIds[24] > 0) {
					soundPool.unload(soundIds[24]);
				}				
				soundIds[24] = soundPool.load(context, R.raw.rollingstone, 1);
			} catch (IllegalStateException e) {				
			}
		}
	}
	
	/**
	 * Pauses only the stream id stored by the latest playEffect(18); before any such play the id
	 * is 0 and nothing happens. Any Throwable, including one raised because init never ran, is
	 * swallowed.
	 */
	public static void pauseWarning() {
		try {
			if (audioManager == null) {
				audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			}

			if (streamIds[18] != 0) {
				soundPool.pause(streamIds[18]);
			}
		} catch (Throwable e) {
			
		}
	}
	
	/**
	 * Starts track slot soundNumber (0 to 3) only when music is on, the slot has been prepared and
	 * the track is not already playing, so repeated calls neither restart nor stack it. A paused
	 * track resumes where it stopped. An index outside 0 to 3 throws, and the exception is only
	 * logged.
	 */
	public static void playSound(int soundNumber) {
		try {
			MediaPlayer mPlayer;
			if (GameState.instance.musicOn) {
				mPlayer = musicPlayers[soundNumber];
				if (mPlayer != null && !mPlayer.isPlaying()) {
					mPlayer.start();
				}
			}
		} catch (Exception e) {
			Log.e("sound error", "====");
		}
	}
	
	/**
	 * Only the first call builds the manager; later calls, even with a different context, change
	 * nothing.
	 */
	public static void init(Context context) {
		if (instance == null) {
			instance = new SoundManager(context);
		}
	}
	
	/**
	 * Returns true only when the slot held a playing track and this call paused it; an empty, idle
	 * or out-of-range slot gives false. Unlike playSound, it ignores the musicOn setting.
	 */
	public static boolean pauseSound(int soundNumber) {
		
		try {
			MediaPlayer mPlayer = musicPlayers[soundNumber];
			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.pause();
				return true;
			}
		} catch (Exception e) {
			Log.e("sound error", "====");
		}
		return false;
	}
	
	public static void playEffect(int soundNumber) {
		try {
			if (audioManager == null) {
				audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			}
						
			if (GameState.instance.musicOn) {
				if (soundNumber >= 0 && soundNumber < 25) {
					// Volume is the media stream level as a fraction of its maximum; for example,
					// level 9 of 15 gives 0.6 on both channels. The sample then plays once at
					// priority 1 and normal rate.
					float curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
							/ (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					// The returned stream id replaces any earlier one for this effect, which is
					// why pauseWarning reaches only the newest warning stream.
					streamIds[soundNumber] = soundPool.play(soundIds[soundNumber], curVolume,
							curVolume, 1, 0, 1f);
				}
			}
		} catch (Throwable e) {
			
		}
	}
	
	/**
	 * Releases the four raw players and nulls their fields, then unloads each listed sample whose
	 * id is positive.
	 */
	@Override
	public final void finalize() {
		if (bgmPlayer != null)
			bgmPlayer.release();
		bgmPlayer = null;
		
		if (balloonPlayer != null)
			balloonPlayer.release();
		balloonPlayer = null;
		
		if (tornadoPlayer != null)
			tornadoPlayer.release();
		tornadoPlayer = null;
		
		if (cheerPlayer != null)
			cheerPlayer.release();
		cheerPlayer = null;
		
		if (soundPool != null) {
			if (soundIds[0] > 0)
				soundPool.unload(soundIds[0]); // clicking
			if (soundIds[1] > 0)
				soundPool.unload(soundIds[1]); // fail
			if (soundIds[2] > 0)
				soundPool.unload(soundIds[2]); // go
			if (soundIds[3] > 0)
				soundPool.unload(soundIds[3]);
			if (soundIds[4] > 0)
				soundPool.unload(soundIds[4]);
			if (soundIds[5] > 0)
				soundPool.unload(soundIds[5]);
			if (soundIds[6] > 0)
				soundPool.unload(soundIds[6]);
			if (soundIds[7] > 0)
				soundPool.unload(soundIds[7]);
			if (soundIds[8] > 0)
				soundPool.unload(soundIds[8]);
			
			if (soundIds[16] > 0)
				soundPool.unload(soundIds[16]);
			if (soundIds[17] > 0)
				soundPool.unload(soundIds[17]);
			if (soundIds[18] > 0)
				soundPool.unload(soundIds[18]);
			if (soundIds[19] > 0)
				soundPool.unload(soundIds[19]);
			if (soundIds[20] > 0)
				soundPool.unload(soundIds[20]);
			if (soundIds[21] > 0)
				soundPool.unload(soundIds[21]);
			if (soundIds[22] > 0)
				soundPool.unload(soundIds[22]);
			if (soundIds[23] > 0)
				soundPool.unload(soundIds[23]);
			if (soundIds[24] > 0)
				soundPool.unload(soundIds[24]);
		}
	}

	/**
	 * Matches the prepared player by identity against the four raw fields and stores it in its
	 * musicPlayers slot; background, balloon and tornado loop, while cheer plays once and stops.
	 */
	@Override
	public final void onPrepared(MediaPlayer mp) {
		if (mp == bgmPlayer) {
			musicPlayers[0] = mp;
			musicPlayers[0].setLooping(true);
		} else if (mp == balloonPlayer) {
			musicPlayers[1] = mp;
			musicPlayers[1].setLooping(true);
		} else if (mp == tornadoPlayer) {
			musicPlayers[2] = mp;
			musicPlayers[2].setLooping(true);
		} else if (mp == cheerPlayer) {
			musicPlayers[3] = mp;
			musicPlayers[3].setLooping(false);
		}
	}
}
