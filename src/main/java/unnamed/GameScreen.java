package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

public final class GameScreen implements GameListener {

private static int gameState = 0;

static Sprite[] levelSprites;

/** Level data read as big-endian shorts; the resource starts with the number of pairs. */
static short levelData0[];
static short levelData1[];

private static short[] mapTiles;
private static int mapWidth;
private static int mapHeight;
private static int mapWidthPixels;
private static int mapHeightPixels;
private static final int levelColors[][] = {
    {2621483, 2621483},
    {3632, 3632},
    {2181631, 2181631}
};
private static int cameraX;
private static int cameraY;
private static int cameraShiftX;
private static int cameraShiftY;
private static int cameraShake;
private static int viewLeft;
private static int viewTop;
private static int maxScrollX;
private static int maxScrollY;
private static Sprite hudSprites[][];
private static int slotMain;
private static int scrollSpeed;
private static int frameCounter;
private static int frameDelay;
private static int playerX;
private static int playerY;
private static int anchorX;
private static int anchorY;
private static int playerSpeed;
private static int playerSpeedX;
private static int playerSpeedY;
private static int playerAngle;
private static boolean playerJumping;
private static int grabbedObject;
private static int standingObject;
private static int objectTimer;
/** Start tile coordinates per level, two values per act. */
private static final int startPositions[][] = {
    {
        4, 37, 4, 47
    }, {
        4, 21, 4, 48, 4, 18
    }, {
        1, 10
    }
};
private static int animationDelay = 12;
private static int maxSpeed = 1536;
private static int jumpSpeed = 1792;
private static int rollJumpSpeed = 1792;
private static int playerWidth;
private static int playerHeight;
private static int playerDirection;
private static boolean redrawHud;
private static int invincibleTimer;
private static long levelStartTime;
private static long elapsedTime;
private static long lastUpdateTime = -1L;
private static long pauseTime;
private static boolean timeFrozen;
private static long lastFrameTime;
private static boolean levelFinished;
private static int finishTimer;
private static boolean playerDead;
private static int deathTimer;
private static boolean bossActive;
private static int bossHealth;
private static int bossTimer;
private static int checkpointOffset;
private static boolean checkpointReached;
private static final short frameOffsets[] = {
    0, 0, 344, -1, 16, -1, 350, 350, 10, 10,
    0, 338, 22, 0, 338, 354, 0, 0, 0
};
static byte levelData4[];
static byte levelData5[];
private static Sprite playerSprites[][];
private static Sprite decorSprites[][];
private static Sprite extraSprites[][];
private static short cellObjectStart[];
private static byte cellObjectCounts[];
/** Level objects, 9 bytes each. */
static byte levelData3[];
private static final int bounceOffsets[] = {
    0, 2, 4, 6, 4, 2, 0
};
private static int walkBaseIndex = 0;
private static byte randomValues[];
private static Sprite playerSprite;

/** Tile map slots used by each level. */
static final int createSprite[][] = {
    {1, 9, 10},
    {1, 7, 11, 12},
    {1},
};

/** Resource index of the tile map for each slot. */
private static final int levelSlots[] = { 44, 47, 50, 59, 62, 63, 64, 51, 61, 45, 46, 52, 53 };
/** Number of tile map slots. */
private static final int level = levelSlots.length;
private static short levelData2[][];
private static byte tileMapWidths[];
private static byte tileMapHeights[];

/** Kind code for each object state index. */
private static final int objectKinds[] = { 0, 1, 2, 3, 3, 0, 2, 4, 0, 3, 2, 5, -1, -1, -1, 2, 6, 7, 8, -1, -1, -1, 1, -1, 9, 9, 2, 10, 2, 3, 11 };
private static final int objectFrames[] = { 0, 1, 1, 1, 2, -1, -1, -1, -1, 3, 3, 3, -1, -1, -1, 4, 5, 6, 8, 7, -1, -1, 3, -1, 9, 10, -1, -1, 11, 11, 12 };
private static final int objectSizes[] = { 128, 32, 32, 32, 32, 32, 32, -1, 16, 32, 32, 32, 48, 48, 48, 32, 16, 96, 128, 192, 24, 24, 32, 64, 32, 32, 16, 32, 32, 32, 64 };
private static int objectStates[];
private static int blockPos[];
private static Sprite effectSprites[][];
private static Sprite tileSprites[][];
private static int enemyStates[];
private static int slotFrames;
private static int slotPair;
private static final byte fadeSteps[] = {
    0, 1, 3, 4
};
private static final byte pulseSteps[] = {
    1, 2, 3, 3, 3, 3, 2, 1
};
private static final byte pulseBuffer[] = new byte[8];
private static int eventBuffer[] = new int[128];
private static int collectedRings;
private static int scoreValue;
private static int livesCount;
private static int specialBaseIndex;
private static Sprite numbersSprite;
private static Sprite livesSprite;
private static Sprite ringsSprite;
private static boolean redrawBackground;
private static boolean commonLoaded;
private static int currentLevel = -1;
private static int currentAct = -1;
private static int objectsAct = -1;
private static boolean loading;
public static int selectedIndex = -1;
private static final int panelColors[][] = {
    {
        4210752, 8421504, 10526880
    }, {
        4210752, 10526880, 8421504
    }, {
        8421504, 12632256, 6316128
    }, {
        6316128, 12632256, 12632256
    }
};
private static final int panelLightColors[][] = {
    {
        6316128, 10526880, 12632256
    }, {
        6316128, 12632256, 10526880
    }, {
        10526880, 14737632, 8421504
    }, {
        8421504, 14737632, 14737632
    }
};
private static final int panelDarkColors[][] = {
    {
        3158064, 6316128, 8421504
    }, {
        2105376, 8421504, 6316128
    }, {
        6316128, 10526880, 4210752
    }, {
        4210752, 10526880, 10526880
    }
};
private static boolean redrawRings;
private static boolean redrawScore;
private static boolean redrawLives;
private static int markerOffsets[] = new int[10];
private static final Random random = new Random();
private static final int tempValues[] = new int[8];
private static final int hitboxOffsets[][] = {
    {
        0, 0
    }, {
        0, 0
    }, {
        16, 45, 15, 45
    }, {
        15, 45, 14, 45
    }, {
        0, 0
    }, {
        0, 0, 0, 0
    }, {
        41, 36, 43, 36
    }, {
        4, 0
    }, {
        16, 0
    }, {
        0, 20
    }, {
        21, 20
    }, {
        0, 0, 0, 0
    }, {
        25, 45, 24, 45
    }, {
        24, 45, 23, 45
    }, {
        0, 37, 2, 37
    }
};
private static int hudDelay = 14;
private static int tallyState = 0;
private static int tallyTimer = 0;
private static int timeBonus = 0;
private static int ringBonus = 0;
private static int totalBonus = 0;
private static int tallyStep = 0;
private static int messageTimer = 0;
private static int messageX;
private static int messageY = 0;
private static int messageIndex = 0;
private static boolean messageVisible;
private static int titleX;
private static int titleY;
private static int titleTimer;
private static int titleState;
private static int fadeLevel;
private static int fadeTimer = 0;
private static int fadeTarget = 0;
private static int fadeColor = 0;
private static int fadeStep = 0;
private static int fadeMode = 0;
private static final short timeBonusSteps[] = { 60, 50, 85, 10, 90, 5, 120, 4, 180, 3, 240, 2, 32767, 1 };
private static final short scoreSteps[] = { 100, 200, 500, 1000 };
private static int chainCount;
private static long chainTime;
private static long lastChainTime;
private static Vector popupQueue = new Vector(6);
private static int popupSizes[] = {
    2, 2, 4, 2, 4, 4
};
private static short sineTable[] = new short[360];

static {
    int[] levelHeights = {25, 24, 24};
    byte[] offsetsX = {0, 0, -14, -23, 14, 23, -14, 0, 14, 0, 0, -14, 14, 0, -14, -23, 0, 14, 23};
    byte[] offsetsY = {-32, -32, -28, -23, -28, -23, -28, -32, -28, -32, 0, -28, -28, -32, -28, -23, -32, -28, -23};
    for (int table = 0; table < GameListener.OFFSET_TABLES.length; table++) {
        byte[] values = GameListener.OFFSET_TABLES[table];
        for (int index = 0; index < values.length; index++) {
            GameListener.OFFSET_TABLES[table][index] = (byte) (100 * GameListener.OFFSET_TABLES[table][index] / 100);
        }
    }
    int[] rowCounts = {3, 4, 4, 3};
    int[] columnCounts = {3, 3, 3, 3};

    // Sine table scaled to 1024, built by stepwise integration over one quadrant and mirrored.
    int remainder = 1024 * 57;
    int accumulator = 0;
    for (int angle = 0; angle <= 90; angle++) {
        int value = accumulator / 57;
        sineTable[angle] = (short) value;
        remainder -= value;
        accumulator += remainder / 57;
    }
    for (int angle = 1; angle <= 90; angle++) {
        sineTable[angle + 90] = sineTable[90 - angle];
    }
    for (int angle = 1; angle < 180; angle++) {
        sineTable[angle + 180] = (short) -sineTable[angle];
    }
    int[] sineReference = {0, 175, 349, 523, 698, 872, 1045, 1219, 1392, 1564, 1736, 1908, 2079, 2249, 2419, 2588, 2756, 2924,
            3090, 3256, 3420, 3584, 3746, 3907, 4067, 4226, 4384, 4540, 4695, 4848, 5000, 5150, 5299, 5446, 5592,
            5736, 5878, 6018, 6156, 6293, 6428, 6560, 6691, 6820, 6946, 7071, 7193, 7313, 7431, 7547, 7660, 7771,
            7880, 7986, 8090, 8191, 8290, 8387, 8480, 8572, 8660, 8746, 8829, 8910, 8988, 9063, 9135, 9205, 9272,
            9336, 9397, 9455, 9510, 9563, 9613, 9659, 9703, 9744, 9781, 9816, 9848, 9877, 9903, 9925, 9945, 9962,
            9976, 9986, 9994, 9998, 10000};
}

/**
 * Loads the shared sprites, the level resources, the act map and the level objects,
 * reloading only what changed since the previous call.
 *
 * @param levelIndex level to load
 * @param act act within the level
 * @throws IOException if a resource cannot be read
 */
public static boolean loadLevel(int levelIndex, int act) throws IOException {
    loading = true;
    boolean levelChanged = currentLevel != levelIndex;
    boolean actChanged = !(currentLevel == levelIndex && currentAct == act);
    boolean objectsChanged = actChanged || objectsAct == -1;
    currentLevel = levelIndex;
    currentAct = act;
    objectsAct = act;
    GameScreen3.prepareLoading();
    if (!commonLoaded) {
        livesSprite = new Sprite(2, "lives");
        ringsSprite = new Sprite(3, "rings");
        numbersSprite = (new Sprite(4, "numbers")).withFrames(11);
        hudSprites = GameScreen3.createSprite(8, 9, 40, -1);
        for (int i = 0; i < hudSprites.length; i++)
            for (int j = 0; j < hudSprites[i].length; j++)
                hudSprites[i][j].init();
        playerSprite = (playerSprites = GameScreen3.createSprite(10, 11, 12, -1))[0][0];
        walkBaseIndex = playerSprites[1][0].baseIndex;
        specialBaseIndex = playerSprites[6][0].baseIndex;
        effectSprites = GameScreen3.createSprite(13, 14, 15, -1);
        commonLoaded = true;
    }
    if (levelChanged)
        {
            levelSprites = GameScreen3.loadSpriteSet(levelIndex + 16, levelIndex + 19, levelIndex + 41, GameConstants.noColors[levelIndex], GameConstants.fillColors[levelIndex]);
            for (int k = 0; k < levelSprites.length; k++)
                levelSprites[k].init();
    
            Thread.yield();
            Thread.yield();
    
            {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(ResourceLoader.readBytes(levelIndex + 65)));
                levelData0 = new short[dis.readShort()*2];
    
                for (int i = 0; i < levelData0.length; i++)
                    levelData0[i] = dis.readShort();
            }
    
            Thread.yield();
    
            levelData1 = ResourceLoader.readShorts(levelIndex + 68);
    
            Thread.yield();
    
            levelData4 = ResourceLoader.readBytes(levelIndex + 71);
    
            Thread.yield();
    
            levelData5 = ResourceLoader.readBytes(levelIndex + 74);
    
            Thread.yield();
    
            loadTileMaps();
    
            Thread.yield();
    
            if (levelIndex != 2)
                tileSprites = GameScreen3.createSprite(levelIndex + 22, levelIndex + 25, levelIndex + 28, GameConstants.clearColors[levelIndex]);
    
            Thread.yield();
    
            if (levelIndex == 0)
                decorSprites = GameScreen3.createSprite(31, 34, 37, -1);
    
            if (levelIndex == 2)
            {
                decorSprites = GameScreen3.createSprite(33, 36, 39, -1);
                extraSprites = GameScreen3.createSprite(96, 97, 95, -1);
            }
        }
    if (actChanged)
        {
            short mapData[] = ResourceLoader.readShorts(GameConstants.leftKeys[levelIndex] + act);
            mapWidth = mapData[0];
            mapHeight = mapData[1];
            mapTiles = new short[mapWidth * mapHeight];
            System.arraycopy(mapData, 2, mapTiles, 0, mapTiles.length);
            mapWidthPixels = mapWidth << 3;
            mapHeightPixels = mapHeight << 3;
            maxScrollX = (mapWidth << 7) - 132;
            maxScrollY = (mapHeight << 7) - 126;
        }
    if (objectsChanged)
        loadLevelData(levelIndex, act);
    loading = false;
    return true;
}

private static void loadTileMaps()
    throws IOException
{
    levelData2 = new short[level][];
    tileMapWidths = new byte[level];
    tileMapHeights = new byte[level];
    final int[] slots = createSprite[currentLevel];
    for (int n = 0; n < slots.length; ++n) {
        final int slot = slots[n];
        final int resource = levelSlots[slot];
        if (resource != -1) {
            final DataInputStream openStream = ResourceLoader.openStream(resource);
            final byte byte1 = openStream.readByte();
            final byte byte2 = openStream.readByte();
            tileMapWidths[slot] = byte1;
            tileMapHeights[slot] = byte2;
            levelData2[slot] = new short[byte1 * byte2];
            for (int i = 0; i < byte1 * byte2; ++i) {
                levelData2[slot][i] = (short)openStream.readUnsignedByte();
            }
        }
    }
}

private static void loadLevelData(int levelIndex, int act) throws IOException {
    EmbeddedCM0.slotCount = 0;
    EmbeddedCM0.slotData = null;
    EmbeddedCM0.slotTypes = null;
    EmbeddedCM0.slotX = null;
    EmbeddedCM0.slotY = null;
    EmbeddedCM0.slotFlags = null;
    EmbeddedCM0.slotStates = null;
    EmbeddedCM0.slotTimers = null;
    EmbeddedCM0.slotLinks = null;
    slotMain = EmbeddedCM0.newSlot();
    slotPair = EmbeddedCM0.newSlot();
    EmbeddedCM0.reserve(slotPair, 2);
    slotFrames = EmbeddedCM0.newSlot();
    EmbeddedCM0.reserve(slotFrames, playerSprites[6].length);
    DataInputStream dataInputStream = ResourceLoader.openStream(GameConstants.rightKeys[levelIndex] + act);
    short cellCount = dataInputStream.readShort();
    cellObjectStart = new short[cellCount];
    cellObjectCounts = new byte[cellCount];
    int n2 = 0;
    for (int index1 = 0; index1 < cellCount; index1++) {
        int int1 = dataInputStream.read();
        cellObjectStart[index1] = ((short) (n2));
        cellObjectCounts[index1] = ((byte) (int1));
        n2 += int1 * 9;
    }

    short length = dataInputStream.readShort();
    levelData3 = new byte[length * 9];
    n2 = 0;
    int cell = 0;
    int cellIndex = 0;
    int remaining = cellObjectCounts[0];
    byte enemyCount = 0;
    byte stateCount = 0;
    byte randomCount = 0;
    for (int index2 = 0; index2 < length; index2++) {
        while (remaining == 0) {
            remaining = cellObjectCounts[++cellIndex];
            cell++;
        }
        dataInputStream.read(levelData3, n2, 4);
        int column = cell % mapWidth;
        int row = cell / mapWidth;
        levelData3[n2 + 7] = (byte) column;
        levelData3[n2 + 8] = (byte) row;
        byte slot = 0;
        switch (levelData3[n2]) {
            case 3:
            case 5:
            case 7:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 49:
            case 53:
            case 56:
            case 57:
            case 59:
            case 63:
            case 66:
            case 78:
            case 81:
            case 84:
            case 85:
            case 86:
            case 87: {
                slot = stateCount++;
                break;
            }

            case 10: {
                slot = enemyCount++;
                break;
            }

            case 61: {
                slot = randomCount++;
                break;
            }

            case 79: {
                if (levelData3[n2 + 1] < 0) {
                    slot = (byte) (-levelData3[n2 + 1] << 4 << 1);
                }
                break;
            }

            case 80: {
                slot = 6;
                break;
            }

            case 88: {
                slot = -32;
                break;
            }

            default:
                break;
        }

        levelData3[n2 + 4] = 0;
        levelData3[n2 + 5] = slot;
        n2 += 9;
        remaining--;
    }

    enemyStates = new int[enemyCount * 12];
    for (int index5 = 0; index5 < enemyStates.length; index5 += 12) {
        enemyStates[index5] = -1;
    }

    objectStates = new int[stateCount * 7];
    final Vector vector = new Vector();
    for (int index6 = 0; index6 < levelData3.length; index6 += 9) {
        final int index7 = levelData3[index6 + 5] * 7;
        int putInt = -1;

        switch (levelData3[index6]) {
            case 3: {
                putInt = 7;
                break;
            }

            case 5: {
                putInt = 0;
                break;
            }

            case 7: {
                putInt = 1;
                break;
            }

            case 21: {
                putInt = 24;
                break;
            }

            case 22: {
                putInt = 25;
                break;
            }

            case 23: {
                putInt = 2;
                break;
            }

            case 24: {
                putInt = 3;
                break;
            }

            case 25: {
                putInt = 5;
                break;
            }

            case 49: {
                putInt = 11;
                break;
            }

            case 56: {
                putInt = 6;
                break;
            }

            case 57: {
                putInt = 4;
                break;
            }

            case 59: {
                putInt = 16;
                break;
            }

            case 63:
            case 81: {
                putInt = 19;
                break;
            }

            case 66: {
                putInt = 22;
                break;
            }

            case 74:
            case 75: {
                markerOffsets[levelData3[index6 + 1]] = index6;
                break;
            }

            case 78: {
                putInt = 26;
                break;
            }

            case 84: {
                putInt = 27;
                break;
            }

            case 85: {
                putInt = 28;
                break;
            }

            case 86: {
                putInt = 29;
                break;
            }

            case 87: {
                putInt = 30;
                break;
            }

            default:
                break;
        }

        if (putInt != -1) {
            objectStates[index7] = putInt;
            if (objectKinds[putInt] == 2 || objectKinds[putInt] == 3)
                vector.addElement(new Integer(index6));

        }

    }

    blockPos = new int[vector.size()];
    for (int i = 0; i < vector.size(); i++) {
        blockPos[i] = (Integer) vector.elementAt(i);
    }

    randomValues = new byte[randomCount * 3];
    for (int i = 0; i < randomValues.length; i++) {
        randomValues[i] = ((byte) (GameScreen3.randomInt(6)));
    }

}

public static void unloadLevel(int depth) {
    if (depth == 0) {
        livesSprite = null;
        ringsSprite = null;
        numbersSprite = null;
        hudSprites = null;
        playerSprites = null;
        playerSprite = null;
        effectSprites = null;
        commonLoaded = false;
    }
    if (depth <= 1) {
        levelSprites = null;
        levelData0 = null;
        levelData1 = null;
        levelData4 = null;
        levelData5 = null;
        tileSprites = null;
        decorSprites = null;
        extraSprites = null;
        levelData2 = null;
        tileMapWidths = null;
        tileMapHeights = null;
        currentLevel = -1;
    }
    if (depth <= 2) {
        mapTiles = null;
        currentAct = -1;
    }
}

public static void clearBuffers() {
    cellObjectStart = null;
    cellObjectCounts = null;
    levelData3 = null;
    enemyStates = null;
    objectStates = null;
    gameState = 0;
    objectsAct = -1;
}

/**
 * Resets the session state at the start of a level.
 * @param reload true to reload the level objects instead of restarting from the beginning
 */
private static void resetLevel(boolean reload)
  {
    frameCounter = 0;
    if (reload) {
      loading = true;
      try {
        loadLevelData(currentLevel, currentAct);
      } catch (Exception localException) {}
      loading = false;
      levelStartTime = System.currentTimeMillis();
      elapsedTime = 0L;
      lastUpdateTime = -1L;
    }
    else {
      levelStartTime = System.currentTimeMillis();
      elapsedTime = 0L;
      lastUpdateTime = -1L;
      timeFrozen = false;
      checkpointOffset = 0;
      positionCamera(0);
      clampCamera();
    }

    bossActive = false;
    levelFinished = false;
    playerDead = false;
    collectedRings = 0;
    invincibleTimer = 0;
    setPlayerAnimation(0);
    playerJumping = false;
    grabbedObject = -1;
    standingObject = -1;
    objectTimer = 0;
    anchorX = playerX;
    anchorY = playerY;
    playerSpeedX = 0;
    playerSpeedY = 0;
    playerSpeed = 0;
    setPlayerMode(1);

    if (checkpointOffset == 0) {
      playerX = startPositions[currentLevel][(currentAct * 2)];
      playerY = startPositions[currentLevel][(currentAct * 2 + 1)];

      playerX <<= 11;
      playerY <<= 11;

      positionCamera(0);
      clampCamera();
    }
    else
    {
      int i = levelData3[checkpointOffset + 7];
      int j = levelData3[checkpointOffset + 8];

      playerX = ((i << 7) + (levelData3[(checkpointOffset + 2)] & 0xFF)) << 7;
      playerY = ((j << 7) + (levelData3[(checkpointOffset + 3)] & 0xFF)) << 7;
      playerY += (playerSprites[4][0].baseIndex + 2 << 7);
      anchorX = playerX;
      anchorY = (playerY - 2048);

      positionCamera(0);
    }

    hudDelay = 14;
    cameraShake = 0;
    cameraShiftY = 0;
    cameraShiftX = 0;

    resetCounters();
    resetFlags();

    GameScreen2.showScreen(3, MidiPlayer.menuLayouts[currentLevel]);
  }

public static void bindLayout() {
    MidiPlayer.currentLayout = MidiPlayer.menuLayouts[currentLevel];
}

public static void resetFlags() {
    redrawBackground = true;
    redrawScore = true;
    redrawRings = true;
    redrawLives = true;
    redrawHud = true;
}

public static void addElapsed(long delta) {
    if (gameState == 2) {
        levelStartTime += delta;
        resetFlags();
    }
}

}
