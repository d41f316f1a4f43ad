/*
 * Keeps the live bullets and the one bitmap they share. spawn adds a bullet aimed at a target, and
 * update moves each bullet and drops those above GameConfig.startY or off either side of the
 * screen. draw renders a copy of the list, and hits tests one item against the bullets and removes
 * the first one that overlaps it. Removals are gathered as indices during iteration and deleted
 * afterwards under the list's lock, the same lock draw takes to copy the list. After release the
 * list and bitmap are null, so no other method may be called.
 */
package com.norvolio.games.funnybounce.floor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import com.norvolio.common.Dimens;
import com.norvolio.games.funnybounce.GameAssets;
import com.norvolio.games.funnybounce.GameConfig;
import com.norvolio.games.funnybounce.SoundManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BulletManager {

	private List bullets = new ArrayList();
	private Bitmap bulletImage = GameAssets.instance.loadBitmap("bullet.png", 2);
	/**
	 * Cached bitmap size, used as each bullet's box in hits.
	 */
	private float bulletWidth ;
	private float bulletHeight ;

	public BulletManager() {
		bulletWidth = (float) bulletImage.getWidth();
		bulletHeight = (float) bulletImage.getHeight();
	}

	public final List getBullets() {
		return bullets;
	}

	public final void spawn(float x, float y, float targetX, float targetY) {
		this.bullets.add(new Bullet(x, y, targetX, targetY));
	}

	public final void update(float s, long elapsedMillis) {
		try {
			int[] remove;
			int removeCount = 0;
			int index = 0;
			Iterator iterator;

			Bullet bullet;

			remove = new int[10];

			for (iterator = this.bullets.iterator(); iterator.hasNext(); index++) {
				bullet = (Bullet) iterator.next();
				try {
					bullet.update(s, elapsedMillis);

					if (bullet.getY() < GameConfig.startY || bullet.getX() < 0
							|| bullet.getX() > Dimens.screenWidth) {
						remove[removeCount] = index;
						removeCount++;
					}
				} catch (Exception e) {
					Log.e("error", "===");
				}
			}

			synchronized (this.bullets) {
				// Deleting from the highest index down keeps the remaining recorded indices valid.
				// On this raw List an int argument selects remove(int), so it removes by position,
				// not by value.
				for (int i = removeCount - 1; i >= 0; i--) {
					this.bullets.remove(remove[i]);
				}
			}
		} catch (Exception e) {
			Log.e("error update Bullet", "===");
		}
	}

	public final void draw(Canvas canvas) {
		List copy;

		synchronized (this.bullets) {
			// The snapshot is taken under the lock, so drawing does not iterate the list while
			// update or hits delete from it.
			copy = new ArrayList(this.bullets);
		}
		try {

			for (Iterator iterator = copy.iterator(); iterator.hasNext();) {
				Bullet bullet = (Bullet) iterator.next();
				try {
					bullet.draw(canvas, bulletImage);
				} catch (Exception e) {
					Log.e("error draw Bullet item", "===");
				}
			}

		} catch (Exception e) {
			Log.e("error draw Bullet out", "===");
		}
	}

	// Removes the first bullet that hits the item and reports whether one did.
	public final boolean hits(BounceItem item) {
		boolean collision = false;
		try {
			// Only extra-large items are tested; any other item returns false without touching the
			// bullets.
			if (!item.isExtraLarge()) {
				return false;
			}
			
			int[] remove;
			int removeCount = 0;
			int index = 0;
			Iterator iterator;
			Bullet bullet;
			try {
				// Types 12 and 13 use renderX and screenY as the item's corner, anchorY as its
				// width and anchorX as its height. On each axis the two centers must be closer
				// than the sum of the half sizes; for example, a bullet width of 10 and an anchorY
				// of 40 allow a horizontal gap of under 25.
				if (item.getType() == 13 || item.getType() == 12) {
					remove = new int[10];

					for (iterator = this.bullets.iterator(); iterator.hasNext(); index++) {
						bullet = (Bullet) iterator.next();
						try {
							float length1 = (float) (item.getRenderX() + item.getAnchorY() / 2.0F);
							float length2 = (float) (bullet.getX() + bulletWidth / 2);

							if (Math.abs(length1 - length2) < bulletWidth / 2 + 0.5
									* item.getAnchorY()) {
								length1 = (float) (item.getScreenY() + item.getAnchorX() / 2.0F);
								length2 = (float) (bullet.getY() + bulletHeight / 2);

								if (Math.abs(length1 - length2) < (double) (bulletHeight / 2)
										+ (double) (item.getAnchorX()) * 0.5) {
									remove[removeCount] = index;
									removeCount++;
									collision = true;

									// play the barrier-dead sound and stop the warning
									SoundManager.playEffect(19);
									SoundManager.pauseWarning();
									// The break ends the scan at the first hit, so one call
									// removes at most one bullet and plays the sound once.
									break;
								}
							}
						} catch (Exception e) {
							Log.e("error Bullet judgeCollipsion with property", "===");
						}
					}

					synchronized (this.bullets) {
						for (int i = removeCount - 1; i >= 0; i--) {
							this.bullets.remove(remove[i]);
						}
					}
				} else {
					// Every other type uses posX and posY as the corner, margin as the width and
					// bodyHeight as the height, with the same center-distance test.
					remove = new int[10];
					index = 0;
					for (iterator = this.bullets.iterator(); iterator.hasNext(); index++) {
						bullet = (Bullet) iterator.next();
						try {
							float length1 = (float) (item.getPosX() + item.getMargin() / 2.0F);
							float length2 = (float) (bullet.getX() + bulletWidth / 2);

							if (Math.abs(length1 - length2) < bulletWidth / 2 + 0.5
									* item.getMargin()) {
								length1 = (float) (item.getPosY() + item.getBodyHeight() / 2.0F);
								length2 = (float) (bullet.getY() + bulletHeight / 2);

								if (Math.abs(length1 - length2) < item.getBodyHeight() / 2.0F
										+ bulletHeight / 2) {
									remove[removeCount] = index;
									removeCount++;
									collision = true;

									// play the barrier-dead sound and stop the warning
									SoundManager.playEffect(19);
									SoundManager.pauseWarning();
									break;
								}
							}
						} catch (Exception e) {
							Log.e("error Bullet judgeCollipsion with move item", "===");
						}
					}

					synchronized (this.bullets) {
						for (int i = removeCount - 1; i >= 0; i--) {
							this.bullets.remove(remove[i]);
						}
					}
				}
			} catch (Exception e) {
				Log.e("error draw Bullet out", "===");
			}

		} catch (Exception e) {
			Log.e("error draw Bullet out", "===");
		}
		
		return collision;
	}

	public final void clear() {
		bullets.clear();
	}

	public final void release() {
		this.bullets = null;

		this.bulletImage.recycle();
		this.bulletImage = null;
	}
}
