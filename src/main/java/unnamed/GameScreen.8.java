package unnamed;
import java.util.Random;
import java.util.Vector;

public final class GameScreen implements GameListener {

    private static int state = 0;

    private static Sprite[] sprites;

    private static short[] map;
    private static short[] map1;
    private static int mapWidth; // largura do cenário em blocos
    private static int mapHeight; // altura do cenário em blocos
    private static int camX;
    private static int camY;
    private static int viewX1;
    private static int viewY1;
    private static int cameraShiftY;
    private static int lookAheadY;
    private static int cameraDriftY;
    private static int viewX2;
    private static int viewY2;
    private static int maxViewX;
    private static int maxViewY;
    private static Sprite[][] spriteSets;
    private static int playerState;
    private static int carX;
    private static int carY;
    private static int prevCarX;
    private static int prevCarY;
    private static int carSpeedX;
    private static int carSpeedY;
    private static boolean carFlag;
    private static int ridingPlatform; // plataforma sob o jogador, -1 se nenhuma
    private static int trackedPlatform;
    private static final int[][] offsetTable;
    private static int lives;
    private static int coins;
    private static int score;
    private static boolean scoreChanged;
    private static int comboIndex;
    private static long playTime; // tempo de jogo acumulado em milissegundos
    private static long lastTick;
    private static long stateTime;
    private static boolean timeUp;
    private static long savedTime;
    private static boolean invincible;
    private static int invincibleTicks;
    private static boolean timedPowerUp;
    private static int timedPowerUpTicks;
    private static boolean permanentPowerUp;
    private static int timeBonus;
    private static int coinBonus;
    private static int tallyStage;
    private static short[] cellObjectStart;
    private static byte[] cellObjectCount;
    private static byte[] objectData; // 9 bytes por objeto
    private static final int[] platformKinds;
    private static int[] platformState; // 7 valores por plataforma
    private static int[] platformObjects;
    private static Sprite[][] effectSprites;
    private static Sprite[][] segmentSprites;
    private static int[] entities;
    private static int primaryActor;
    private static int secondaryActor;
    private static int[] markerPositions; // partículas: x, y, velocidade x, velocidade y
    private static int gridCount;
    private static int gridSpacing;
    private static int cycle;
    private static int gridOffset;
    private static boolean hudChanged;
    private static int worldIndex;
    private static int levelIndex;
    private static boolean transitionActive;
    private static boolean coinsChanged;
    private static boolean livesChanged;
    private static boolean timeChanged;
    private static final Random random;
    private static final short[] timeBonusTable; // pares: limite em segundos, bônus em segundos
    private static final short[] comboScores;
    private static int lastScore;
    private static long lastTimerTick;
    private static long transitionTime;
    private static Vector cheatInput;
    private static int[] cheatSequence;
    private static short[] sineTable;

    private static int entityLength(int entity) {
        short segment = segmentSprites[1][0].width;
        return segmentSprites[2][0].width + (entities[entity + 7] - 2) * segment;
    }

    private static int entitySpan(int entity) {
        return entityLength(entity) + 32 << 7;
    }

    private static void hitEntity(int entity, boolean stomped) {
        if (stomped) {
            objectData[entities[entity + 10] + 4] = 2;
            entities[entity] = 4;
            entities[entity + 6] = 0;
            entities[entity + 4] = 0;
            entities[entity + 5] = -1280;
            int actor = entities[entity + 9];
            int frame = Board.frames[actor];
            Sprite sprite;
            int width = (sprite = Board.sprites[actor][frame]).width << 7;
            int height = sprite.height << 7;
            entities[entity + 2] += (width >> 1) - (width >> 2);
            entities[entity + 3] += (height >> 1) - (height >> 2);
            Board.setAnimation(actor, effectSprites[1]);
            // pontuação crescente para acertos seguidos
            score += comboScores[comboIndex++];
            scoreChanged = true;
            if (comboIndex == comboScores.length) {
                comboIndex--;
            }
            return;
        }
        entities[entity] = -1;
        int actor = entities[entity + 9];
        Board.active[actor] = false;
        Board.count--;
    }

    private static void setCoins(int amount) {
        // uma vida extra a cada 100 moedas
        if (amount > coins) {
            lives += amount / 100 - coins / 100;
            livesChanged = true;
        }
        coins = amount;
        coinsChanged = true;
        hudChanged = true;
    }

    private static void collectItem(int item) {
        switch (item) {
            case 0:
                setCoins(coins + 10);
                return;
            case 1:
                timedPowerUp = true;
                timedPowerUpTicks = 350;
                return;
            case 2:
                permanentPowerUp = true;
                return;
            case 3:
                lives++;
                livesChanged = true;
                hudChanged = true;
                break;
            default:
                break;
        }
    }

    // aproximação da distância euclidiana
    private static int approxDistance(int dx, int dy) {
        if (dx < 0) {
            dx = -dx;
        }
        if (dy < 0) {
            dy = -dy;
        }
        if (dy < dx) {
            int tmp = dx;
            dx = dy;
            dy = tmp;
        }
        return dy + (dx * 5 >> 4);
    }

    private static void shiftCamera(int direction) {
        if (direction == 0) {
            if (cameraShiftY <= 0 && cameraShiftY > -31) {
                cameraShiftY -= 3;
                return;
            }
        } else if (cameraShiftY >= 0 && cameraShiftY < 46) {
            cameraShiftY += 3;
        }
    }

    private static void releaseLookAhead() {
        if (lookAheadY != 0) {
            int baseY = (carY >> 7) - 63 - 16;
            if (worldIndex == 2) {
                baseY = (carY >> 7) - 94 - 16;
            }
            cameraDriftY = viewY1 - baseY;
            lookAheadY = 0;
        }
    }

    private static void updateView() {
        if (cameraShiftY > 0 && !GameScreen3.isHeld(2)) {
            if ((cameraShiftY -= 3) < 0) {
                cameraShiftY = 0;
            }
        } else if (cameraShiftY < 0 && !GameScreen3.isHeld(16) && (cameraShiftY += 3) > 0) {
            cameraShiftY = 0;
        }
        if (cameraDriftY > 0) {
            if ((cameraDriftY -= 10) < 0) {
                cameraDriftY = 0;
            }
        } else if (cameraDriftY < 0 && (cameraDriftY += 10) > 0) {
            cameraDriftY = 0;
        }
        int lookAhead = 0;
        if (lookAheadY != 0) {
            int tileY = carY >> 7;
            if ((lookAhead = lookAheadY - tileY) > 31) {
                lookAhead = 31;
            } else if (lookAhead < 0) {
                lookAhead = 0;
                lookAheadY = 0;
            }
        }
        viewX1 = (carX >> 7) - 66;
        if (worldIndex == 2) {
            viewY1 = (carY >> 7) - 94 - 16 + cameraShiftY + lookAhead + cameraDriftY;
        } else {
            viewY1 = (carY >> 7) - 63 - 16 + cameraShiftY + lookAhead + cameraDriftY;
        }
        if (viewX1 < 0) {
            viewX1 = 0;
        } else if (viewX1 >= maxViewX) {
            viewX1 = maxViewX - 1;
        }
        if (viewY1 < 0) {
            viewY1 = 0;
        } else if (viewY1 >= maxViewY) {
            viewY1 = maxViewY - 1;
        }
        viewX2 = viewX1 + 132 - 1;
        viewY2 = viewY1 + 126 - 1;
    }

    public static void update() {
        switch (state) {
            case 0:
                lives = 3;
                score = 0;
                lastScore = 0;
                tallyStage = 0;
                break;
            case 1:
                break;
            case 2:
                if (Settings.cheatsEnabled) {
                    if (GameScreen3.wasPressed(50)) {
                        cheatInput.addElement(new Integer(2));
                    } else if (GameScreen3.wasPressed(52)) {
                        cheatInput.addElement(new Integer(4));
                    }
                    for (int idx = 0; idx < cheatInput.size(); idx++) {
                        Integer key;
                        if ((key = (Integer) cheatInput.elementAt(idx)).intValue() != cheatSequence[idx]) {
                            cheatInput.removeAllElements();
                        }
                    }
                    // sequência completa: encerra a fase
                    if (cheatInput.size() == 6) {
                        stateTime = System.currentTimeMillis();
                        state = 5;
                        cheatInput.removeAllElements();
                    }
                }
                if (GameScreen3.wasPressed(128)) {
                    GameScreen3.menu.open(true, false);
                    return;
                }
                prevCarX = carX;
                prevCarY = carY;
                movePlayer();
                if (state == 5) {
                    coinBonus = coins * 100;
                    long elapsed = playTime;
                    for (int idx = 0; idx < timeBonusTable.length; idx += 2) {
                        if (elapsed < timeBonusTable[idx] * 1000) {
                            timeBonus = timeBonusTable[idx + 1] * 1000;
                            break;
                        }
                    }
                } else {
                    if (invincible && --invincibleTicks == 0) {
                        invincible = false;
                    }
                    if (timedPowerUp && --timedPowerUpTicks == 0) {
                        timedPowerUp = false;
                    }
                    if (playTime > 1200000L && !timeUp && playerState != 12) {
                        timeUp = true;
                        killPlayer(4);
                        timeChanged = true;
                        hudChanged = true;
                    } else {
                        if (lastTick == -1L) {
                            lastTick = System.currentTimeMillis();
                        }
                        long delta;
                        if ((delta = System.currentTimeMillis() - lastTick) < 1000L) {
                            playTime += delta;
                        } else {
                            lastTick = -1L;
                        }
                        lastTick = System.currentTimeMillis();
                    }
                    long tick;
                    if ((tick = System.currentTimeMillis() / 900L) != lastTimerTick && !timeUp) {
                        timeChanged = true;
                        hudChanged = true;
                        lastTimerTick = tick;
                    }
                    if (scoreChanged) {
                        // vida extra a cada 50000 pontos
                        if (lastScore % 50000 > score % 50000) {
                            lives++;
                            livesChanged = true;
                            hudChanged = true;
                        }
                        lastScore = score;
                    }
                }
                if (playerState != 11) {
                    int firstCol = viewX1 >> 7;
                    int firstRow = viewY1 >> 7;
                    int lastCol = viewX2 >> 7;
                    int lastRow = viewY2 >> 7;
                    firstCol -= 4;
                    firstRow -= 4;
                    lastCol += 4;
                    lastRow += 4;
                    if (firstCol < 0) {
                        firstCol = 0;
                    }
                    if (firstRow < 0) {
                        firstRow = 0;
                    }
                    if (lastCol >= mapWidth) {
                        lastCol = mapWidth - 1;
                    }
                    if (lastRow >= mapHeight) {
                        lastRow = mapHeight - 1;
                    }
                    for (int row = firstRow; row <= lastRow; row++) {
                        for (int col = firstCol; col <= lastCol; col++) {
                            int cell;
                            if ((cell = col + row * mapWidth) < cellObjectCount.length) {
                                byte count = cellObjectCount[cell];
                                int obj = cellObjectStart[cell];
                                int cellX = col << 7;
                                int cellY = row << 7;
                                int n = 0;
                                while (n < count) {
                                    if (obj != trackedPlatform) {
                                        updateObject(obj, cellX, cellY);
                                    }
                                    n++;
                                    obj += 9;
                                }
                            }
                        }
                    }
                    for (int idx = 0; idx < platformObjects.length; idx++) {
                        int index = platformObjects[idx];
                        byte kind = objectData[index + 1];
                        int base = objectData[index + 5] * 7;
                        if (platformState[base + 2] == 0) {
                            settlePlatform(index, kind, 0, 0);
                        }
                        platformState[base + 2] = 0; // reseta o indicador de movimento
                    }
                    if (trackedPlatform != -1) {
                        if (objectData[trackedPlatform + 4] == 2) {
                            trackedPlatform = -1;
                        } else {
                            updateObject(trackedPlatform, objectData[trackedPlatform + 7] << 7, objectData[trackedPlatform + 8] << 7);
                        }
                    }
                    Board.update(primaryActor);
                    Board.update(secondaryActor);
                    updateEntities();
                    int tile;
                    if ((playerState < 7 || playerState == 13) && worldIndex == 1 && !invincible && ridingPlatform == -1
                            && ((tile = tileAt(carX >> 11, carY >> 11)) == 80 || tile == 81)) {
                        killPlayer(0);
                    }
                    if (gridCount > 0) {
                        if (--cycle == 0) {
                            gridCount = 0;
                        } else {
                            int effectOffset = gridOffset << 7;
                            int last = gridSpacing;
                            for (int idx = 0; idx <= last; idx += 4) {
                                int particleX = markerPositions[idx];
                                int particleY;
                                if ((particleY = markerPositions[idx + 1]) != 0) {
                                    int velocityX = markerPositions[idx + 2];
                                    int velocityY = markerPositions[idx + 3] + 112; // gravidade
                                    int newX = particleX + velocityX;
                                    int newY = particleY + velocityY;
                                    int tX1;
                                    int tX2;
                                    if (velocityX > 0) {
                                        tX1 = particleX + effectOffset >> 11;
                                        tX2 = newX + effectOffset >> 11;
                                    } else {
                                        tX1 = particleX >> 11;
                                        tX2 = newX >> 11;
                                    }
                                    int tY1 = particleY + effectOffset >> 11;
                                    int tY2 = newY + effectOffset >> 11;
                                    boolean alternativeCriteria = false;
                                    int tileKind;
                                    if ((tileKind = tileClass(tileAt(tX2, tY2))) >= 0 && tileKind < 19) {
                                        if (tY2 > tY1) { // colisão vertical descendo
                                            velocityY = -((velocityY >> 1) + (velocityY >> 2)); // inverte a velocidade vertical, com atrito
                                            newY = (tY2 << 11) - effectOffset; // reposiciona acima do obstáculo
                                            alternativeCriteria = velocityY < 0 && velocityY > -128;
                                        } else if (tX2 > tX1 && tY2 == tY1) { // colisão horizontal direita
                                            velocityX = -velocityX;
                                            newX = particleX;
                                        } else if (tX2 < tX1) { // colisão horizontal esquerda
                                            velocityX = -velocityX;
                                            newX = particleX;
                                        }
                                    }
                                    int minX = carX - 1152 - effectOffset;
                                    int maxX = carX + 768;
                                    int minY = carY - 1920 - effectOffset;
                                    int maxY = carY - 128;
                                    boolean tooLate = cycle > 45;
                                    if (alternativeCriteria) {
                                        markerPositions[idx + 1] = 0; // remove a partícula
                                        gridCount--;
                                    } else if (!tooLate && newX > minX && newX < maxX && newY > minY && newY < maxY) { // partícula coletada pelo jogador
                                        setCoins(coins + 1);
                                        markerPositions[idx + 1] = 0; // remove a partícula
                                        gridCount--;
                                    } else {
                                        markerPositions[idx] = newX;
                                        markerPositions[idx + 1] = newY;
                                        markerPositions[idx + 2] = velocityX;
                                        markerPositions[idx + 3] = velocityY;
                                    }
                                }
                            }
                        }
                    }
                    updateView();
                }
                return;
            case 3:
                startRound(true);
                state = 2;
                return;
            case 4:
                if (System.currentTimeMillis() - stateTime <= 3000L && !GameScreen3.wasPressed(16) && !GameScreen3.wasPressed(32)) {
                    return;
                }
                if (timeUp && lives > 0) {
                    timeUp = false;
                    state = 3;
                    return;
                }
                state = 0;
                GameScreen3.menu.open(false, false);
                return;
            case 5:
                {
                    if (System.currentTimeMillis() - stateTime <= 3000L && !GameScreen3.wasPressed(16)
                            && !GameScreen3.wasPressed(32)) {
                        return;
                    }
                    Audio.play(1);
                    tallyStage = 0;
                    if (worldIndex == 2 && levelIndex == GameListener.LEVEL_COUNTS[worldIndex] - 1 || Settings.demoMode > 0) {
                        GameScreen3.menu.open(false, true);
                        return;
                    }
                    score += coinBonus + timeBonus;
                    try {
                        transitionTime = System.currentTimeMillis();
                        if (levelIndex == GameListener.LEVEL_COUNTS[worldIndex] - 1) {
                            int nextWorld = worldIndex + 1;
                            prepareLevel(1);
                            loadLevel(nextWorld, 0);
                        } else {
                            int nextLevel = levelIndex + 1;
                            prepareLevel(2);
                            loadLevel(worldIndex, nextLevel);
                        }
                        state = 1;
                        update();
                        return;
                    } catch (Exception ex) {
                        return;
                    }
                }
            case 6:
                if (System.currentTimeMillis() - transitionTime > 2000L) {
                    GameScreen3.clearKeys();
                    state = 2;
                    transitionActive = false;
                    return;
                }
                return;
            default:
                return;
        }
        startRound(false);
        transitionTime = System.currentTimeMillis();
        state = 6;
    }

    private static int sind(int degrees) {
        if (degrees >= 360) {
            degrees %= 360;
        } else if (degrees < 0) {
            if (degrees < -360) {
                degrees %= 360;
            }
            degrees += 360;
        }
        return sineTable[degrees];
    }

    private static int cosd(int degrees) {
        degrees += 90;
        if (degrees >= 360) {
            degrees %= 360;
        } else if (degrees < 0) {
            if (degrees < -360) {
                degrees %= 360;
            }
            degrees += 360;
        }
        return sineTable[degrees];
    }

    // acelera, freia e inverte a plataforma dentro do seu percurso, levando o jogador junto
    private static boolean movePlatform(int cellX, int cellY, int range, int obj, int accel, int maxSpeed, int brakeDistance) {
        int base = objectData[obj + 5] * 7;
        int kind = platformState[base];
        int motion = platformKinds[kind];
        boolean result = false;
        int limit = range << 7;
        int pos;
        int speed;
        if (motion != 2 && motion != 6 && motion != 7 && motion != 8 && motion != 26) {
            pos = platformState[base + 3];
            speed = platformState[base + 5];
        } else {
            pos = platformState[base + 4];
            speed = platformState[base + 6];
        }
        if (ridingPlatform == obj) {
            if (motion == 3) {
                carX = carX & ~0x7f | pos & 0x7f;
            } else {
                carY = carX & ~0x7f | pos & 0x7f;
            }
        }
        int newPos;
        if (limit > 0) {
            if (platformState[base + 1] == 0) {
                if (pos > limit - brakeDistance) {
                    if ((speed -= accel) <= 0) {
                        speed = 0;
                        platformState[base + 1] = 1;
                    }
                } else if (speed < maxSpeed && (speed += accel) > maxSpeed) {
                    speed = maxSpeed;
                }
            } else if (pos <= brakeDistance) {
                if ((speed += accel) > 0) {
                    speed = 0;
                    if (motion == 6 && ridingPlatform != obj) {
                        if (motion == 6 && objectData[obj + 1] > 0) {
                            objectData[obj + 4] = 0;
                        }
                    } else {
                        platformState[base + 1] = 0;
                    }
                }
            } else if (kind == 26) {
                if (speed > maxSpeed * -4 && (speed -= accel * 4) < maxSpeed * -4) {
                    speed = maxSpeed * -4;
                }
            } else if (speed > -maxSpeed && (speed -= accel) < -maxSpeed) {
                speed = -maxSpeed;
            }
            if ((newPos = pos + speed) > limit) {
                speed -= newPos - limit;
                newPos = limit;
            }
            if (newPos < 0) {
                speed -= newPos;
                newPos = 0;
            }
        } else {
            if (platformState[base + 1] == 0) {
                if (pos < limit + brakeDistance) {
                    if ((speed += accel) >= 0) {
                        speed = 0;
                        platformState[base + 1] = 1;
                    }
                } else if (speed > -maxSpeed && (speed -= accel) < -maxSpeed) {
                    speed = -maxSpeed;
                }
            } else if (pos >= -brakeDistance) {
                if ((speed -= accel) < 0) {
                    speed = 0;
                    if (motion == 6 && ridingPlatform != obj) {
                        if (motion == 6 && objectData[obj + 1] < 0) {
                            objectData[obj + 4] = 0;
                        }
                    } else {
                        platformState[base + 1] = 0;
                    }
                }
            } else if (kind == 26) {
                if (speed < maxSpeed * 4 && (speed += accel * 4) > maxSpeed * 4) {
                    speed = maxSpeed * 4;
                }
            } else if (speed < maxSpeed && (speed += accel) > maxSpeed) {
                speed = maxSpeed;
            }
            if ((newPos = pos + speed) < limit) {
                speed -= newPos - limit;
                newPos = limit;
            }
            if (newPos > 0) {
                speed -= newPos;
                newPos = 0;
            }
        }
        if (motion != 2 && motion != 6 && motion != 26) {
            platformState[base + 3] = newPos;
            platformState[base + 5] = speed;
            if (ridingPlatform == obj) {
                int nextX = carX + speed;
                int direction = speed > 0 ? 1 : -1;
                int hit;
                if ((hit = checkCollision(nextX, carY, direction, 0, true)) == 0 || hit == 1) {
                    // bateu em algo: o jogador cai da plataforma
                    ridingPlatform = -1;
                    if (playerState == 6) {
                        setPlayerState(8);
                    } else {
                        setPlayerState(7);
                    }
                    carSpeedY = 0;
                    carSpeedX = 0;
                    dropPlayer();
                    platformState[base + 2] = 1;
                    return false;
                }
                carX = nextX;
            }
        } else {
            platformState[base + 4] = newPos;
            platformState[base + 6] = speed;
            if (ridingPlatform == obj) {
                carY = (cellY << 7) + newPos + slopeOffset(kind, carX - (cellX << 7));
            }
            if (platformState[base] == 6 || platformState[base] == 26) {
                result = true;
            }
        }
        platformState[base + 2] = 1;
        return result;
    }

    private static int nextRandom(int limit) {
        int value;
        int result;
        // descarta valores que tornariam a distribuição desigual
        do {
            result = (value = random.nextInt()) % limit;
        } while (value - result + (limit - 1) < 0);
        return result;
    }
}
