/*
 * Refreshes the play screen's high-score line on every message it receives, whatever the message
 * holds.
 */
package com.norvolio.games.funnybounce.screens;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.norvolio.common.Dimens;
import com.norvolio.common.TextTruncator;

final class CountdownHandler extends Handler
{
    private GamePlayScreen screen;

    CountdownHandler(GamePlayScreen gamePlay)
    {
        screen = gamePlay;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        super.handleMessage(msg);

        if (screen.highScore > 0)
        {
            // The name is cut to fit 70 times Dimens.scale of width in scorePaint, then followed
            // by the score.
            String result = TextTruncator.ellipsize(screen.playerName, screen.scorePaint, 70.0F * Dimens.scale);
            screen.statusText.setText(result + " : " + screen.highScore + " ");
            screen.statusImage.setVisibility(View.VISIBLE);
        }
        else
        {
            screen.statusText.setText(" ");
            // INVISIBLE hides the image but keeps its layout space.
            screen.statusImage.setVisibility(View.INVISIBLE);
        }
    }
}
