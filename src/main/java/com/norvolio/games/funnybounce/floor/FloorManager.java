/*
 * Generates, moves, draws and hit-tests collectible items laid out in rows stacked upward from a
 * start y. generateFloors fills the rows between a given start y and GameConfig.floorTopY. Each
 * row gets scattered single items, a periodic absorber item or, rarely, a whole preset pattern,
 * all appended to floorItems, and the method returns the y where the next call should continue.
 * update shifts every item in both lists and moves items between floorItems and activeItems
 * depending on whether their bottom edge has reached GameConfig.bottomLimit; active items are
 * dropped once their y reaches one and a half screen heights. draw renders snapshots of both
 * lists, checkCollision tests one item against a box, and the two bounceOffPlayer methods set one
 * item's direction and speed from its offset to a given centre. The lists are created only by
 * reset, so reset must run after construction, and again after releaseLists, before any call that
 * touches them.
 */
package com.norvolio.games.funnybounce.floor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import com.norvolio.common.Dimens;
import com.norvolio.games.funnybounce.GameAssets;
import com.norvolio.games.funnybounce.GameConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Group codes shared by drawing, collision and update: 1 and 3 use the radish bitmap and size, 2
 * the carrot, 5 the absorber, 6 bigger and 7 parachute. Any other group is not drawn, never
 * collides and counts as zero height in update.
 */
public final class FloorManager
{

    /**
     * Caches each bitmap's size once so layout, culling and hit tests read ints instead of
     * querying bitmaps; floorItems and activeItems stay null here and are created only by reset.
     */
    public FloorManager(Random random)
    {
        sideToggle = false;
        gapTolerance = 6;
        streak = 0;
        streakUp = true;
        lastFloorY = 0.0F;
        lastFloorRow = 0;
        radishBitmap = GameAssets.instance.loadBitmap("radish.png", 2);
        carrotBitmap = GameAssets.instance.loadBitmap("carrot.png", 2);
        absorberBitmap = GameAssets.instance.loadBitmap("absorbershoeprops.png", 2);
        biggerBitmap = GameAssets.instance.loadBitmap("bigger.png", 2);
        parachuteBitmap = GameAssets.instance.loadBitmap("parachute.png", 2);
        radishWidth = radishBitmap.getWidth();
        radishHeight = radishBitmap.getHeight();
        carrotHeight = carrotBitmap.getHeight();
        carrotWidth = carrotBitmap.getWidth();
        biggerHeight = biggerBitmap.getHeight();
        biggerWidth = biggerBitmap.getWidth();
        absorberHeight = absorberBitmap.getHeight();
        absorberWidth = absorberBitmap.getWidth();
        parachuteWidth = parachuteBitmap.getWidth();
        parachuteHeight = parachuteBitmap.getHeight();
        // Starting spacing before the first absorber item; generateFloors replaces it with a
        // row-based gap each time it places an absorber, and reset restores this start value.
        minFloorGap = GameConfig.maxCombo * 3;
        this.random = random;
        // Number of possible left x values that keep a whole radish on screen: a 480 px screen and
        // a 40 px radish give 441, so nextInt(xRange) yields 0 to 440.
        xRange = (Dimens.screenWidth - radishBitmap.getWidth()) + 1;
    }

    /**
     * Returns a uniform int from min to max inclusive, e.g. (15, 19) gives bound 5 and one of 15
     * to 19. If the bound handed to Random.nextInt is not positive, it throws
     * IllegalArgumentException, which is caught, logged and turned into a result of -1.
     */
    private int randomInRange(int min, int max)
    {
        int bound = max - min + 1;
        if(bound == 0)
            bound = min;
        int num = -1;
        try
        {
            num = min + random.nextInt(bound);
        }
        catch(Exception e)
        {
            Log.e("error", "===");
        }
        return num;
    }

    /**
     * The mover's x and y are the bitmap's top-left corner, which is why items are raised by their
     * own height when they are added.
     */
    private static void drawFood(Canvas canvas, Bitmap bitmap, OscillatingMover mover)
    {
        canvas.drawBitmap(bitmap, mover.getX(), mover.getY(), null);
    }

    /**
     * The item's group picks its bitmap; an exception on one item is logged and the loop carries
     * on, so one bad item does not stop the rest of the list from drawing.
     */
    private void drawFoodList(Canvas canvas, List list)
    {
        for(Iterator iterator = list.iterator(); iterator.hasNext();)
        {
            OscillatingMover foodItem = (OscillatingMover)iterator.next();
            try
            {
                switch(foodItem.getGroup())
                {
                    case 1:
                    case 3:
                        drawFood(canvas, radishBitmap, foodItem);
                        break;

                    case 2:
                        drawFood(canvas, carrotBitmap, foodItem);
                        break;

                    case 5:
                        drawFood(canvas, absorberBitmap, foodItem);
                        break;

                    case 6:
                        drawFood(canvas, biggerBitmap, foodItem);
                        break;

                    case 7:
                        drawFood(canvas, parachuteBitmap, foodItem);
                        break;
                }
            }
            catch(Exception e)
            {
                Log.e("===", "food draw error!!!");
            }
        }
    }

    /**
     * Called only by the preset patterns. sideToggle flips on every call here and in addFloor, so
     * consecutive items get alternating reversed flags. With a non-zero carrotChance, a draw at or
     * below it makes a carrot (group 2), otherwise a radish (group 1); the item is then raised by
     * its bitmap height so its bottom edge sits on the requested y.
     */
    private void addFood(OscillatingMover mover, float carrotChance)
    {
        sideToggle = !sideToggle;
        mover.setReversed(sideToggle);
        if(carrotChance != 0.0F && random.nextFloat() <= carrotChance)
        {
            mover.setGroup(2);
            mover.setY(mover.getY() - (float)carrotHeight);
        } else
        {
            mover.setGroup(1);
            mover.setY(mover.getY() - (float)radishHeight);
        }
        floorItems.add(mover);
    }

    /**
     * Places one scattered single item. Carrots are possible (0.2%) only for rowIndex up to 70,
     * 151 to 160 or 241 to 250. Otherwise 5% become group 3, and the remaining radishes have a
     * further 5% chance of mover.randomize with the radish width.
     */
    private void addFloor(OscillatingMover mover, int rowIndex)
    {
        float prob = 0.002F;
        if(rowIndex > 70 && !(rowIndex > 150 && rowIndex <= 160) && (rowIndex <= 240 || rowIndex > 250))
            prob = 0.0F;
        sideToggle = !sideToggle;
        mover.setReversed(sideToggle);
        if(prob != 0.0F && random.nextFloat() <= prob)
        {
            mover.setGroup(2);
            mover.setY(mover.getY() - (float)carrotHeight);
        } else
        if(random.nextFloat() < 0.05F)
        {
            mover.setGroup(3);
            mover.setY(mover.getY() - (float)radishHeight);
        } else
        {
            mover.setGroup(1);
            mover.setY(mover.getY() - (float)radishHeight);
            if(random.nextFloat() < 0.05F)
                mover.randomize(random, radishWidth);
        }
        floorItems.add(mover);
        // Tracks the highest row that has received a floor; lastFloorY is stored as the item's
        // raised y plus the carrot height, which for a carrot is exactly the row's y.
        if(mover.getRow() > lastFloorRow)
        {
            lastFloorRow = mover.getRow();
            lastFloorY = mover.getY() + (float)carrotHeight;
        }
    }

    /**
     * rowIndex selects difficulty bands (pattern set, carrot odds, floor density), while row
     * numbers continue from lastFloorRow and each new row sits one cellSize higher than the last.
     * The result is lastFloorY: startY if nothing changed it, the value addFloor stored for a new
     * highest row, or the end of a preset pattern.
     */
    public final float generateFloors(int rowIndex, float startY)
    {
        lastFloorY = startY;
        int newRows = 0;
        // Counts whole rows between startY and floorTopY, e.g. startY 500, floorTopY 100 and
        // cellSize 40 give 10 rows; a startY not greater than floorTopY gives none.
        if(lastFloorY > GameConfig.floorTopY)
            newRows = (int)(lastFloorY - GameConfig.floorTopY) / GameConfig.cellSize;
        // floors and baseY are fixed for the whole call, so every row's number and y come from the
        // starting values even while addFloor raises lastFloorRow and lastFloorY inside the loop.
        int floors = lastFloorRow;
        float baseY = lastFloorY;
        int rowOffset = 0;
        int l = 1;
        while(l <= newRows)
        {
            rowOffset++;
            float floorY = baseY - (float)(GameConfig.cellSize * rowOffset);
            int row = floors + rowOffset;
            float foodProp = random.nextFloat();
            // A 0.5% draw per row; every other row takes the absorber or scattered-floor path
            // below.
            if(foodProp < 0.005F)
            {
                // Rare case: lay out a whole food pattern and stop generating
                int patternSet = rowIndex > 75 && rowIndex <= 90 || rowIndex > 165 && rowIndex <= 180 || rowIndex > 255 && rowIndex <= 270 ? 2 : 1;
                int firstType;
                int lastType;
                if(patternSet == 1)
                {
                    firstType = 1;
                    lastType = 7;
                } else
                {
                    firstType = 8;
                    lastType = 11;
                }
                float carrotChance = 0.0F;
                // Only types 4, 6 and 7 pass carrotChance on, to their top item or items. It is
                // 0.5 for rowIndex up to 70, 151 to 160 or 241 to 250 and 0 elsewhere, so outside
                // those bands no pattern item can become a carrot.
                if(rowIndex <= 70 || rowIndex > 150 && rowIndex <= 160 || rowIndex > 240 && rowIndex <= 250)
                    carrotChance = 0.5F;
                // Uniform over the chosen set, e.g. set 1 gives nextInt(7) + 1, one of 1 to 7.
                int foodType = random.nextInt((lastType - firstType) + 1) + firstType;
                // Left x that centres a carrot-wide item; both halves are divided as ints before
                // the float conversion.
                float centerX = Dimens.screenWidth / 2 - carrotWidth / 2;
                switch(foodType)
                {
                // Five columns 2·gridSize apart from the left edge over 16 rows; reserving row +
                // 17 leaves the rows 16 and 17 above the base empty.
                case 1:
                    for(int line = 0; line < 16; line++)
                    {
                        for(int col = 0; col < 5; col++)
                            addFood(new OscillatingMover(col * 2 * GameConfig.gridSize, floorY - (float)(GameConfig.cellSize * line), 0), 0.0F);

                    }

                    lastFloorRow = row + 17;
                    lastFloorY = floorY - (float)(GameConfig.cellSize * 17);
                    break;

                // The same block, three columns wide.
                case 2:
                    for(int line = 0; line < 16; line++)
                    {
                        for(int col = 0; col < 3; col++)
                            addFood(new OscillatingMover(col * 2 * GameConfig.gridSize, floorY - (float)(GameConfig.cellSize * line), 0), 0.0F);

                    }

                    lastFloorRow = row + 17;
                    lastFloorY = floorY - (float)(GameConfig.cellSize * 17);
                    break;

                // Four lines of ten adjacent items, each line two cells above the previous one,
                // spanning 7 of the 10 reserved cells.
                case 3:
                    for(int line = 0; line < 4; line++)
                    {
                        for(int col = 0; col < 10; col++)
                            addFood(new OscillatingMover(col * GameConfig.gridSize, floorY - (float)(GameConfig.cellSize * line * 2), 0), 0.0F);

                    }

                    lastFloorRow = row + 10;
                    lastFloorY = floorY - (float)(GameConfig.cellSize * 10);
                    break;

                // An upward arrow: a 16-item shaft at centerX, then rows of 7, 5 and 3 centred on
                // it at 16, 18 and 20 cells, and one tip at 22 cells that is the only item in this
                // shape that can be a carrot.
                case 4:
                    for(int line = 0; line < 16; line++)
                        addFood(new OscillatingMover(centerX, floorY - (float)(GameConfig.cellSize * line), 0), 0.0F);

                    for(int col = 0; col < 7; col++)
                        addFood(new OscillatingMover((col - 3) * GameConfig.gridSize + centerX, floorY - (float)(GameConfig.cellSize * 16), 0), 0.0F);

                    for(int col = 0; col < 5; col++)
                        addFood(new OscillatingMover((col - 2) * GameConfig.gridSize + centerX, floorY - (float)(GameConfig.cellSize * 18), 0), 0.0F);

                    for(int col = 0; col < 3; col++)
                        addFood(new OscillatingMover((col - 1) * GameConfig.gridSize + centerX, floorY - (float)(GameConfig.cellSize * 20), 0), 0.0F);

                    addFood(new OscillatingMover(centerX, floorY - (float)(GameConfig.cellSize * 22), 0), carrotChance);
                    lastFloorRow = row + 24;
                    lastFloorY = floorY - (float)(GameConfig.cellSize * 24);
                    break;

                // Steps 0 to 11 trace a full circle of patternRadius around (centerX, floorY −
                // patternRadius): the right half from the bottom up, then the left half from the
                // top down. Steps 12 to 23 repeat this at two thirds of the radius about the same
                // centre, so the rings are concentric. Coordinates are truncated to ints.
                case 5:
                    // two circles in 30 degree steps, the upper one at two thirds of the radius
                    for(int step = 0; step < 24; step++)
                        if(step <= 6)
                            addFood(new OscillatingMover((int)(centerX + Math.sin(0.5235987755982988D * step) * GameConfig.patternRadius), (int)(floorY - (GameConfig.patternRadius - Math.cos(0.5235987755982988D * step) * GameConfig.patternRadius)), 0), 0.0F);
                        else
                        if(step > 6 && step < 12)
                            addFood(new OscillatingMover((int)(centerX - Math.sin(0.5235987755982988D * (step - 6)) * GameConfig.patternRadius), (int)(floorY - (GameConfig.patternRadius + Math.cos(0.5235987755982988D * (step - 6)) * GameConfig.patternRadius)), 0), 0.0F);
                        else
                        if(step >= 12 && step <= 18)
                            addFood(new OscillatingMover((int)(centerX + 2D * (Math.sin(0.5235987755982988D * (step - 12)) * GameConfig.patternRadius) / 3D), (int)(floorY - (GameConfig.patternRadius - 2D * (Math.cos(0.5235987755982988D * (step - 12)) * GameConfig.patternRadius) / 3D)), 0), 0.0F);
                        else
                        if(step > 18 && step < 24)
                            addFood(new OscillatingMover((int)(centerX - 2D * (Math.sin(0.5235987755982988D * (step - 18)) * GameConfig.patternRadius) / 3D), (int)(floorY - (GameConfig.patternRadius + 2D * (Math.cos(0.5235987755982988D * (step - 18)) * GameConfig.patternRadius) / 3D)), 0), 0.0F);

                    lastFloorRow = row + 11;
                    lastFloorY = floorY - (float)(GameConfig.cellSize * 11);
                    break;

                // Steps 0 to 19 swing left of centerX by up to patternRadius over rows 0 to 19,
                // then steps 0 to 18 swing right over rows 20 to 38, forming an S. The final item
                // at row 39 sits back at centerX, since sin(π) is effectively zero, and may be a
                // carrot.
                case 6:
                    // sine wave in 9 degree steps
                    for(int step = 0; step < 20; step++)
                        addFood(new OscillatingMover((float)(centerX - Math.sin(0.15707963267948966D * step) * GameConfig.patternRadius), floorY - (float)(GameConfig.cellSize * step), 0), 0.0F);

                    for(int step = 0; step < 19; step++)
                        addFood(new OscillatingMover((float)(centerX + Math.sin(0.15707963267948966D * step) * GameConfig.patternRadius), floorY - (float)(GameConfig.cellSize * (step + 20)), 0), 0.0F);

                    addFood(new OscillatingMover((float)(centerX + Math.sin(Math.PI) * GameConfig.patternRadius), floorY - (float)(GameConfig.cellSize * 39), 0), carrotChance);
                    lastFloorRow = row + 42;
                    lastFloorY = floorY - (float)(GameConfig.cellSize * 42);
                    break;

                // The same S using waveAmplitude, shifted left by 20 × Dimens.density pixels and
                // doubled by a twin item 2·gridSize to the right of every point; each of the two
                // tip items gets half of carrotChance, e.g. 0.25 each when it is 0.5.
                case 7:
                {
                    float waveX = centerX - 20F * Dimens.density;
                    for(int step = 0; step < 20; step++)
                    {
                        float x = (float)(waveX - Math.sin(0.15707963267948966D * step) * GameConfig.waveAmplitude);
                        float y = floorY - (float)(GameConfig.cellSize * step);
                        addFood(new OscillatingMover(x, y, 0), 0.0F);
                        addFood(new OscillatingMover(x + (float)(GameConfig.gridSize * 2), y, 0), 0.0F);
                    }

                    for(int step = 0; step < 19; step++)
                    {
                        float x = (float)(waveX + Math.sin(0.15707963267948966D * step) * GameConfig.waveAmplitude);
                        float y = floorY - (float)(GameConfig.cellSize * (step + 20));
                        addFood(new OscillatingMover(x, y, 0), 0.0F);
                        addFood(new OscillatingMover(x + (float)(GameConfig.gridSize * 2), y, 0), 0.0F);
                    }

                    float endX = (float)(waveX + Math.sin(Math.PI) * GameConfig.waveAmplitude);
                    float endY = floorY - (float)(GameConfig.cellSize * 39);
                    addFood(new OscillatingMover(endX, endY, 0), 0.5F * carrotChance);
                    addFood(new OscillatingMover(endX + (float)(GameConfig.gridSize * 2), endY, 0), carrotChance * 0.5F);
                    lastFloorRow = row + 42;
                    lastFloorY = floorY - (float)(GameConfig.cellSize * 42);
                    break;
                }

                // Six blocks six cells apart, each a flat row of four adjacent items. Even blocks
                // start at the left edge and odd blocks are placed from the right edge inward
                // (screenWidth − 4·gridSize up to screenWidth − gridSize), zig-zagging side to
                // side up to 30 cells high.
                case 8:
                {
                    int blockHeight = GameConfig.cellSize * 6;
                    for(int block = 0; block < 6; block++)
                    {
                        int blockOffset = blockHeight * block;
                        for(int col = 0; col < 4; col++)
                        {
                            float x = 0.0F;
                            if(block % 2 == 0)
                                x = col * GameConfig.gridSize;
                            else
                                x = Dimens.screenWidth - (4 - col) * GameConfig.gridSize;
                            addFood(new OscillatingMover(x, floorY - (float)blockOffset, 0), 0.0F);
                        }

                    }

                    lastFloorRow = row + 35;
                    lastFloorY = floorY - (float)(GameConfig.cellSize * 35);
                    break;
                }

                // Each block stacks items 2, 2 and 1 on rising cells. Columns 0 and 1 sit on the
                // base at gridSize and 2·gridSize, columns 2 and 3 sit one cell up at the same x,
                // and column 4 sits two cells up at 1.5·gridSize. Odd blocks mirror these as
                // screenWidth minus the same offsets.
                case 9:
                {
                    int blockHeight = GameConfig.cellSize * 6;
                    float x = 0.0F;
                    float y = 0.0F;
                    for(int block = 0; block < 6; block++)
                    {
                        int blockOffset = blockHeight * block;
                        for(int col = 0; col < 5; col++)
                        {
                            switch(col)
                            {
                            default:
                                break;

                            case 0:
                            case 1:
                                if(block % 2 == 0)
                                    x = (col + 1) * GameConfig.gridSize;
                                else
                                    x = Dimens.screenWidth - (col + 1) * GameConfig.gridSize;
                                y = floorY - (float)blockOffset;
                                break;

                            case 2:
                            case 3:
                                if(block % 2 == 0)
                                    x = (col - 1) * GameConfig.gridSize;
                                else
                                    x = Dimens.screenWidth - (col - 1) * GameConfig.gridSize;
                                y = (floorY - (float)blockOffset) - (float)GameConfig.cellSize;
                                break;

                            case 4:
                                if(block % 2 == 0)
                                    x = GameConfig.gridSize * 3 / 2;
                                else
                                    x = Dimens.screenWidth - GameConfig.gridSize * 3 / 2;
                                y = (floorY - (float)blockOffset) - (float)(GameConfig.cellSize * 2);
                                break;
                            }
                            addFood(new OscillatingMover(x, y, 0), 0.0F);
                        }

                    }

                    lastFloorRow = row + 35;
                    lastFloorY = floorY - (float)(GameConfig.cellSize * 35);
                    break;
                }

                // Each block is a diagonal of five items. x steps one gridSize per column,
                // mirrored from the right edge on odd blocks, while y rises half a cell per column
                // with int division, e.g. cellSize 40 gives offsets 0, 20, 40, 60, 80.
                case 10:
                {
                    int blockHeight = GameConfig.cellSize * 6;
                    for(int block = 0; block < 6; block++)
                    {
                        int blockOffset = blockHeight * block;
                        for(int col = 0; col < 5; col++)
                        {
                            float x = 0.0F;
                            if(block % 2 == 0)
                                x = col * GameConfig.gridSize;
                            else
                                x = Dimens.screenWidth - (5 - col) * GameConfig.gridSize;
                            addFood(new OscillatingMover(x, (floorY - (float)blockOffset) - (float)((GameConfig.cellSize * col) / 2), 0), 0.0F);
                        }

                    }

                    lastFloorRow = row + 35;
                    lastFloorY = floorY - (float)(GameConfig.cellSize * 35);
                    break;
                }

                // Like type 9 but shaped 2-1-2: two items on the base, one a cell up at
                // 1.5·gridSize, and two more two cells up at gridSize and 2·gridSize.
                case 11:
                {
                    int blockHeight = GameConfig.cellSize * 6;
                    float x = 0.0F;
                    float y = 0.0F;
                    for(int block = 0; block < 6; block++)
                    {
                        int blockOffset = blockHeight * block;
                        for(int col = 0; col < 5; col++)
                        {
                            switch(col)
                            {
                            default:
                                break;

                            case 0:
                            case 1:
                                if(block % 2 == 0)
                                    x = (col + 1) * GameConfig.gridSize;
                                else
                                    x = Dimens.screenWidth - (col + 1) * GameConfig.gridSize;
                                y = floorY - (float)blockOffset;
                                break;

                            case 2:
                                if(block % 2 == 0)
                                    x = GameConfig.gridSize * 3 / 2;
                                else
                                    x = Dimens.screenWidth - GameConfig.gridSize * 3 / 2;
                                y = (floorY - (float)blockOffset) - (float)GameConfig.cellSize;
                                break;

                            case 3:
                            case 4:
                                if(block % 2 == 0)
                                    x = (col - 2) * GameConfig.gridSize;
                                else
                                    x = Dimens.screenWidth - (col - 2) * GameConfig.gridSize;
                                y = (floorY - (float)blockOffset) - (float)(GameConfig.cellSize * 2);
                                break;
                            }
                            addFood(new OscillatingMover(x, y, 0), 0.0F);
                        }

                    }

                    lastFloorRow = row + 35;
                    lastFloorY = floorY - (float)(GameConfig.cellSize * 35);
                    break;
                }
                }
                // Leaves the while loop, not only the switch, so the remaining requested rows are
                // skipped; the rows the pattern reserved in lastFloorRow and lastFloorY become
                // this call's result.
                break;
            }
            if(row - lastSpecialRow > minFloorGap)
            {
                // Time for an absorber item; the gap to the next one grows with the row
                lastSpecialRow = row;
                // Example: an absorber at row 500 sets the gap to 150, so the next one waits until
                // a row above 650.
                if(row >= 900)
                    minFloorGap = 180;
                else
                if(row >= 675)
                    minFloorGap = 165;
                else
                if(row >= 450)
                    minFloorGap = 150;
                else
                if(row >= 150)
                    minFloorGap = 135;
                else
                    minFloorGap = 120;
                // Absorbers sit at the left edge with no lift, so their top-left corner, not their
                // bottom, is on the row's y; they do not advance lastFloorRow.
                OscillatingMover mover = new OscillatingMover(0.0F, floorY, row);
                mover.setGroup(5);
                mover.setY(mover.getY() - 0.0F);
                floorItems.add(mover);
            } else
            {
                // Density bands by rowIndex: slots is the most strips a row can be split into, and
                // chance is each strip's odds of getting a floor. A rowIndex of 91 to 150, 181 to
                // 210 or above 225 falls to the sparsest setting, one slot at 0.1%.
                int slots;
                float chance;
                if(rowIndex <= 75)
                {
                    slots = 3;
                    chance = 0.05F;
                } else
                if(rowIndex > 75 && rowIndex <= 90)
                {
                    slots = 2;
                    chance = 0.04F;
                } else
                if(rowIndex > 150 && rowIndex <= 165)
                {
                    slots = 2;
                    chance = 0.04F;
                } else
                if(rowIndex > 165 && rowIndex <= 180)
                {
                    slots = 1;
                    chance = 0.03F;
                } else
                if(rowIndex > 210 && rowIndex <= 225)
                {
                    slots = 1;
                    chance = 0.03F;
                } else
                {
                    slots = 1;
                    chance = 0.001F;
                }
                try
                {
                    // one item per distinct row close to the current one
                    List nearby = new ArrayList();
                    for(Iterator iterator = floorItems.iterator(); iterator.hasNext();)
                    {
                        OscillatingMover item = (OscillatingMover)iterator.next();
                        try
                        {
                            // Rows from row − gapTolerance to row + gapTolerance count, and only
                            // the first item of each row is kept, so nearby.size() is the number
                            // of distinct occupied rows around this one.
                            if(Math.abs(row - item.getRow()) <= gapTolerance)
                            {
                                boolean known = false;
                                for(int index = 0; index < nearby.size(); index++)
                                {
                                    if(((OscillatingMover)nearby.get(index)).getRow() == item.getRow())
                                    {
                                        known = true;
                                        break;
                                    }
                                }
                                if(!known)
                                    nearby.add(item);
                            }
                        }
                        catch(Exception e)
                        {
                            Log.e("error", "===");
                        }
                    }

                    // columns is 0 to slots, and 0 leaves the row without scattered floors.
                    // Example: screenWidth 480 and 3 columns give 160 px strips, and with a 40 px
                    // radish columnRange is 121, so each item lands 0 to 120 px from its strip's
                    // left edge. A strip narrower than a radish makes nextInt throw, and the outer
                    // catch logs it and skips the rest of the row.
                    int columns = random.nextInt(slots + 1);
                    if(columns > 0)
                    {
                        int columnWidth = Dimens.screenWidth / columns;
                        int columnRange = (columnWidth - radishBitmap.getWidth()) + 1;
                        if(random.nextFloat() < chance)
                            addFloor(new OscillatingMover(random.nextInt(columnRange), floorY, row), rowIndex);
                        for(int column = 1; column < columns; column++)
                            if(random.nextFloat() < chance)
                                addFloor(new OscillatingMover(random.nextInt(columnRange) + column * columnWidth, floorY, row), rowIndex);

                    }
                    // nearby was gathered before this row's own floors were added, so they do not
                    // count. Up to row 75, and from row 8 on, an extra floor is added when exactly
                    // one nearby row is occupied; above row 75 one is added only when none is. The
                    // extra goes on a random earlier row within gapTolerance, e.g. row 20 picks
                    // from 15 to 19, and its y moves down by the row difference times cellSize.
                    int size = nearby.size();
                    if(row <= 75)
                    {
                        if(row >= 8 && size <= 2 && size == 1)
                        {
                            OscillatingMover neighbour = (OscillatingMover)nearby.get(0);
                            int lowRow = row - gapTolerance;
                            int extraRow;
                            // Redraws until the pick differs from the occupied neighbour's row, so
                            // the extra floor never lands on it; with gapTolerance 6 there are
                            // five candidates.
                            do
                                extraRow = randomInRange(lowRow + 1, row - 1);
                            while(extraRow == neighbour.getRow());
                            addFloor(new OscillatingMover(random.nextInt(xRange), (float)((row - extraRow) * GameConfig.cellSize) + floorY, extraRow), rowIndex);
                        }
                    } else
                    if(size == 0)
                    {
                        int extraRow = randomInRange((row - gapTolerance) + 1, row - 1);
                        addFloor(new OscillatingMover(random.nextInt(xRange), (float)((row - extraRow) * GameConfig.cellSize) + floorY, extraRow), rowIndex);
                    }
                }
                catch(Exception e)
                {
                    Log.e("", " newFloorsTh6 =====floorth==" + row + "==floorY==" + floorY + "=lastFloors=" + lastFloorRow + "==lastFloorsY==" + lastFloorY);
                }
            }
            l++;
        }
        return lastFloorY;
    }

    /**
     * bounds gives the box's left x at [0], its top y at [1] and its half extents at [3] and [5];
     * the group is passed in rather than read from the mover. Overlap is tested centre to centre
     * on each axis against the sum of half sizes, e.g. a 40 px radish (half 20) and a box half
     * width of 30 overlap horizontally while their centres are less than 50 px apart. Returns 21
     * for groups 1 and 3, 22 carrot, 23 absorber, 24 bigger, 25 parachute, or 0.
     */
    public final int checkCollision(OscillatingMover mover, int group, float bounds[])
    {
        float boxX = bounds[0];
        float boxY = bounds[1];
        float halfWidth = bounds[3];
        float halfHeight = bounds[5];
        int result = 0;
        switch(group)
        {
        case 1:
        case 3:
            if(Math.abs((mover.getX() + (float)(radishWidth / 2)) - (boxX + halfWidth)) < halfWidth + (float)(radishWidth / 2) && Math.abs((mover.getY() + (float)(radishHeight / 2)) - (boxY + halfHeight)) < halfHeight + (float)(radishHeight / 2))
                result = 21;
            break;

        case 2:
            if(Math.abs((mover.getX() + (float)(carrotWidth / 2)) - (boxX + halfWidth)) < halfWidth + (float)(carrotWidth / 2) && Math.abs((mover.getY() + (float)(carrotHeight / 2)) - (boxY + halfHeight)) < halfHeight + (float)(carrotHeight / 2))
                result = 22;
            break;

        case 5:
            if(Math.abs((mover.getX() + (float)(absorberWidth / 2)) - (boxX + halfWidth)) < halfWidth + (float)(absorberWidth / 2) && Math.abs((mover.getY() + (float)(absorberHeight / 2)) - (boxY + halfHeight)) < halfHeight + (float)(absorberHeight / 2))
                result = 23;
            break;

        case 6:
            if(Math.abs((mover.getX() + (float)(biggerWidth / 2)) - (boxX + halfWidth)) < halfWidth + (float)(biggerWidth / 2) && Math.abs((mover.getY() + (float)(biggerHeight / 2)) - (boxY + halfHeight)) < halfHeight + (float)(biggerHeight / 2))
                result = 24;
            break;

        case 7:
            if(Math.abs((mover.getX() + (float)(parachuteWidth / 2)) - (boxX + halfWidth)) < halfWidth + (float)(parachuteWidth / 2) && Math.abs((mover.getY() + (float)(parachuteHeight / 2)) - (boxY + halfHeight)) < halfHeight + (float)(parachuteHeight / 2))
                result = 25;
            break;
        }
        // Radish and carrot hits move streak back and forth between 1 and 8. From 0 after reset it
        // climbs 1, 2 … 8, then falls 7 … 1, then climbs again; other results leave it as it is.
        if(result == 22 || result == 21)
            if(streakUp)
            {
                streak++;
                if(streak >= 8)
                {
                    streak = 8;
                    streakUp = false;
                }
            } else
            {
                streak--;
                if(streak <= 1)
                {
                    streak = 1;
                    streakUp = true;
                }
            }
        return result;
    }

    /**
     * The only place the lists are created; it also rewinds row tracking, absorber spacing and the
     * streak, while sideToggle, lastFloorY and gapTolerance keep their values.
     */
    public final void reset()
    {
        floorItems = null;
        floorItems = new ArrayList();
        activeItems = null;
        activeItems = new ArrayList();
        lastFloorRow = 0;
        lastSpecialRow = 0;
        minFloorGap = GameConfig.maxCombo * 3;
        streak = 0;
        streakUp = true;
    }

    /**
     * dx and dy go to every item's own update first, so the checks below use the moved positions.
     * Floor items whose bottom edge reaches bottomLimit become active, and active items whose
     * bottom is back above it return; an item moved across in the first pass is re-checked in the
     * second and stays active.
     */
    public final void update(float dx, float dy)
    {
        for(Iterator iterator = floorItems.iterator(); iterator.hasNext(); ((OscillatingMover)iterator.next()).update(dx, dy));
        for(Iterator iterator1 = activeItems.iterator(); iterator1.hasNext(); ((OscillatingMover)iterator1.next()).update(dx, dy));
        // Indices are collected and removed afterwards from last to first: removing while
        // iterating would break the iterator, and ascending removal would shift later indices. The
        // array holds 100 per call; beyond that the store throws, the catch logs it, and that item
        // stays in floorItems until the next call.
        int toRemove[] = new int[100];
        int removeCount = 0;
        int index = 0;
        for(Iterator iterator2 = floorItems.iterator(); iterator2.hasNext();)
        {
            OscillatingMover item = (OscillatingMover)iterator2.next();
            try
            {
                int height = 0;
                switch(item.getGroup())
                {
                case 1:
                case 3:
                    height = radishHeight;
                    break;

                case 2:
                    height = carrotHeight;
                    break;

                case 5:
                    height = absorberHeight;
                    break;

                case 6:
                    height = biggerHeight;
                    break;

                case 7:
                    height = parachuteHeight;
                    break;
                }
                if(height + item.getY() >= GameConfig.bottomLimit)
                {
                    toRemove[removeCount] = index;
                    removeCount++;
                    activeItems.add(item);
                }
            }
            catch(Exception e)
            {
                Log.e("===", "food mantanceList error!!!");
            }
            index++;
        }

        for(int l = removeCount - 1; l >= 0; l--)
            floorItems.remove(toRemove[l]);

        // Same scheme with room for 15 removals per call; active items are dropped entirely once
        // their y reaches 1.5 screen heights, e.g. 1200 on an 800 px screen.
        int toRemoveActive[] = new int[15];
        int activeIndex = 0;
        int activeCount = 0;
        for(Iterator iterator = activeItems.iterator(); iterator.hasNext();)
        {
            OscillatingMover item = (OscillatingMover)iterator.next();
            try
            {
                int height = 0;
                switch(item.getGroup())
                {
                case 1:
                case 3:
                    height = radishHeight;
                    break;

                case 2:
                    height = carrotHeight;
                    break;

                case 5:
                    height = absorberHeight;
                    break;

                case 6:
                    height = biggerHeight;
                    break;

                case 7:
                    height = parachuteHeight;
                    break;
                }
                if(height + item.getY() < GameConfig.bottomLimit)
                {
                    toRemoveActive[activeCount] = activeIndex;
                    activeCount++;
                    floorItems.add(item);
                } else
                if(item.getY() >= Dimens.screenHeight * 3 / 2)
                {
                    toRemoveActive[activeCount] = activeIndex;
                    activeCount++;
                }
            }
            catch(Exception e)
            {
                Log.e("===", "food mantanceList error!!!");
            }
            activeIndex++;
        }

        for(int l1 = activeCount - 1; l1 >= 0; l1--)
            activeItems.remove(toRemoveActive[l1]);

    }

    /**
     * Index-based removal shifts every later active item down by one, so indices a caller holds
     * for those items drop by one.
     */
    public final void removeActiveAt(int index)
    {
        activeItems.remove(index);
    }

    /**
     * Copies each list while holding its monitor and draws the copies, so drawing never iterates
     * the live lists. After releaseLists this throws, since synchronizing on a null reference
     * raises NullPointerException.
     */
    public final void draw(Canvas canvas)
    {
        ArrayList floorCopy;
        synchronized(floorItems)
        {
            floorCopy = new ArrayList(floorItems);
        }
        ArrayList activeCopy;
        synchronized(activeItems)
        {
            activeCopy = new ArrayList(activeItems);
        }
        drawFoodList(canvas, floorCopy);
        drawFoodList(canvas, activeCopy);
    }

    /**
     * Acts only on groups 1, 2 and 3 whose y lies strictly between minY and maxY and whose centre
     * is within reachRadius of (centerX, centerY). Each axis gets direction −1 when the item's
     * centre is on the positive side and +1 otherwise, with speed equal to dragFactor times that
     * axis's share of the unit offset, e.g. dx 30, dy 40 give distance 50, speedX 0.6·dragFactor
     * and speedY 0.8·dragFactor.
     */
    public final void bounceOffPlayerUp(OscillatingMover mover, int group, float centerX, float centerY, float maxY, float minY)
    {
        float moverY = mover.getY();
        if(moverY <= minY || moverY >= maxY || group != 2 && group != 1 && group != 3)
            return;
        float dx = 0.0F;
        float dy = 0.0F;
        switch(group)
        {
        case 1:
        case 3:
            dx = (mover.getX() + (float)(radishWidth / 2)) - centerX;
            dy = (mover.getY() + (float)(radishHeight / 2)) - centerY;
            break;

        case 2:
            dx = (mover.getX() + (float)(carrotWidth / 2)) - centerX;
            dy = (mover.getY() + (float)(carrotHeight / 2)) - centerY;
            break;
        }
        float distance = (float)Math.sqrt(dx * dx + dy * dy);
        if(distance <= GameConfig.reachRadius)
        {
            if(dy > 0.0F)
            {
                mover.setVerticalDir(-1);
                mover.setSpeedY((GameConfig.dragFactor * dy) / distance);
            } else
            {
                mover.setVerticalDir(1);
                mover.setSpeedY((-dy * GameConfig.dragFactor) / distance);
            }
            if(dx > 0.0F)
            {
                mover.setHorizontalDir(-1);
                mover.setSpeedX((GameConfig.dragFactor * dx) / distance);
            } else
            {
                mover.setHorizontalDir(1);
                mover.setSpeedX((GameConfig.dragFactor * -dx) / distance);
            }
        }
    }

    /**
     * Counterpart for group 3 only, with the same range and reach checks, but directions follow
     * the offset's sign (+1 on the positive side) and speeds scale with dampingFactor instead of
     * dragFactor.
     */
    public final void bounceOffPlayerDown(OscillatingMover mover, int group, float centerX, float centerY, float maxY, float minY)
    {
        float moverY = mover.getY();
        if(group != 3 || moverY <= minY || moverY >= maxY)
            return;
        float dx = (mover.getX() + (float)(radishWidth / 2)) - centerX;
        float dy = (mover.getY() + (float)(radishHeight / 2)) - centerY;
        float distance = (float)Math.sqrt(dx * dx + dy * dy);
        if(distance <= GameConfig.reachRadius)
        {
            if(dy > 0.0F)
            {
                mover.setVerticalDir(1);
                mover.setSpeedY((GameConfig.dampingFactor * dy) / distance);
            } else
            {
                mover.setVerticalDir(-1);
                mover.setSpeedY((-dy * GameConfig.dampingFactor) / distance);
            }
            if(dx > 0.0F)
            {
                mover.setHorizontalDir(1);
                mover.setSpeedX((GameConfig.dampingFactor * dx) / distance);
            } else
            {
                mover.setHorizontalDir(-1);
                mover.setSpeedX((-dx * GameConfig.dampingFactor) / distance);
            }
        }
    }

    /**
     * Returns the live list rather than a copy, so changes made through it are seen by update and
     * draw.
     */
    public final List getActiveItems()
    {
        return activeItems;
    }

    /**
     * Empties both lists but keeps them, unlike releaseLists; row tracking and the streak are left
     * unchanged.
     */
    public final void clearItems()
    {
        activeItems.clear();
        floorItems.clear();
    }

    /**
     * After this, every method that touches the lists throws until reset creates new ones.
     */
    public final void releaseLists()
    {
        floorItems = null;
        activeItems = null;
    }

    public final int getStreak()
    {
        return streak;
    }

    private int radishHeight;
    private int carrotHeight;
    private int carrotWidth;
    private int biggerHeight;
    private int biggerWidth;
    private int absorberHeight;
    private int absorberWidth;
    private int parachuteWidth;
    private int parachuteHeight;
    private int xRange;
    /**
     * Flipped by every addFood and addFloor call so each new item's reversed flag alternates;
     * reset does not clear it.
     */
    private boolean sideToggle;
    /**
     * Rows either side of the current one that count as nearby, also used as the window for
     * picking an extra floor's row.
     */
    private int gapTolerance;
    private Random random;
    private Bitmap radishBitmap;
    private Bitmap carrotBitmap;
    private Bitmap absorberBitmap;
    private int radishWidth;
    private Bitmap biggerBitmap;
    private Bitmap parachuteBitmap;
    /**
     * Items whose bottom edge has not reached bottomLimit; generateFloors appends here, and update
     * moves items out of and back into this list.
     */
    private List floorItems;
    /**
     * Items whose bottom edge has reached bottomLimit; they are still drawn, and are dropped once
     * far below the screen.
     */
    private List activeItems;
    private int streak;
    private boolean streakUp;
    /**
     * y at which the next generateFloors call should start, which is the value that call returns.
     */
    private float lastFloorY;
    /**
     * Highest row placed by addFloor or reserved by a pattern; each generateFloors call numbers
     * its new rows from the value it had when the call began.
     */
    private int lastFloorRow;
    /**
     * Row of the last absorber item; 0 until the first one and after reset.
     */
    private int lastSpecialRow;
    private int minFloorGap;
}
