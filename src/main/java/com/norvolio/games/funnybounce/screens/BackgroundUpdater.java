/*
 * Thread body that swaps the play screen's background and foreground images according to rowIndex.
 * It calls postBackgroundUpdate once the new images and offsets are set.
 */
package com.norvolio.games.funnybounce.screens;

import com.norvolio.common.Dimens;
import com.norvolio.games.funnybounce.GameAssets;
import com.norvolio.games.funnybounce.GameConfig;

final class BackgroundUpdater extends Thread
{
    private GamePlayScreen screen;

    BackgroundUpdater(GamePlayScreen gamePlay)
    {
        screen = gamePlay;
    }

    @Override
    public final void run()
    {
        // Branches are checked from the highest row down: 240 and up, 210 to 239, 150 to 209, 120
        // to 149, and everything below 120. Branches that change the foreground also move it and
        // shift the background offset by 2 units; background-only branches shift it by 1 unit.
        if (screen.rowIndex >= 240)
        {
            screen.background.finish();
            // For scrollSpeed 1 and unitPx 2, this places the foreground at -50 - 8 = -58.
            screen.foreground.setY(-25 * Dimens.unitPx * GameConfig.scrollSpeed - 4 * Dimens.unitPx);
            screen.background.setBitmap(GameAssets.instance.loadBitmap("background7.jpg", 1));
            screen.background.setOffsetY(screen.background.getOffsetY() - 2 * Dimens.unitPx);
            screen.foreground.setBitmap(GameAssets.instance.loadBitmap("foreground4.png", 1));
        }
        else if (screen.rowIndex >= 210 && screen.rowIndex < 240)
        {
            screen.background.setBitmap(GameAssets.instance.loadBitmap("background6.jpg", 1));
            screen.background.setOffsetY(screen.background.getOffsetY() - 1 * Dimens.unitPx);
        }
        else if (screen.rowIndex >= 150 && screen.rowIndex < 210)
        {
            screen.foreground.setY(-25 * Dimens.unitPx * GameConfig.scrollSpeed - 4 * Dimens.unitPx);
            screen.background.setBitmap(GameAssets.instance.loadBitmap("background5.jpg", 1));
            screen.background.setOffsetY(screen.background.getOffsetY() - 2 * Dimens.unitPx);
            screen.foreground.setBitmap(GameAssets.instance.loadBitmap("foreground3.png", 1));
        }
        else if (screen.rowIndex >= 120 && screen.rowIndex < 150)
        {
            screen.background.setBitmap(GameAssets.instance.loadBitmap("background4.jpg", 1));
            screen.background.setOffsetY(screen.background.getOffsetY() - 1 * Dimens.unitPx);
        }
        else
        {
            screen.foreground.setY(-25 * Dimens.unitPx * GameConfig.scrollSpeed - 4 * Dimens.unitPx);
            screen.background.setBitmap(GameAssets.instance.loadBitmap("background3.jpg", 1));
            screen.background.setOffsetY(screen.background.getOffsetY() - 2 * Dimens.unitPx);
            screen.foreground.setBitmap(GameAssets.instance.loadBitmap("foreground2.png", 1));
        }

        // Called after every setter, so the screen is told only once the swap is complete.
        screen.postBackgroundUpdate();
    }
}
