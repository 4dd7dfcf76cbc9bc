package unnamed;

public final class GameScreen implements GameListener {
    private static int phase = 0;
    private static Sprite[] sprites;
    private static short[] tileKinds;
    private static short[] tileMap;
    private static short[] blockIndex;
    private static int blocksPerRow;
    private static int viewOffsetY;
    private static int cameraRow;
    private static int cameraCol;
    private static final int[][] colorTable = new int[][]{{2621483, 2621483},
            {3632, 3632}, {2181631, 2181631}
    };
    private static int viewTop;
    private static int viewRight;
    private static int viewLeft;
    private static int pendingShift;
    private static int lagOffset;
    private static int viewBottom;
    private static int renderHeightLimit;
    private static Sprite[][] spriteGrid;
    private static int carIndex;
    private static int angleAccum;
    private static int stage;
    private static int hitCount;

    // Player position; one tile spans 2048 units (shift by 11 for the cell)
    private static int playerX;
    private static int playerY;

    private static int curX;
    private static int curY;
    private static int dirCounter;
    private static int menuOffsetB;
    private static int blockedFrames;
    private static int direction;
    private static boolean offRoad;
    private static int activeIndex;
    private static int comboCount;
    private static int fadeTimer;
    private static int maxSpeed;
    private static int maxHeight;
    private static int maxOffRoadSpeed;
    private static int credits;
    private static int frameTimer;
    private static int cooldown;
    private static long startTime;
    private static boolean crashed;
    private static long alternateTime;
    private static boolean spinning;
    private static int blinkPhase;
    private static boolean flashActive;
    private static boolean finishPending;

    // Slope angle per tile kind
    private static final short[] tileFlags;
    private static byte[] tileIds;
    private static byte[] tileOffsets;
    private static byte[] trackData;
    private static final int[] objectSizes;
    private static int[] blockState;
    private static int[] blockPos;
    private static int[] markerPositions;
    private static int gridCount;
    private static int gridSpacing;
    private static int cycle;
    private static boolean finished;
    private static boolean drawBottomBar;
    private static short[] sinTable;

    private static void steer() {
        curX = playerX;
        curY = playerY;
        comboCount = 0;
        hitCount++;
        int CODE_RMASK = GameScreen3.isKeyDown(4) ? 1 : 0;
        int CODE_LMASK = GameScreen3.isKeyDown(8) ? 1 : 0;
        if (CODE_RMASK != 0 && CODE_LMASK != 0) {
            CODE_LMASK = CODE_RMASK = 0;
        }

        if (stage != 10 && stage != 15) {
            if (CODE_RMASK != 0) {
                applyTurn(-1);
            }

            if (CODE_LMASK != 0) {
                applyTurn(1);
            }
        }

        if (stage < 7 || stage == 15) {
            if (GameScreen3.wasKeyPressed(1)) {
                spinOut(1);
                return;
            }

            if (GameScreen3.wasKeyPressed(256)) {
                spinOut(0);
                return;
            }

            if (GameScreen3.wasKeyPressed(512)) {
                spinOut(2);
                return;
            }
        }

        switch (stage) {
            case 0:
                if (handleTurnKeys()) {
                    return;
                }

                if (hitCount >= 30) {
                    setState(1);
                }
            case 1:
                if (handleTurnKeys()) {
                    return;
                }

                if (GameScreen3.isKeyDown(16)) {
                    setState(3);
                    adjustTilt(0);
                } else if (GameScreen3.isKeyDown(2)) {
                    setState(2);
                    adjustTilt(1);
                } else {
                    if (CODE_RMASK != 0) {
                        dirCounter = -fadeTimer;
                        setState(5);
                        steer();
                        return;
                    }

                    if (CODE_LMASK != 0) {
                        dirCounter = fadeTimer;
                        setState(5);
                        steer();
                        return;
                    }
                }
                break;
            case 2:
                if (GameScreen3.isKeyDown(16) && handleTurnKeys()) {
                    return;
                }

                if (GameScreen3.isKeyDown(2)) {
                    adjustTilt(1);
                } else {
                    setState(0);
                }
                break;
            case 3:
                if (GameScreen3.isKeyDown(16)) {
                    adjustTilt(0);
                } else {
                    setState(0);
                }
                break;
            case 5:
                if (GameScreen3.isKeyDown(2)) {
                    setState(6);
                    steer();
                    return;
                }

                if (dirCounter <= 0 && (dirCounter != 0 || direction <= 0)) {
                    if (dirCounter < 0 || dirCounter == 0 && direction < 0) {
                        if (CODE_RMASK != 0) {
                            dirCounter -= 48;
                        } else if (CODE_LMASK != 0) {
                            dirCounter += 384;
                        } else if ((dirCounter += 48) >= 0) {
                            dirCounter = 0;
                            setState(0);
                            return;
                        }

                        if (!offRoad) {
                            if (dirCounter < -maxSpeed) {
                                dirCounter = -maxSpeed;
                            }
                        } else {
                            if (dirCounter < -maxOffRoadSpeed) {
                                dirCounter = -maxOffRoadSpeed;
                            }

                            if (dirCounter > -maxSpeed) {
                                offRoad = false;
                            }
                        }
                    }
                } else {
                    if (CODE_LMASK != 0) {
                        dirCounter += 48;
                    } else if (CODE_RMASK != 0) {
                        dirCounter -= 384;
                    } else if ((dirCounter -= 48) <= 0) {
                        dirCounter = 0;
                        setState(0);
                        return;
                    }

                    if (!offRoad) {
                        if (dirCounter > maxSpeed) {
                            dirCounter = maxSpeed;
                        }
                    } else {
                        if (dirCounter > maxOffRoadSpeed) {
                            dirCounter = maxOffRoadSpeed;
                        }

                        if (dirCounter < maxSpeed) {
                            offRoad = false;
                        }
                    }
                }

                int absSpeed;
                if ((absSpeed = dirCounter > 0 ? dirCounter : -dirCounter) >= maxSpeed) {
                    Board.setAnimation(carIndex, spriteGrid[direction == 1 ? 8 : 18], 1);
                } else {
                    Board.setAnimation(carIndex, spriteGrid[direction == 1 ? 6 : 16], 1);
                }

                moveAlongTrack();
                break;
            case 6:
                boolean done = false;
                if (dirCounter <= 0 && (dirCounter != 0 || direction <= 0)) {
                    if (dirCounter < 0 || dirCounter == 0 && direction < 0) {
                        if ((dirCounter += 48) >= 0) {
                            done = true;
                        }
                    }
                } else if ((dirCounter -= 48) <= 0) {
                    done = true;
                }

                if (done) {
                    dirCounter = 0;
                    if (GameScreen3.isKeyDown(2)) {
                        setState(2);
                    } else {
                        setState(0);
                    }
                }

                moveAlongTrack();
                break;
            case 9:
                if (blockedFrames > 0) {
                    setState(7);
                    Board.states[carIndex] = 2;
                }
            case 7:
            case 8:
            case 10:
                applyPhysics();
                break;
            case 11:
                if ((playerY >> 7) - 15 > viewBottom) {
                    if (credits > 0 && !crashed) {
                        phase = 3;
                    } else {
                        startTime = System.currentTimeMillis();
                        phase = 4;
                    }
                }

                playerY += blockedFrames;
                blockedFrames += 224;
                break;
            case 12:
                applyTurn(1);
                if (stage == 12) {
                    dirCounter += 48;
                }

                if (dirCounter >= maxSpeed) {
                    Board.setAnimation(carIndex, spriteGrid[8], 1);
                } else {
                    Board.setAnimation(carIndex, spriteGrid[6], 1);
                }

                moveAlongTrack();
                if (playerX > cameraRow + 1 << 11) {
                    startTime = System.currentTimeMillis();
                    phase = 5;
                }
                break;
            case 13:
                if (!GameScreen3.isKeyDown(1024) && !GameScreen3.isKeyDown(2048) && !GameScreen3.isKeyDown(2)) {
                    offRoad = true;
                    dirCounter = maxHeight * direction;
                    setState(6);
                    return;
                }
                break;
            default:
                break;
        }

        if (stage != 5 && stage != 6) {
            Board.animate(carIndex);
        } else {
            int max = Math.max(dirCounter, maxSpeed >> 1);
            int idx = (angleAccum = (angleAccum += Math.abs(max)) % (maxSpeed * 12)) / maxSpeed;
            int car = carIndex;
            int slot = idx;
            int carSlot = car;
            int value = slot % Board.frameCounts[carSlot];
            Board.frameIndices[carSlot] = value;
            if (Board.frameSequences[carSlot] != null) {
                Board.currentFrames[carSlot] = Board.frameSequences[carSlot][value];
            } else {
                Board.currentFrames[carSlot] = value;
            }
        }

    }

    private static boolean handleTurnKeys() {
        if (GameScreen3.isKeyDown(1024) || GameScreen3.isKeyDown(2048) || GameScreen3.isKeyDown(2) && GameScreen3.isKeyDown(16)) {
            direction = GameScreen3.isKeyDown(1024) ? -1 : direction;
            direction = GameScreen3.isKeyDown(2048) ? 1 : direction;
            setState(13);
            steer();
            return true;
        } else {
            return false;
        }
    }

    private static void moveAlongTrack() {
        if (activeIndex >= 0) {
            placeObject();
        } else {
            int cellCol = playerX >> 11;
            int cellRow = playerY >> 11;
            int inCol = playerX - (cellCol << 11);
            int step = dirCounter > 0 ? 1 : -1;
            int remain = dirCounter * step;
            int room = dirCounter < 0 ? inCol : 2048 - (inCol + 1);

            boolean going = true;
            while (going) {
                int tile;
                int kind;
                if ((kind = tileKindOf(tile = tileIndexAt(cellCol, cellRow))) == -1) {
                    int inRow;
                    if ((inRow = playerY - (cellRow << 11)) == 0) {
                        --cellRow;
                    } else {
                        ++cellRow;
                        if (tileKindOf(tileIndexAt(cellCol, cellRow)) == -1) {
                            playerX += step;
                            menuOffsetB = dirCounter;
                            blockedFrames = 224;
                            if (stage == 6) {
                                setState(8);
                            } else {
                                setState(7);
                            }
                            return;
                        }
                    }
                } else {
                    int baseY = cellRow << 11;
                    byte[] bytes = GameListener.TILE_HEIGHTS[kind];
                    int offX;
                    if ((offX = playerX - (cellCol << 11)) >= 0 && offX < 2048) {
                        playerY = baseY + (bytes[offX >> 7] + tileOffsets[tile] << 7);
                        int flag;
                        if ((flag = tileFlags[kind]) != 0) {
                            flag += 90;
                            if (flag > 180 && direction == 1 || flag < 180 && direction == -1) {
                                dirCounter = cosDeg(flag) * dirCounter >> 10;
                            } else if (flag > 180 && direction == -1) {
                                dirCounter -= 24;
                            } else if (flag < 180 && direction == 1) {
                                dirCounter += 24;
                            }
                        }
                    }

                    if (remain == 0) {
                        break;
                    }

                    if (remain > room) {
                        playerX += room * step;
                        int nextX = offX + room * step;
                        remain -= room;
                        playerY = baseY + (bytes[nextX >> 7] + tileOffsets[tile] << 7);
                        int result;
                        switch (result = checkMove(playerX, playerY, step, 0, true)) {
                            case -1:
                                playerX += step;
                                menuOffsetB = dirCounter;
                                blockedFrames = 224;
                                if (stage == 6) {
                                    setState(8);
                                } else {
                                    setState(7);
                                }

                                remain = 0;
                                going = false;
                                break;
                            case 0:
                                dirCounter = 0;
                                remain = 0;
                                break;
                            default:
                                room = 2048;
                                cellCol += step;
                        }
                    } else {
                        playerX += step * remain;
                        remain = 0;
                    }

                    cellRow = playerY >> 11;
                }
            }

        }
    }

    private static void placeObject() {
        byte kind = trackData[activeIndex];
        int baseX = (trackData[activeIndex + 2] & 255) + (trackData[activeIndex + 7] << 7) << 7;
        int baseY = (trackData[activeIndex + 3] & 255) + (trackData[activeIndex + 8] << 7) << 7;
        switch (trackData[activeIndex]) {
            case 74 -> {
                baseX -= 8192;
                baseY += 8192;
            }
            case 75 -> {
                baseX += 1024;
                baseY += 8192;
            }
        }

        int bumpX = 0;
        int bumpY = 0;
        int width = -1;
        int size;
        switch (kind) {
            case 2:
            case 4:
            case 15:
                size = 8;
                break;
            case 3:
                size = 7;
                width = 3072;
                break;
            case 5:
                size = 0;
                break;
            case 10:
                byte sub = trackData[activeIndex + 5];
                int idx = (sub) * 12;
                size = blockPos[idx + 7];
                break;
            case 74:
            case 75:
                size = 23;
                break;
            default:
                idx = trackData[activeIndex + 5] * 7;
                size = blockState[idx];
                baseX += blockState[idx + 3];
                baseY += blockState[idx + 4];
        }

        if (width == -1) {
            width = objectSizes[size] << 7;
        }

        int dirSign = dirCounter > 0 ? 1 : -1;
        for (int remainA = dirCounter * dirSign; remainA > 0; ) {
            int curCol = playerX >> 11;
            int inCol = playerX - (curCol << 11);
            int room = dirCounter < 0 ? inCol : 2048 - (inCol + 1);
            if (remainA > room) {
                playerX += room * dirSign;
                remainA -= room;
                int result;
                switch (result = checkMove(playerX, playerY, dirSign, 0, true)) {
                    case 0:
                        dirCounter = 0;
                        remainA = 0;
                        break;
                    case 1:
                        playerX += dirSign * 128;
                        activeIndex = -1;
                        snapToRoad();
                        setState(5);
                        break;
                    default:
                        playerX += dirSign;
                        --remainA;
                }
            } else {
                playerX += dirSign * remainA;
                remainA = 0;
            }
        }

        if (playerX >= baseX && playerX <= baseX + width) {
            if (kind == 84) {
                playerX = baseX + 2048;
            }

            playerY = baseY + sampleEdge(size, playerX - baseX);
        } else {
            activeIndex = -1;
            menuOffsetB = dirCounter;
            blockedFrames = 224;
            if (stage == 6) {
                setState(8);
            } else {
                setState(7);
            }
        }

    }

    private static void spinOut(int dirArg) {
        short flag;
        if (activeIndex < 0 && stage != 15) {
            int cellCol = playerX >> 11;
            int cellRow = playerY >> 11;
            int tileA;
            int kindA;
            if ((kindA = tileKindOf(tileA = tileIndexAt(cellCol, cellRow))) == -1) {
                int tileB = tileIndexAt(cellCol, cellRow + 1);
                kindA = tileIds[tileB];
            }

            flag = tileFlags[kindA];
        } else {
            flag = tileFlags[0];
        }

        if (stage == 15) {
            playerY -= 1280;
        }

        int dir;
        int scale;
        short flag2;
        scale = 1664;
        flag2 = flag;
        dir = dirArg;
        menuOffsetB = (cosDeg(flag2) * scale >> 10) + dirCounter;
        blockedFrames = -(sinDeg(flag2) * scale >> 10);
        if (dir == 0) {
            menuOffsetB -= 96;
        } else if (dir == 2) {
            menuOffsetB += 96;
        }

        activeIndex = -1;
        pendingShift = playerY >> 7;
        setState(8);
        applyPhysics();
    }

    private static void applyPhysics() {
        if (playerY >= cameraCol - 1 << 11) {
            startRace(4);
        } else {
            boolean left = GameScreen3.isKeyDown(4);
            boolean right = GameScreen3.isKeyDown(8);
            if (left && right) {
                left = right = false;
            }

            if (GameScreen3.isKeyDown(256) && !right) {
                left = true;
                applyTurn(-1);
            } else if (GameScreen3.isKeyDown(512) && !left) {
                right = true;
                applyTurn(1);
            }

            if (stage != 10 && stage != 11) {
                if (stage != 9 && !offRoad) {
                    if (-896 <= blockedFrames) {
                        GameScreen3.clearKey(1);
                        GameScreen3.clearKey(256);
                        GameScreen3.clearKey(512);
                    } else if (!GameScreen3.isKeyDown(1) && !GameScreen3.isKeyDown(256) && !GameScreen3.isKeyDown(512)) {
                        blockedFrames = -896;
                    }
                }

                if (left) {
                    if (menuOffsetB == 0) {
                        menuOffsetB -= 192;
                    } else if ((menuOffsetB -= 96) > 0) {
                        menuOffsetB -= 192;
                    }
                } else if (right) {
                    if (menuOffsetB == 0) {
                        menuOffsetB += 192;
                    } else if ((menuOffsetB += 96) < 0) {
                        menuOffsetB += 192;
                    }
                }
            }

            if (menuOffsetB > maxSpeed && !offRoad) {
                menuOffsetB = maxSpeed;
            } else if (menuOffsetB > maxOffRoadSpeed && offRoad) {
                menuOffsetB = maxOffRoadSpeed;
            }

            if (menuOffsetB < -maxSpeed && !offRoad) {
                menuOffsetB = -maxSpeed;
            } else if (menuOffsetB < -maxOffRoadSpeed && offRoad) {
                menuOffsetB = -maxOffRoadSpeed;
            }

            int startX = playerX;
            int startY = playerY;
            if (blockedFrames < 0) {
                startY -= 1920;
            }

            int cellCol = startX >> 11;
            int cellRow = startY >> 11;
            int offX = startX - (cellCol << 11);
            int offY = startY - (cellRow << 11);
            int spanX = menuOffsetB <= 0 ? offX : 2048 - (offX + 1);
            int spanY = blockedFrames <= 0 ? offY : 2048 - (offY + 1);
            int signX = menuOffsetB == 0 ? 0 : (menuOffsetB < 0 ? -1 : 1);
            int signY = blockedFrames == 0 ? 0 : (blockedFrames < 0 ? -1 : 1);
            int remX = menuOffsetB;
            int remY = blockedFrames;
            if (remX < 0) {
                remX = -remX;
            }

            if (remY < 0) {
                remY = -remY;
            }

            int hit = 0;
            if (blockedFrames > 0 && scanEdge(playerX, playerY, 0, 1, false) == 1) {
                hit = 1;
            }

            // Step through the cell borders crossed by this frame's motion
            while (remX > 0 || remY > 0) {
                if (hit != 0) {
                    boolean spun = snapToRoad();
                    setState(5);
                    if (spun) {
                        moveAlongTrack();
                    }

                    updateLag();
                    break;
                }

                if (remX <= spanX && remY <= spanY) {
                    playerX += remX * signX;
                    playerY += remY * signY;
                    break;
                }

                int tx = spanX * remY;
                int ty = spanY * remX;
                int stepX;
                int stepY;
                int result;
                if (tx < ty) {
                    playerX += spanX * signX;
                    stepY = remX == 0 ? 0 : tx / remX;
                    playerY += stepY * signY;
                    remX -= spanX;
                    remY -= stepY;
                    spanX = 2048;
                    spanY -= stepY;
                    if ((result = checkMove(playerX, playerY, signX, 0, false)) == 0) {
                        remX = 0;
                        menuOffsetB = 0;
                    } else if (result == 1) {
                        playerX += signX;
                        hit = 1;
                    }
                } else {
                    playerY += spanY * signY;
                    stepX = remY == 0 ? 0 : ty / remY;
                    playerX += stepX * signX;
                    remX -= stepX;
                    remY -= spanY;
                    spanX -= stepX;
                    spanY = 2048;
                    if ((result = checkMove(playerX, playerY, 0, signY, false)) == 0) {
                        remY = 0;
                        blockedFrames = 0;
                    } else if (result == 1) {
                        playerY += signY;
                        hit = 1;
                        dirCounter = menuOffsetB;
                        moveAlongTrack();
                    }
                }
            }

            if (hit == 0) {
                blockedFrames += 224;
            }

        }
    }

    private static boolean snapToRoad() {
        int cellCol = playerX >> 11;
        int cellRow = playerY >> 11;
        int tileIdx;
        int kind;
        if ((kind = tileKindOf(tileIdx = tileIndexAt(cellCol, cellRow))) >= 0 && kind < 19) {
            int subX = (playerX >> 7) - (cellCol << 4);
            playerY = (cellRow << 4) + (tileOffsets[tileIdx] + GameListener.TILE_HEIGHTS[kind][subX]) << 7;
            updateLag();
            cooldown = 0;
            return true;
        } else {
            return false;
        }
    }

    private static void startRace(int mode) {
        if (mode == 1) {
            spinning = false;
        }

        if (mode == 2) {
            spinning = false;
            flashActive = false;
        }

        if (mode == 3 || mode == 4) {
            spinning = false;
            flashActive = false;
            finishPending = false;
        }

        if (mode == 4) {
            updateY(0);
        }

        if (!flashActive && !spinning) {
            if (finishPending) {
                finishPending = false;
                menuOffsetB = -512 * direction;
                blockedFrames = -1024;
                spinning = true;
                blinkPhase = 70;
                activeIndex = -1;
                setState(10);
                steer();
                return;
            }

            cooldown = 0;
            if (frameTimer == 0) {
                --credits;
                drawBottomBar = true;
                finished = true;
                spinning = false;
                menuOffsetB = 0;
                blockedFrames = -1360;
                setState(11);
            } else {
                int count;
                int zoom;
                if ((count = frameTimer) > 32) {
                    count = 32;
                }

                gridCount = count;
                gridSpacing = count - 1 << 2;
                int idx = 0;

                // Spread the markers over a fan of angles (in hundredths of a degree)
                for (int step = 0; step < count; ++step) {
                    int slot;
                    if (step > 16) {
                        slot = step - 16;
                        zoom = 512;
                    } else {
                        zoom = 1024;
                        slot = step;
                    }

                    int angleDeg = (slot >> 1) * 2250 + 1125;
                    if ((step & 1) == 1) {
                        angleDeg = '\u8ca0' - angleDeg;
                    }

                    int angleIdx = angleDeg / 100;
                    int sinValue = sinTable[angleIdx] * zoom >> 10;
                    int cosValue = sinDeg(angleIdx) * zoom >> 10;
                    markerPositions[idx] = playerX - 128;
                    markerPositions[idx + 1] = playerY - 1920 - 512;
                    markerPositions[idx + 2] = sinValue;
                    markerPositions[idx + 3] = -cosValue;
                    idx += 4;
                }

                cycle = 60;
                activeIndex = -1;
                updateY(0);
                spinning = true;
                blinkPhase = 70;
                menuOffsetB = -512 * direction;
                blockedFrames = -1024;
                applyTurn(-direction);
                setState(10);
            }

            GameScreen2.vibrate(1000);
        }

    }

    // Returns the tile index of a cell, -1 for an empty cell and -2 outside the map
    private static int tileIndexAt(int col, int row) {
        if (col >= 0 && row >= 0 && row < cameraCol) {
            if (col >= cameraRow) {
                return tileIndexAt(col - 2, row);
            } else {
                int blockX = col >> 3;
                int blockY = row >> 3;
                int blockIdx = blockX + blocksPerRow * blockY;
                int baseIdx = blockIndex[blockIdx] << 5;
                int subCol = col - (blockX << 3);
                int subRow = row - (blockY << 3);
                int bit = subCol & 1;
                short packed = tileMap[baseIdx + (subCol >> 1) + (subRow << 2)];
                short result = -1;
                if (packed >= 0) {
                    if ((packed << 1) + bit >= tileKinds.length) {
                        return -1;
                    } else {
                        if ((result = tileKinds[(packed << 1) + bit]) == 255) {
                            result = -1;
                        }

                        if (result == 127) {
                            result = -1;
                        }

                        return result;
                    }
                } else {
                    return result;
                }
            }
        } else {
            return -2;
        }
    }

    private static int tileKindOf(int index) {
        int tile = index;
        if (index >= tileIds.length) {
            tile = -1;
        } else if (index >= 0) {
            tile = tileIds[index];
        }

        return tile;
    }

    // Probes one step from the given point; 0 means the way is blocked
    private static int checkMove(int fromX, int fromY, int stepX, int stepY, boolean strict) {
        int toX = fromX + stepX;
        int toY = fromY + stepY;
        int CODE_DMASK = -1;
        int base = 0;
        if (stepY >= 0 && (CODE_DMASK = scanEdge(toX, toY, stepY, 1, strict)) == 0) {
            return 0;
        } else {
            int CODE_RMASK;
            if (stepY <= 0 && (CODE_RMASK = scanEdge(toX, toY, stepY, 0, strict)) == 0) {
                return 0;
            } else {
                return CODE_DMASK;
            }
        }
    }
}
