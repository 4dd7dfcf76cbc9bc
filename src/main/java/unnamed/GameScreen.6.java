package unnamed;

// This file is one section of the GameScreen class. It holds the per-object
// update logic: reacting to nearby objects, moving sprites, and running
// object animations. Members used here but declared in other sections:
//   private static void startRace(int value)
//   private static void setState(int value)
//   private static void advanceAnim(boolean flag)
//   private static int classifyTile(int value)
//   private static int groundOffset(int value, int extra)
//   private static int checkArea(int x, int y, int w, int h)
// and the helpers reactTo, moveSprite, runObjectAnim, cellDistance, spawnAt,
// startSlide, handleEvent, placeObject, updateY, nextRandom, sinDeg,
// tileIndexAt, tryShift and updateSwing.
public final class GameScreen implements GameListener {
    private static int frameCounter = 0;
    private static Sprite[] sprites;
    private static short[] shortTable;
    private static int mode;
    private static int cameraCol;
    private static int viewLeft;
    private static int viewTop;
    private static int viewRight;
    private static int viewBottom;
    private static int mapWidth;
    private static Sprite[][] tileGrid;
    private static int stage;
    private static int playerX;
    private static int playerY;
    private static int dirCounter;
    private static int distance;
    private static int blockedFrames;
    private static int direction;
    private static boolean forceMove;
    private static int activeIndex;
    private static int lastDir;
    private static int bridgeOffset;
    private static int frameTimer;
    private static long frameStart;
    private static long timeBase;
    private static long startTime;
    private static long alternateTime;
    private static boolean secondaryFlag;
    private static boolean flashActive;
    private static boolean finishPending;
    private static int lastSlotIndex;
    private static Sprite[][] sizeTable;
    private static Sprite[][] spriteTable;
    private static byte[] objectData;
    private static final int[] animFrames;
    private static int mapOffsetY;
    private static final int[] objectSizes;
    private static int[] blockState;
    private static int[] blockPos;
    private static final byte[] bridgeSag;
    private static final byte[] bridgeLimits;
    private static final byte[] bridgeOffsets;
    private static int[] keyStates;
    private static final int[] historyBuffer;
    private static final int[][] anchorOffsets;
    private static int phase;
    private static int anchorX;
    private static int pickupCount;
    private static int anchorY;
    private static int scrollY;
    private static int hazardCount;
    private static int enemyCount;
    private static int animFrame;
    private static int facing;
    private static int swingPhase;
    private static int exitCount;
    private static boolean mirrored;
    private static int extraX;
    private static int bobOffset;
    private static int gridW;
    private static int gridH;
    private static int gridD;
    private static int oscillatorPhase;
    private static int bobOffset2;
    private static int oxygen;
    private static int cooldown2;
    private static int ammo;

    private static void tickObject(int index, int originX, int originY) {
        int playerPixelX = (playerX >> 7) - 1;
        int playerPixelY = (playerY >> 7) - 8;
        byte type;
        if ((type = objectData[index]) < 0) {
            return;
        }
        byte param = objectData[index + 1];
        int x = originX + (objectData[index + 2] & 0xff);
        int y = originY + (objectData[index + 3] & 0xff);
        byte state = objectData[index + 4];
        dispatch: switch (type) {
            case 0:
                // horizontal row of up to three pickups, one bit each in param
                if (stage != 10) {
                    x += 4;
                    y += 4;
                    if (param == 0) {
                        param = 7;
                    }
                    int remaining = param;
                    int bit = 1;
                    while (remaining > 0) {
                        int dist;
                        if ((remaining & 1) > 0 && (dist = cellDistance(playerPixelX - x, playerPixelY - y)) < 14) {
                            if ((param &= ~bit) == 0) {
                                objectData[index] = -1;
                            }
                            updateY(frameTimer + 1);
                        }
                        remaining >>= 1;
                        bit <<= 1;
                        x += 12;
                    }
                    objectData[index + 1] = param;
                    return;
                }
                break;
            case 1:
                // vertical column of up to three pickups, one bit each in param
                if (stage != 10) {
                    x += 4;
                    y += 4;
                    if (param == 0) {
                        param = 7;
                    }
                    int remaining = param;
                    int bit = 1;
                    while (remaining > 0) {
                        int dist;
                        if ((remaining & 1) > 0 && (dist = cellDistance(playerPixelX - x, playerPixelY - y)) < 14) {
                            if ((param &= ~bit) == 0) {
                                objectData[index] = -1;
                            }
                            updateY(frameTimer + 1);
                        }
                        remaining >>= 1;
                        bit <<= 1;
                        y += 12;
                    }
                    objectData[index + 1] = param;
                    return;
                }
                break;
            case 2:
                if (activeIndex != index) {
                    if (state == 0) {
                        int side;
                        if ((side = checkArea(x, y, 16, 16)) != -1) {
                            int broken = 0;
                            if (stage == 10 || stage == 7 || activeIndex != -1) {
                                reactTo(index, 8, x, y);
                                if (activeIndex != -1) {
                                    break;
                                }
                            }
                            if (side != 0 && side != -2) {
                                if (side != 3 && side != 1) {
                                    if (side == 2) {
                                        objectData[index + 5] = (byte) (animFrames.length - 1);
                                    }
                                } else if (stage == 5) {
                                    dirCounter = 0;
                                } else if (stage == 6) {
                                    broken = 1;
                                } else if (Math.abs(distance) > 256) {
                                    broken = 1;
                                    distance >>= 1;
                                    blockedFrames = -1664;
                                }
                            } else {
                                advanceAnim(false);
                                broken = 1;
                            }
                            if (broken != 0) {
                                objectData[index + 4] = 3;
                                objectData[index + 5] = 0;
                                handleEvent(param);
                            } else {
                                if (side == -2) {
                                    int absX = Math.abs(distance);
                                    int absY = Math.abs(blockedFrames);
                                    if (absX >= absY) {
                                        side = absX < 0 ? 1 : 3;
                                    } else {
                                        side = absY < 0 ? 2 : 0;
                                    }
                                }
                                moveSprite(side, x, y, 16, 16, false);
                            }
                        }
                        if (objectData[index + 5] > 0) {
                            objectData[index + 5]--;
                            return;
                        }
                        break;
                    }
                    if (state == 1) {
                        // falling: speed doubles until it lands on a solid tile
                        byte fallSpeed = objectData[index + 5];
                        objectData[index + 3] += fallSpeed;
                        int worldX = (objectData[index + 7] << 7) + (objectData[index + 2] & 0xff);
                        int worldY = (objectData[index + 8] << 7) + (objectData[index + 3] & 0xff);
                        int tileX = worldX >> 4;
                        int tileY = worldY >> 4;
                        int tile;
                        if ((tile = classifyTile(tileIndexAt(tileX, tileY))) >= 0 && tile < 19) {
                            objectData[index + 3] = (byte) ((tileY << 4) - originY - mapOffsetY);
                            objectData[index + 4] = 0;
                            objectData[index + 5] = 0;
                            break;
                        }
                        if (fallSpeed <= 8) {
                            objectData[index + 5] <<= 1;
                        }
                        return;
                    }
                    if (state == 3) {
                        objectData[index + 5] += 2;
                        if (objectData[index + 5] > 28) {
                            objectData[index + 5] = 0;
                            objectData[index + 4] = 4;
                            return;
                        }
                        break;
                    }
                    if (state == 4 && ++objectData[index + 5] > 20) {
                        objectData[index + 4] = 2;
                        return;
                    }
                }
                break;
            case 3:
                {
                    if ((flashActive || secondaryFlag) && activeIndex == -1) {
                        reactTo(index, 7, x, y);
                    }
                    if (!flashActive && !secondaryFlag && activeIndex == index) {
                        startRace(0);
                        return;
                    }
                    int pushX = 0;
                    int pushY = 0;
                    int pushed = 0;
                    int side;
                    if ((side = checkArea(x, y, 20, 16)) != -1 && stage != 11) {
                        int lethal;
                        if ((lethal = side != 0 && side != -2 || secondaryFlag ? 0 : 1) != 0 && stage != 11) {
                            startRace(0);
                            break;
                        }
                        moveSprite(side, x, y, 20, 16, true);
                        return;
                    }
                    break;
                }
            case 4:
                {
                    int side;
                    if ((side = checkArea(x, y, 16, 16)) >= 0) {
                        int blocked = param >> 1 & 1;
                        int power = (param & 1) + (param >> 2 & 1);
                        moveSprite(side, x, y, 16, 16, true);
                        if (side == 0 && blocked == 0) {
                            if (power == 0) {
                                blockedFrames = -2200;
                            } else if (power == 1) {
                                blockedFrames = -2750;
                            } else {
                                blockedFrames = -3300;
                            }
                            setState(9);
                        }
                        return;
                    }
                    break;
                }
            case 5:
                if (activeIndex == -1) {
                    reactTo(index, 0, x, y);
                }
                if (activeIndex == index) {
                    // bend the eight segments around the one the player stands on
                    int playerSegment = (playerX >> 7) - x >> 4;
                    for (int segment = 7; segment >= 0; segment--) {
                        int gap;
                        if ((gap = segment - playerSegment) < 0) {
                            gap = -gap;
                        }
                        int depth;
                        if ((depth = 3 - gap) < 0) {
                            depth = 0;
                        } else if (depth > bridgeLimits[playerSegment]) {
                            depth = bridgeLimits[playerSegment];
                        } else if (depth > bridgeLimits[segment]) {
                            depth = bridgeLimits[segment];
                        }
                        bridgeOffsets[segment] = bridgeSag[depth];
                        if (segment == playerSegment) {
                            bridgeOffset = bridgeSag[depth];
                        }
                    }
                    return;
                }
                break;
            case 7:
            case 49:
            case 59:
            case 66:
                {
                    int reaction = 1;
                    if (activeIndex == -1) {
                        if (type == 49) {
                            reaction = 11;
                        } else if (type == 59) {
                            reaction = 16;
                        }
                        reactTo(index, reaction, x, y);
                    }
                    if (objectData[index + 4] == 1) {
                        if (type != 7 && type != 66) {
                            if (lastDir != index && (activeIndex == -1 || activeIndex != lastDir)) {
                                lastDir = index;
                            }
                        } else {
                            objectData[index + 4] = 3;
                        }
                        runObjectAnim(index, param << 4, x, y);
                    }
                    if (objectData[index + 4] == 8) {
                        runObjectAnim(index, param << 4, x, y);
                        return;
                    }
                    if (objectData[index + 4] >= 3) {
                        objectData[index + 4]++;
                        return;
                    }
                    break;
                }
            case 8:
                {
                    int side;
                    if (stage != 10 && stage != 11 && state != 1 && (side = checkArea(x, y, 8, 26)) != -1) {
                        lastSlotIndex = index;
                        objectData[index + 4] = 1;
                        return;
                    }
                    break;
                }
            case 9:
                {
                    int dy;
                    if ((dy = (playerY >> 7) - y) < 0) {
                        dy = -dy;
                    }
                    if (playerX >> 7 > x && dy < 70) {
                        objectData[index + 4] = 1;
                    }
                    if (stage < 7 && objectData[index + 4] == 1) {
                        setState(12);
                        direction = 1;
                        alternateTime = timeBase;
                        return;
                    }
                    break;
                }
            case 10:
                if (state != 2) {
                    byte slot;
                    int base = (slot = objectData[index + 5]) * 12;
                    if (blockPos[base] == -1 && (x + 16 < viewLeft || x > viewRight || y + 16 < viewTop || y > viewBottom)) {
                        spawnAt(x << 7, y << 7, base, index);
                        return;
                    }
                }
                break;
            case 15:
                {
                    if (activeIndex == -1) {
                        reactTo(index, 8, x, y);
                    }
                    int orientation = param >> 1 & 1;
                    int speed = (param & 1) == 0 ? 2816 : 5632;
                    if (activeIndex == -1) {
                        int side;
                        if ((side = checkArea(x, y, 8, 16)) == 3 && orientation == 0) {
                            dirCounter = -speed;
                            forceMove = true;
                            startSlide(-1);
                        } else if (side == 1 && orientation == 1) {
                            dirCounter = speed;
                            forceMove = true;
                            startSlide(1);
                        }
                    }
                    if (orientation == 0) {
                        int side;
                        if ((side = checkArea(x - 16, y, 8, 16)) != 0 && (activeIndex != index || side != -2)) {
                            break;
                        }
                        dirCounter = -speed;
                        forceMove = true;
                        startSlide(-1);
                        return;
                    }
                    int side;
                    if (orientation == 1 && ((side = checkArea(x + 16, y, 8, 16)) == 0 || activeIndex == index && side == -2)) {
                        dirCounter = speed;
                        forceMove = true;
                        startSlide(1);
                        return;
                    }
                    break;
                }
            case 21:
            case 22:
                if (state == 2) {
                    int worldX = (objectData[index + 7] << 7) + objectData[index + 2];
                    int worldY = (objectData[index + 8] << 7) + objectData[index + 3];
                    int unusedFlag = 0;
                    int offscreen;
                    if ((offscreen = worldX >= viewLeft - 64 && worldX <= viewRight + 64 && worldY >= viewTop - 64 && worldY <= viewBottom ? 0 : 1) != 0) {
                        objectData[index + 4] = 0;
                        return;
                    }
                    break;
                }
                if (activeIndex == -1) {
                    int previousStage = stage;
                    reactTo(index, type == 21 ? 24 : 25, x, y);
                    if (activeIndex != -1) {
                        int tile;
                        if ((tile = classifyTile(tileIndexAt(playerX >> 11, playerY >> 11))) >= 1 && tile < 19) {
                            stage = previousStage;
                            activeIndex = -1;
                        } else {
                            objectData[index + 4] = 1;
                        }
                    }
                }
                if (state == 1) {
                    runObjectAnim(index, param, x, y);
                    return;
                }
                break;
            case 23:
            case 85:
                {
                    int base = objectData[index + 5] * 7;
                    int reaction = blockState[base];
                    if (activeIndex == -1) {
                        reactTo(index, reaction, x, y);
                    }
                    runObjectAnim(index, param, x, y);
                    if (activeIndex == -1) {
                        reactTo(index, reaction, x, y);
                        return;
                    }
                    break;
                }
            case 24:
            case 53:
            case 86:
                if (activeIndex == -1) {
                    int base = objectData[index + 5] * 7;
                    reactTo(index, blockState[base], x, y);
                }
                runObjectAnim(index, param, x, y);
                return;
            case 25:
                {
                    int base = objectData[index + 5] * 7;
                    int reaction = blockState[base];
                    int width = objectSizes[reaction];
                    if (activeIndex == -1) {
                        reactTo(index, reaction, x, y);
                    }
                    runObjectAnim(index, param, x, y);
                    if (activeIndex == -1) {
                        reactTo(index, reaction, x, y);
                    }
                    if (activeIndex == -1) {
                        int platformX = x + (blockState[base + 3] >> 7);
                        int platformY = y + (blockState[base + 4] >> 7);
                        int side = checkArea(platformX, platformY, width, 80);
                        int speed;
                        if ((speed = stage < 7 ? dirCounter : distance) > 0) {
                            if (side == 3) {
                                moveSprite(side, platformX, platformY, width, 16, true);
                                return;
                            }
                            if (side == -2) {
                                if (playerX < (platformX << 7) + (width << 6)) {
                                    moveSprite(3, platformX, platformY, width, 16, true);
                                }
                                break;
                            }
                        } else if (speed < 0) {
                            if (side == 1) {
                                moveSprite(side, platformX, platformY, width, 16, true);
                                return;
                            }
                            if (side == -2 && playerX > (platformX << 7) + (width << 6)) {
                                moveSprite(1, platformX, platformY, width, 16, true);
                            }
                        }
                        return;
                    }
                    break;
                }
            case 50:
                // triangle of pickups, one bit each in param, one more per row
                if (stage != 10) {
                    if (param == 0) {
                        param = 63;
                    }
                    int rowStartX = x + 4 + 12;
                    y += 4;
                    int rowSize = 1;
                    int bit = 1;
                    int remaining = param;
                    while (remaining > 0) {
                        int cellX = rowStartX - 6 * (rowSize - 1);
                        int column = 0;
                        while (column < rowSize) {
                            int dist;
                            if ((remaining & 1) != 0 && (dist = cellDistance(playerPixelX - cellX, playerPixelY - y)) < 14) {
                                if ((param &= ~bit) == 0) {
                                    objectData[index] = -1;
                                }
                                updateY(frameTimer + 1);
                            }
                            bit <<= 1;
                            remaining >>= 1;
                            column++;
                            cellX += 12;
                        }
                        rowSize++;
                        y += 12;
                    }
                    objectData[index + 1] = param;
                    return;
                }
                break;
            case 56:
                if (activeIndex == -1) {
                    reactTo(index, 6, x, y);
                }
                runObjectAnim(index, param << 4, x, y);
                if (activeIndex == -1) {
                    reactTo(index, 6, x, y);
                }
                if (activeIndex != index) {
                    int base = objectData[index + 5] * 7;
                    int offsetY = blockState[base + 4];
                    int unusedA = 0;
                    int topY = y + (offsetY + groundOffset(6, 0) >> 7);
                    int unusedB = 0;
                    int unusedC = 0;
                    x += 5;
                    int unusedD = 0;
                    int side;
                    switch (side = checkArea(x, topY, 19, 32)) {
                        case -2:
                            if (playerY >= topY + 32 << 7) {
                                break;
                            }
                            return;
                        case 1:
                        case 3:
                            moveSprite(side, x, topY, 19, 32, true);
                            return;
                        case 2:
                            break;
                        default:
                            return;
                    }
                    if (stage >= 7) {
                        blockedFrames = 224;
                        playerY = (topY + 32 + 15 << 7) + 128;
                        break;
                    }
                    startRace(4);
                }
                break;
            case 57:
                if (activeIndex == -1) {
                    reactTo(index, 4, x, y);
                }
                runObjectAnim(index, param << 4, x, y);
                if (activeIndex != index) {
                    int base = objectData[index + 5] * 7;
                    int offsetX;
                    int boxX = x + ((offsetX = blockState[base + 3]) >> 7);
                    int boxY = y + (groundOffset(4, 0) >> 7);
                    int unusedA = 0;
                    int unusedB = 0;
                    boxX += 5;
                    int unusedC = 0;
                    int side;
                    switch (side = checkArea(boxX, boxY, 19, 32)) {
                        case -2:
                            if (playerX < boxX + 9 << 7) {
                                side = 3;
                                break;
                            }
                            side = 1;
                            break;
                        case 2:
                            moveSprite(2, boxX, boxY, 19, 19, true);
                            return;
                        case 3:
                            break;
                        default:
                            return;
                    }
                    moveSprite(side, boxX, boxY, 19, 32, true);
                    activeIndex = -1;
                    if (stage < 10 && classifyTile(tileIndexAt(playerX >> 11, playerY - 1920 >> 11)) != -1) {
                        startRace(4);
                        break;
                    }
                    if (stage != 8 && stage != 7) {
                        if (classifyTile(tileIndexAt(playerX >> 11, (playerY - 1920 >> 11) + 1)) != -1) {
                            break;
                        }
                        distance = dirCounter;
                        blockedFrames = 224;
                        if (stage != 6) {
                            setState(7);
                            break;
                        }
                        setState(8);
                    }
                    return;
                }
                break;
            case 63:
            case 81:
                {
                    if (activeIndex == -1) {
                        reactTo(index, 19, x, y);
                    }
                    if (activeIndex == index) {
                        int targetX = playerX;
                        if (param == 0) {
                            targetX -= 200;
                            dirCounter -= 24;
                        } else {
                            targetX += 200;
                            dirCounter += 24;
                        }
                        int unusedFlag = 0;
                        int blocked;
                        if ((blocked = tryShift(targetX, playerY, -1, 0, true)) != 0) {
                            if (param == 0) {
                                playerX -= 200;
                            } else {
                                playerX -= -200;
                            }
                        }
                        if (stage != 5) {
                            placeObject();
                        }
                    }
                    int side;
                    if (activeIndex == -1 && (side = checkArea(x, y + 2, 192, 14)) != -1) {
                        moveSprite(side, x, y + 2, 192, 14, true);
                        return;
                    }
                    break;
                }
            case 73:
                {
                    int side;
                    if (stage != 5 && stage != 6 || (side = checkArea(x, y, 16, 16)) != 2) {
                        break;
                    }
                    forceMove = true;
                    blockedFrames = -2750;
                    setState(8);
                    return;
                }
            case 74:
                if (objectData[keyStates[param] + 4] == 1) {
                    if (objectData[keyStates[param] + 5] < 90) {
                        objectData[keyStates[param] + 5] += 8;
                        if (objectData[keyStates[param] + 5] > 90) {
                            objectData[keyStates[param] + 5] = 90;
                        }
                    } else if (activeIndex == -1) {
                        reactTo(index, 23, x - 64, y + 64);
                    }
                }
                if (objectData[keyStates[param] + 5] < 90) {
                    int unusedA = 0;
                    int unusedB = 0;
                    int side;
                    if ((side = checkArea(x, y, 8, 64)) != -1) {
                        if (side == 0) {
                            int savedDistance = distance;
                            moveSprite(1, x, y, 8, 64, true);
                            break;
                        }
                        moveSprite(side, x, y, 8, 64, true);
                    }
                    return;
                }
                break;
            case 75:
                if (objectData[keyStates[param] + 4] == 1) {
                    if (objectData[keyStates[param] + 5] > -90) {
                        objectData[keyStates[param] + 5] -= 8;
                        if (objectData[keyStates[param] + 5] < -90) {
                            objectData[keyStates[param] + 5] = -90;
                        }
                    } else if (activeIndex == -1) {
                        reactTo(index, 23, x + 8, y + 64);
                    }
                }
                if (objectData[keyStates[param] + 5] > -90) {
                    int unusedA = 0;
                    int unusedB = 0;
                    int side;
                    if ((side = checkArea(x, y, 8, 64)) != -1) {
                        if (side == 0) {
                            int savedDistance = distance;
                            moveSprite(1, x, y, 8, 64, true);
                            break;
                        }
                        moveSprite(side, x, y, 8, 64, true);
                    }
                    return;
                }
                break;
            case 76:
                {
                    int stackHeight = sizeTable[1][0].height + sizeTable[2][0].height;
                    short topHeight = sizeTable[3][0].height;
                    short topWidth = sizeTable[3][0].width;
                    int side;
                    if ((side = checkArea(x, y + stackHeight + topHeight - 8, topWidth, 8)) != -1 && side != -2) {
                        objectData[keyStates[param] + 4] = 1;
                        setState(15);
                        playerX = x + (topWidth >> 1) << 7;
                        playerY = y + (stackHeight + topHeight + 15) << 7;
                        return;
                    }
                    break;
                }
            case 78:
                {
                    updateSwing(x, y, objectData[index + 1] == 0 ? -80 : 80, index, 32, 288, 9);
                    int base = objectData[index + 5] * 7;
                    int offsetY = blockState[base + 4] >> 7;
                    int side;
                    switch (side = checkArea(x + 4, y + offsetY, 8, 80)) {
                        case -2:
                            if (playerY > y + 80 + offsetY << 7) {
                                if (stage >= 7 && stage != 13) {
                                    blockedFrames = 224;
                                    break dispatch;
                                }
                                startRace(4);
                                break dispatch;
                            }
                            break;
                        case 0:
                        case 1:
                        case 3:
                            moveSprite(side, x, y + offsetY, 16, 80, true);
                            break;
                        case 2:
                            if (stage >= 7 && stage != 13) {
                                blockedFrames = 224;
                                break dispatch;
                            }
                            startRace(4);
                            break dispatch;
                        default:
                            break;
                    }
                    return;
                }
            case 79:
                {
                    short topHeight = sizeTable[3][0].height;
                    short topWidth = sizeTable[3][0].width;
                    int side;
                    if ((side = checkArea(x, y + objectData[index + 5] + topHeight - 4, topWidth, 8)) != -1 && side != -2) {
                        objectData[index + 4] = 1;
                        setState(15);
                    } else if (side != -2) {
                        objectData[index + 4] = 0;
                    }
                    if (objectData[index + 4] == 1) {
                        if (param < 0) {
                            if (objectData[index + 5] <= 32) {
                                objectData[index + 5] = 32;
                            } else {
                                objectData[index + 5] -= 4;
                            }
                        } else if (objectData[index + 5] >= (param << 4) + 32) {
                            objectData[index + 5] = (byte) ((param << 4) + 32);
                        } else {
                            objectData[index + 5] += 4;
                        }
                        playerX = x + (topWidth >> 1) << 7;
                        playerY = y + (objectData[index + 5] + topHeight + 15) << 7;
                        return;
                    }
                    if (param < 0) {
                        if (objectData[index + 5] >= -param << 5) {
                            objectData[index + 5] = (byte) (-param << 5);
                            return;
                        }
                        objectData[index + 5] += 4;
                        return;
                    }
                    if (objectData[index + 5] <= 32) {
                        objectData[index + 5] = 32;
                        return;
                    }
                    objectData[index + 5] -= 4;
                    return;
                }
            case 80:
                animFrame++;
                switch (phase) {
                    case 1:
                        if (--ammo < 90 && anchorY + spriteTable[0][0].height < 256) {
                            anchorY++;
                        }
                        if (ammo == 0) {
                            startTime = System.currentTimeMillis();
                            GameScreen3.menuState.refresh(false, true);
                            break;
                        }
                        if (ammo > 0) {
                            historyBuffer[0] = historyBuffer[2];
                            historyBuffer[1] = historyBuffer[3];
                            historyBuffer[2] = nextRandom(spriteTable[0][0].width - spriteTable[5][0].width);
                            historyBuffer[3] = nextRandom(spriteTable[0][0].height - spriteTable[5][0].height);
                        }
                        if (ammo > 15) {
                            historyBuffer[4] = historyBuffer[6];
                            historyBuffer[5] = historyBuffer[7];
                            historyBuffer[6] = nextRandom(spriteTable[0][0].width - spriteTable[5][0].width);
                            historyBuffer[7] = nextRandom(spriteTable[0][0].height - spriteTable[5][0].height);
                        }
                        break;
                    case 3:
                    case 15:
                        if (anchorX == pickupCount && anchorY == scrollY) {
                            phase = 4;
                            enemyCount = 0;
                            hazardCount = facing == 0 ? -1 : 1;
                            pickupCount = anchorX + ((facing == 0 ? -1 : 1) << 2 << 4);
                            scrollY = anchorY;
                            animFrame = 5;
                        }
                        break;
                    case 4:
                        oscillatorPhase += 15;
                        bobOffset2 = 4 * sinDeg(oscillatorPhase) >> 10;
                        if (anchorX == pickupCount && anchorY == scrollY) {
                            phase = 5;
                            enemyCount = 0;
                            hazardCount = facing == 0 ? 1 : -1;
                            pickupCount = anchorX + ((facing == 0 ? 1 : -1) << 4);
                            scrollY = anchorY;
                        }
                        break;
                    case 5:
                        oscillatorPhase += 15;
                        bobOffset2 = 4 * sinDeg(oscillatorPhase) >> 10;
                        if (anchorX == pickupCount && anchorY == scrollY) {
                            phase = 6;
                            enemyCount = -1;
                            hazardCount = 0;
                            pickupCount = anchorX;
                            scrollY = anchorY - 96;
                            bobOffset2 = 0;
                        }
                        break;
                    case 6:
                        if (anchorX == pickupCount && anchorY == scrollY) {
                            phase = 7;
                            hazardCount = 0;
                            enemyCount = 0;
                            oxygen = 30;
                        }
                        break;
                    case 7:
                        if (--oxygen == 0) {
                            phase = 8;
                            pickupCount = anchorX = (playerX >> 7) - (spriteTable[0][0].width >> 1);
                            facing = anchorX > 576 ? 0 : 1;
                            scrollY = 256 - spriteTable[0][0].height - 15;
                            enemyCount = 4;
                        }
                        break;
                    case 8:
                        if (anchorY >= scrollY) {
                            if (playerX >> 7 > anchorX && facing == 0 || playerX >> 7 < anchorX && facing == 1) {
                                phase = 10;
                                extraX = facing == 0 ? 42 : 2;
                                bobOffset = 14;
                                gridW = facing == 0 ? 2 : -2;
                                gridH = -16;
                                hazardCount = 0;
                                enemyCount = 0;
                                gridD = 4;
                                animFrame = 0;
                                break;
                            }
                            phase = 9;
                            extraX = 0;
                            bobOffset = 24;
                            gridW = facing == 0 ? -8 : 8;
                            gridH = 0;
                            hazardCount = 0;
                            enemyCount = 0;
                            int part = facing == 0 ? 9 : 10;
                            int reachY = anchorY + anchorOffsets[part][1] + bobOffset2;
                            if (playerY >> 7 < reachY) {
                                mirrored = true;
                                break;
                            }
                            mirrored = false;
                        }
                        break;
                    case 9:
                        swingPhase += 8;
                        if ((extraX = 64 - Math.abs(swingPhase % 128 - 64)) == 0) {
                            phase = 16;
                            int part = facing == 0 ? 9 : 10;
                            int reachY = anchorY + anchorOffsets[part][1] + bobOffset2;
                            if (playerY >> 7 < reachY) {
                                mirrored = true;
                                break;
                            }
                            mirrored = false;
                        }
                        break;
                    case 10:
                        {
                            if (exitCount > 0) {
                                if (--exitCount == 0) {
                                    phase = 11;
                                    enemyCount = -1;
                                    hazardCount = 0;
                                    pickupCount = anchorX;
                                    scrollY = anchorY - 96;
                                }
                                break;
                            }
                            gridH += gridD;
                            extraX += gridW;
                            bobOffset += gridH;
                            int hit;
                            if ((hit = checkArea(anchorX + extraX, anchorY + bobOffset, spriteTable[4][0].width, spriteTable[4][0].height))
                                    != -1) {
                                startRace(0);
                            }
                            if (anchorY + bobOffset + spriteTable[4][0].height > 256) {
                                gridW = 0;
                                gridH = 0;
                                gridD = 0;
                                bobOffset -= anchorY + bobOffset + spriteTable[4][0].height - 256;
                                exitCount = 10;
                                break;
                            }
                            if (anchorX + extraX >= 448 && anchorX + extraX + spriteTable[4][0].width <= 704) {
                                break;
                            }
                            gridW = 0;
                            break;
                        }
                    case 11:
                        if (anchorX == pickupCount && anchorY == scrollY) {
                            phase = 12;
                            hazardCount = 0;
                            enemyCount = 0;
                            int centerX = (playerX >> 7) - (spriteTable[0][0].width >> 1);
                            pickupCount = centerX;
                            anchorX = centerX;
                            facing = centerX > 576 ? 0 : 1;
                            oxygen = 30;
                        }
                        break;
                    case 12:
                        if (--oxygen == 0) {
                            phase = 13;
                            pickupCount = anchorX = (playerX >> 7) - (spriteTable[0][0].width >> 1);
                            facing = anchorX > 576 ? 0 : 1;
                            scrollY = 256 - spriteTable[0][0].height - 15;
                            enemyCount = 4;
                        }
                        break;
                    case 13:
                        if (anchorY >= scrollY) {
                            phase = 15;
                            enemyCount = -1;
                            pickupCount = anchorX;
                            scrollY = anchorY - 16;
                        }
                        break;
                    case 14:
                        pickupCount = anchorX = (objectData[index + 7] << 7) + objectData[index + 2];
                        hazardCount = 0;
                        pickupCount = anchorY = (objectData[index + 8] << 7) + objectData[index + 3];
                        enemyCount = 0;
                        facing = 0;
                        bobOffset2 = 0;
                        cooldown2 = 0;
                        ammo = 0;
                        animFrame = 0;
                        swingPhase = 0;
                        exitCount = 0;
                        lastDir = index;
                        if ((playerX >> 7) + 64 > anchorX) {
                            phase = 3;
                            enemyCount = -1;
                            pickupCount = anchorX;
                            scrollY = anchorY - (spriteTable[0][0].height + 48);
                        }
                        break;
                    case 16:
                        swingPhase += 8;
                        if ((extraX = 64 - Math.abs(swingPhase % 128 - 64)) == 0) {
                            phase = 11;
                            enemyCount = -1;
                            hazardCount = 0;
                            pickupCount = anchorX;
                            scrollY = anchorY - 96;
                        }
                        break;
                    default:
                        break;
                }
                if (phase != 1) {
                    if (phase != 3) {
                        int hit;
                        if ((hit = checkArea(anchorX + 41, anchorY + bobOffset2 + 12, 12, 22)) != -1) {
                            startRace(0);
                        } else {
                            int unusedFlag = 0;
                            int limbHit = -1;
                            if (phase != 3 && phase != 6 && phase != 11 && phase != 15) {
                                if (phase != 1 && phase != 8 && phase != 13) {
                                    int part = facing == 0 ? 2 : 12;
                                    int frame = animFrame & 1;
                                    limbHit = checkArea(anchorX + anchorOffsets[part][frame * 2], anchorY + anchorOffsets[part][frame * 2 + 1] + bobOffset2,
                                            spriteTable[part][frame].width, spriteTable[part][frame].height);
                                }
                            } else {
                                int part = facing == 0 ? 3 : 13;
                                int frame = animFrame & 1;
                                limbHit = checkArea(anchorX + anchorOffsets[part][frame * 2], anchorY + anchorOffsets[part][frame * 2 + 1] + bobOffset2,
                                        spriteTable[part][frame].width, spriteTable[part][frame].height);
                            }
                            if (limbHit != -1) {
                                startRace(0);
                            } else {
                                int wobble = 0;
                                if (phase == 4 || phase == 5) {
                                    wobble = Math.abs(animFrame % 20 - 10) - 5;
                                }
                                int reachBack = 0;
                                if (phase == 9) {
                                    reachBack = extraX;
                                }
                                int reachFront = 0;
                                if (phase == 16) {
                                    reachFront = extraX;
                                }
                                if (facing == 0) {
                                    reachBack = -reachBack;
                                    reachFront = -reachFront;
                                }
                                int part = facing == 0 ? 9 : 10;
                                int frontX = anchorX + anchorOffsets[part][0] + wobble + reachFront;
                                int frontBaseY = anchorY + anchorOffsets[part][1];
                                int frontY;
                                if (mirrored) {
                                    frontY = frontBaseY - Math.abs(reachFront / 4);
                                } else {
                                    frontY = frontBaseY + Math.abs(reachFront / 4);
                                }
                                int backX = anchorX + anchorOffsets[part][0] - wobble + reachBack;
                                int backBaseY = anchorY + anchorOffsets[part][1];
                                int backY;
                                if (mirrored) {
                                    backY = backBaseY - Math.abs(reachBack / 4);
                                } else {
                                    backY = backBaseY + Math.abs(reachBack / 4);
                                }
                                int frontHit;
                                if ((frontHit = checkArea(frontX, frontY, 32, 12)) != -1) {
                                    startRace(0);
                                } else {
                                    int backHit;
                                    if ((backHit = checkArea(backX, backY, 32, 12)) != -1) {
                                        startRace(0);
                                    }
                                }
                            }
                        }
                    }
                    if (stage != 11) {
                        int bodyHit = checkArea(anchorX, anchorY + bobOffset2, 41, 45);
                        if (!secondaryFlag && phase != 3 && bodyHit != -1 && bodyHit != -2) {
                            if (cooldown2 == 0) {
                                objectData[index + 5]--;
                                cooldown2 = 20;
                            }
                            advanceAnim(true);
                            if (objectData[index + 5] == 0) {
                                phase = 1;
                                ammo = 120;
                                hazardCount = 0;
                                enemyCount = 0;
                                return;
                            }
                            break;
                        }
                        if (phase != 3 && bodyHit == -2) {
                            startRace(0);
                            return;
                        }
                        if (cooldown2 > 0) {
                            cooldown2--;
                        }
                        anchorX += hazardCount;
                        anchorY += enemyCount;
                        return;
                    }
                }
                break;
            case 82:
                {
                    int side;
                    if ((side = checkArea(x, y, 4, 64)) != 1 && side != 0 && side != -2) {
                        break;
                    }
                    blockedFrames = -1650;
                    distance = 1408;
                    direction = 1;
                    setState(9);
                    break;
                }
            case 83:
                {
                    int side;
                    if ((side = checkArea(x + 12, y, 4, 64)) != 3 && side != 0 && side != -2) {
                        break;
                    }
                    blockedFrames = -1650;
                    distance = -1408;
                    direction = -1;
                    setState(9);
                    return;
                }
            case 84:
                {
                    int base = objectData[index + 5] * 7;
                    int reaction = blockState[base];
                    if (activeIndex == -1) {
                        reactTo(index, reaction, x, y);
                    }
                    runObjectAnim(index, param, x, y);
                    if (activeIndex == -1) {
                        reactTo(index, reaction, x, y);
                    }
                    if (activeIndex != index) {
                        int baseOffscreen = x >= viewLeft - 32 && x <= viewRight + 32 && y >= viewTop - 12 && y <= viewBottom + 12 ? 0 : 1;
                        int movedY = y + (blockState[base + 4] >> 7);
                        int movedOffscreen = x >= viewLeft - 32 && x <= viewRight + 32 && movedY >= viewTop - 12 && movedY <= viewBottom + 12 ? 0 : 1;
                        // reset the moving part once both positions are out of view
                        if (baseOffscreen != 0 && movedOffscreen != 0) {
                            blockState[base + 4] = 0;
                            blockState[base + 2] = 0;
                        }
                        int side;
                        switch (side = checkArea(x + (blockState[base + 3] >> 7), y + (blockState[base + 4] >> 7), 32, 12)) {
                            case -2:
                                if (playerX < x << 7) {
                                    moveSprite(3, x, y, 32, 12, false);
                                    break dispatch;
                                }
                                moveSprite(1, x, y, 32, 12, false);
                                break;
                            case 1:
                            case 3:
                                moveSprite(side, x, y, 32, 12, false);
                                break dispatch;
                            case 2:
                                if (stage >= 7) {
                                    blockedFrames = 224;
                                    playerY = (y + (blockState[base + 4] >> 7) + 12 + 15 << 7) + 128;
                                    break dispatch;
                                }
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    break;
                }
            case 87:
                {
                    int base = objectData[index + 5] * 7;
                    int reaction = blockState[base];
                    if (activeIndex == -1) {
                        reactTo(index, reaction, x, y);
                    }
                    if (objectData[index + 4] != 1 && activeIndex == index) {
                        objectData[index + 4] = 1;
                        blockState[base + 5] = param == 0 ? -256 : 256;
                    }
                    runObjectAnim(index, param, x, y);
                    if (activeIndex == index) {
                        int onBoard = 1;
                        if (param == 0 && (playerX < x || playerX > (x + objectSizes[reaction] - 1 << 7) + blockState[base + 3])) {
                            onBoard = 0;
                        } else if (param == 1 && (playerX < (x - 1 << 7) + blockState[base + 3] || playerX > x + objectSizes[reaction] << 7)) {
                            onBoard = 0;
                        }
                        if (onBoard == 0) {
                            distance = dirCounter;
                            blockedFrames = 0;
                            setState(7);
                        }
                        return;
                    }
                    break;
                }
            case 88:
                if (playerX >> 7 > x + 16) {
                    objectData[index + 4] = 1;
                }
                if (objectData[index + 4] == 1) {
                    if (objectData[index + 5] < 0) {
                        objectData[index + 5] += 2;
                    }
                    int side;
                    moveSprite(side = checkArea(x, y + objectData[index + 5], 8, 32), x, y + objectData[index + 5], 8, 32, true);
                    return;
                }
                break;
            default:
                break;
        }
    }
}
