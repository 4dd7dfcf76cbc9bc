package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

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
private static Sprite[] numbersSprite;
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
    for (int table = 0; table < GameListener.TILE_HEIGHTS.length; table++) {
        byte[] values = GameListener.TILE_HEIGHTS[table];
        for (int index = 0; index < values.length; index++) {
            GameListener.TILE_HEIGHTS[table][index] = (byte) (100 * GameListener.TILE_HEIGHTS[table][index] / 100);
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
    GameScreen3.refreshScreen();
    if (!commonLoaded) {
        livesSprite = new Sprite(2, "lives");
        ringsSprite = new Sprite(3, "rings");
        numbersSprite = (new Sprite(4, "numbers")).split(11);
        hudSprites = GameScreen3.loadSpriteGrid(8, 9, 40, -1);
        for (int i = 0; i < hudSprites.length; i++)
            for (int j = 0; j < hudSprites[i].length; j++)
                hudSprites[i][j].computeOffsets();
        playerSprite = (playerSprites = GameScreen3.loadSpriteGrid(10, 11, 12, -1))[0][0];
        walkBaseIndex = playerSprites[1][0].height;
        specialBaseIndex = playerSprites[6][0].height;
        effectSprites = GameScreen3.loadSpriteGrid(13, 14, 15, -1);
        commonLoaded = true;
    }
    if (levelChanged)
        {
            levelSprites = GameScreen3.loadSprite(levelIndex + 16, levelIndex + 19, levelIndex + 41, GameConstants.noColors[levelIndex], GameConstants.fillColors[levelIndex]);
            for (int k = 0; k < levelSprites.length; k++)
                levelSprites[k].computeOffsets();
    
            Thread.yield();
            Thread.yield();
    
            {
                DataInputStream pairStream = new DataInputStream(new ByteArrayInputStream(ResourceLoader.readResource(levelIndex + 65)));
                levelData0 = new short[pairStream.readShort()*2];
    
                for (int i = 0; i < levelData0.length; i++)
                    levelData0[i] = pairStream.readShort();
            }
    
            Thread.yield();
    
            levelData1 = ResourceLoader.readShorts(levelIndex + 68);
    
            Thread.yield();
    
            levelData4 = ResourceLoader.readResource(levelIndex + 71);
    
            Thread.yield();
    
            levelData5 = ResourceLoader.readResource(levelIndex + 74);
    
            Thread.yield();
    
            loadTileMaps();
    
            Thread.yield();
    
            if (levelIndex != 2)
                tileSprites = GameScreen3.loadSpriteGrid(levelIndex + 22, levelIndex + 25, levelIndex + 28, GameConstants.clearColors[levelIndex]);
    
            Thread.yield();
    
            if (levelIndex == 0)
                decorSprites = GameScreen3.loadSpriteGrid(31, 34, 37, -1);
    
            if (levelIndex == 2)
            {
                decorSprites = GameScreen3.loadSpriteGrid(33, 36, 39, -1);
                extraSprites = GameScreen3.loadSpriteGrid(96, 97, 95, -1);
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
    for (int slotIndex = 0; slotIndex < slots.length; ++slotIndex) {
        final int slot = slots[slotIndex];
        final int resource = levelSlots[slot];
        if (resource != -1) {
            final DataInputStream mapStream = ResourceLoader.openStream(resource);
            final byte width = mapStream.readByte();
            final byte height = mapStream.readByte();
            tileMapWidths[slot] = width;
            tileMapHeights[slot] = height;
            levelData2[slot] = new short[width * height];
            for (int i = 0; i < width * height; ++i) {
                levelData2[slot][i] = (short)mapStream.readUnsignedByte();
            }
        }
    }
}

private static void loadLevelData(int levelIndex, int act) throws IOException {
    Board.count = 0;
    Board.frameCounts = null;
    Board.frameSequences = null;
    Board.sprites = null;
    Board.frameIndices = null;
    Board.currentFrames = null;
    Board.states = null;
    Board.timers = null;
    Board.active = null;
    slotMain = Board.newSlot();
    slotPair = Board.newSlot();
    Board.reserve(slotPair, 2);
    slotFrames = Board.newSlot();
    Board.reserve(slotFrames, playerSprites[6].length);
    DataInputStream objectStream = ResourceLoader.openStream(GameConstants.rightKeys[levelIndex] + act);
    short cellCount = objectStream.readShort();
    cellObjectStart = new short[cellCount];
    cellObjectCounts = new byte[cellCount];
    int objectOffset = 0;
    for (int i = 0; i < cellCount; i++) {
        int objectsInCell = objectStream.read();
        cellObjectStart[i] = ((short) (objectOffset));
        cellObjectCounts[i] = ((byte) (objectsInCell));
        objectOffset += objectsInCell * 9;
    }

    short objectCount = objectStream.readShort();
    levelData3 = new byte[objectCount * 9];
    objectOffset = 0;
    int cell = 0;
    int cellIndex = 0;
    int remaining = cellObjectCounts[0];
    byte enemyCount = 0;
    byte stateCount = 0;
    byte randomCount = 0;
    for (int objectIndex = 0; objectIndex < objectCount; objectIndex++) {
        while (remaining == 0) {
            remaining = cellObjectCounts[++cellIndex];
            cell++;
        }
        objectStream.read(levelData3, objectOffset, 4);
        int column = cell % mapWidth;
        int row = cell / mapWidth;
        levelData3[objectOffset + 7] = (byte) column;
        levelData3[objectOffset + 8] = (byte) row;
        byte slot = 0;
        switch (levelData3[objectOffset]) {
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
                if (levelData3[objectOffset + 1] < 0) {
                    slot = (byte) (-levelData3[objectOffset + 1] << 4 << 1);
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

        levelData3[objectOffset + 4] = 0;
        levelData3[objectOffset + 5] = slot;
        objectOffset += 9;
        remaining--;
    }

    enemyStates = new int[enemyCount * 12];
    for (int enemyBase = 0; enemyBase < enemyStates.length; enemyBase += 12) {
        enemyStates[enemyBase] = -1;
    }

    objectStates = new int[stateCount * 7];
    final Vector blockOffsets = new Vector();
    for (int offset = 0; offset < levelData3.length; offset += 9) {
        final int stateBase = levelData3[offset + 5] * 7;
        int stateType = -1;

        switch (levelData3[offset]) {
            case 3: {
                stateType = 7;
                break;
            }

            case 5: {
                stateType = 0;
                break;
            }

            case 7: {
                stateType = 1;
                break;
            }

            case 21: {
                stateType = 24;
                break;
            }

            case 22: {
                stateType = 25;
                break;
            }

            case 23: {
                stateType = 2;
                break;
            }

            case 24: {
                stateType = 3;
                break;
            }

            case 25: {
                stateType = 5;
                break;
            }

            case 49: {
                stateType = 11;
                break;
            }

            case 56: {
                stateType = 6;
                break;
            }

            case 57: {
                stateType = 4;
                break;
            }

            case 59: {
                stateType = 16;
                break;
            }

            case 63:
            case 81: {
                stateType = 19;
                break;
            }

            case 66: {
                stateType = 22;
                break;
            }

            case 74:
            case 75: {
                markerOffsets[levelData3[offset + 1]] = offset;
                break;
            }

            case 78: {
                stateType = 26;
                break;
            }

            case 84: {
                stateType = 27;
                break;
            }

            case 85: {
                stateType = 28;
                break;
            }

            case 86: {
                stateType = 29;
                break;
            }

            case 87: {
                stateType = 30;
                break;
            }

            default:
                break;
        }

        if (stateType != -1) {
            objectStates[stateBase] = stateType;
            if (objectKinds[stateType] == 2 || objectKinds[stateType] == 3)
                blockOffsets.addElement(new Integer(offset));

        }

    }

    blockPos = new int[blockOffsets.size()];
    for (int i = 0; i < blockOffsets.size(); i++) {
        blockPos[i] = (Integer) blockOffsets.elementAt(i);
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
      } catch (Exception ignored) {}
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
      setCoins(0);
      updateView();
    }

    bossActive = false;
    levelFinished = false;
    playerDead = false;
    collectedRings = 0;
    invincibleTimer = 0;
    setState(0);
    playerJumping = false;
    grabbedObject = -1;
    standingObject = -1;
    objectTimer = 0;
    anchorX = playerX;
    anchorY = playerY;
    playerSpeedX = 0;
    playerSpeedY = 0;
    playerSpeed = 0;
    setDirection(1);

    if (checkpointOffset == 0) {
      playerX = startPositions[currentLevel][(currentAct * 2)];
      playerY = startPositions[currentLevel][(currentAct * 2 + 1)];

      playerX <<= 11;
      playerY <<= 11;

      setCoins(0);
      updateView();
    }
    else
    {
      int checkpointColumn = levelData3[checkpointOffset + 7];
      int checkpointRow = levelData3[checkpointOffset + 8];

      playerX = ((checkpointColumn << 7) + (levelData3[(checkpointOffset + 2)] & 0xFF)) << 7;
      playerY = ((checkpointRow << 7) + (levelData3[(checkpointOffset + 3)] & 0xFF)) << 7;
      playerY += (playerSprites[4][0].height + 2 << 7);
      anchorX = playerX;
      anchorY = (playerY - 2048);

      setCoins(0);
    }

    hudDelay = 14;
    cameraShake = 0;
    cameraShiftY = 0;
    cameraShiftX = 0;

    updateView();
    resetFlags();

    GameScreen2.command(3, MidiPlayer.pulses[currentLevel]);
  }

public static void bindLayout() {
    MidiPlayer.currentTrack = MidiPlayer.pulses[currentLevel];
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

	public static void paint(Graphics g) {
		if (GameScreen.loading || GameScreen.gameState == 6) {
			GameScreen3.drawResultPanel(g, GameScreen.currentLevel, GameScreen.currentAct + 1, false);
			return;
		}

		g.translate(0, 25);
		g.setClip(0, 0, 132, 126);
		g.setColor(GameScreen.levelColors[GameScreen.currentLevel][0]);
		g.fillRect(0, 0, 132, 126);

		// tile layer: each 128x128 map cell holds 4x8 slots, each slot a pair of 16x16 sprites
		int firstCol = GameScreen.cameraX >> 7;
		int firstRow = GameScreen.cameraY >> 7;
		int slotX = GameScreen.cameraX >> 5;
		int slotY = GameScreen.cameraY >> 4;
		int firstSlotCol = slotX % 4;
		int slotRow = slotY % 8;
		int rightEdge = GameScreen.cameraX + 132 - 1;
		int bottomEdge = GameScreen.cameraY + 126 - 1;
		int lastCol = rightEdge >> 7;
		int lastRow = bottomEdge >> 7;
		int firstSlotColPx = firstSlotCol << 5;
		int slotRowPx = slotRow << 4;
		int slotRowOffset = slotRow << 2;
		int originX = -(GameScreen.cameraX % 32);
		int originY = -(GameScreen.cameraY % 16);
		int cellX = originX;
		int cellY = originY;
		for (int row = firstRow; row <= lastRow; row++) {
			int startSlotCol = firstSlotCol;
			int slotColPx = firstSlotColPx;
			int rowBase = row * GameScreen.mapWidth;
			for (int col = firstCol; col <= lastCol; col++) {
				int slot = (GameScreen.mapTiles[rowBase + col] << 5) + slotRowOffset + startSlotCol;
				int drawY = cellY;
				for (int subRow = slotRow; subRow < 8; subRow++) {
					int drawX = cellX;
					for (int subCol = startSlotCol; subCol < 4; subCol++) {
						short pair = GameScreen.levelData1[slot++];
						if (drawX >= 132) {
							slot += 4 - subCol - 1;
							break;
						}

						int offsetX = 0;
						int offsetY = 0;
						int pairIndex;
						if (pair >= 0 && (pairIndex = pair << 1) < GameScreen.levelData0.length && pairIndex + 1 < GameScreen.levelData0.length) {
							short leftSprite = GameScreen.levelData0[pairIndex];
							short rightSprite = GameScreen.levelData0[pairIndex + 1];
							g.setColor(16711680);
							try {
								if (leftSprite != -1) {
									GameScreen.levelSprites[leftSprite].draw(g, drawX, drawY);
								}

								if (rightSprite != -1) {
									GameScreen.levelSprites[rightSprite].draw(g, drawX + 16, drawY);
								}
							} catch (Exception e) {
							}
						}

						drawX += 32;
					}

					drawY += 16;
					if (drawY >= 126) {
						break;
					}

					slot += startSlotCol;
				}

				cellX += 128 - slotColPx;
				slotColPx = 0;
				startSlotCol = 0;
			}

			cellX = originX;
			cellY += 128 - slotRowPx;
			slotRowOffset = 0;
			slotRow = 0;
			slotRowPx = 0;
		}

		int playerScreenX = (GameScreen.playerX >> 7) - GameScreen.cameraX;
		int playerScreenY = (GameScreen.playerY >> 7) - GameScreen.cameraY;
		GameScreen.checkpointReached = true;
		drawBlocks(g);

		// objects, 12 ints per entry
		for (int obj = 0; obj < GameScreen.enemyStates.length; obj += 12) {
			int type;
			if ((type = GameScreen.enemyStates[obj]) != -1) {
				int posX = GameScreen.enemyStates[obj + 2];
				int posY = GameScreen.enemyStates[obj + 3];
				int pixelX = posX >> 7;
				int pixelY = posY >> 7;
				int x = pixelX - GameScreen.cameraX;
				int y = pixelY - GameScreen.cameraY;
				int anim = GameScreen.enemyStates[obj + 9];
				int frame = Board.currentFrames[anim];
				Sprite sprite = Board.sprites[anim][frame];
				switch (type) {
					case 4:
						sprite.draw(g, x, y);
						break;
					case 11: {
						Sprite link = GameScreen.tileSprites[2][0];
						int homeX = (GameScreen.enemyStates[obj + 11] >> 7) - GameScreen.cameraX;
						int homeY = (GameScreen.enemyStates[obj + 1] >> 7) - GameScreen.cameraY;
						int stepX = (homeX - x) / 6;
						int stepY = (homeY - y) / 6;
						for (int linkIndex = 0; linkIndex < 8; linkIndex++) {
							int linkX = homeX - stepX * linkIndex;
							if (stepX < 0) {
								if (linkX > x) {
									linkX = x;
								}
							} else if (linkX < x) {
								linkX = x;
							}

							int linkY = homeY - stepY * linkIndex;
							if (stepY < 0) {
								if (linkY > y) {
									linkY = y;
								}
							} else if (linkY < y) {
								linkY = y;
							}

							link.draw(g, linkX, linkY);
						}

						sprite.draw(g, x, y);
						break;
					}
					case 12:
						sprite.draw(g, x, y);
						if (GameScreen.enemyStates[obj + 6] == 2 && GameScreen.enemyStates[obj + 8] % 2 == 0) {
							g.setColor(16776960);
							g.fillArc(x, y, 10 + (GameScreen.enemyStates[obj + 7] << 2), 10 + (GameScreen.enemyStates[obj + 7] << 2), 0, 360);
						}
						break;
					case 13: {
						GameScreen.tileSprites[0][0].draw(g, x, y);
						short segmentWidth = GameScreen.tileSprites[1][0].width;
						for (int segment = 0; segment < GameScreen.enemyStates[obj + 7]; segment++) {
							GameScreen.tileSprites[1][0].draw(g, x - (segment - 1) * segmentWidth, y);
						}

						GameScreen.tileSprites[2][0].draw(g, x - entityLength(obj), y);
						break;
					}
					case 14:
						GameScreen.tileSprites[3][0].draw(g, x, y);
						if (GameScreen.enemyStates[obj + 6] != 2) {
							int dx = GameScreen.enemyStates[obj + 7];
							int dy = GameScreen.enemyStates[obj + 8];
							int mirrorX = dx - GameScreen.tileSprites[4][0].width;
							int mirrorY = dy;
							int effectFrame = Math.abs(dy) % 4;
							GameScreen.tileSprites[4][effectFrame].draw(g, x + dx, y + dy);
							GameScreen.tileSprites[4][effectFrame].draw(g, x + mirrorX, y + mirrorY);
						}
						break;
					case 15:
						GameScreen.tileSprites[5][0].draw(g, x, y);
						if (GameScreen.enemyStates[obj + 6] != 2) {
							int dx = GameScreen.enemyStates[obj + 7];
							int dy = GameScreen.enemyStates[obj + 8];
							int mirrorX = dx - GameScreen.tileSprites[6][0].width;
							int mirrorY = dy;
							int effectFrame = Math.abs(dy) % 4;
							GameScreen.tileSprites[6][effectFrame].draw(g, x + dx, y + dy);
							GameScreen.tileSprites[6][effectFrame].draw(g, x + mirrorX, y + mirrorY);
						}
						break;
					default:
						break;
				}
			}
		}

		int playerFrame = Board.currentFrames[GameScreen.slotMain];
		if (GameScreen.gameState == 2) {
			if (!GameScreen.levelFinished || (GameScreen.finishTimer & 1) == 0) {
				Board.sprites[GameScreen.slotMain][playerFrame].draw(g, playerScreenX - 13, playerScreenY + GameScreen.objectTimer - 24);
			}

			if (GameScreen.bossActive && !GameScreen.playerDead) {
				GameScreen.hudSprites[22][GameScreen3.frameCount & 1].draw(g, playerScreenX - 13, playerScreenY + GameScreen.objectTimer - 24);
			}

			if (GameScreen.playerDead) {
				GameScreen.hudSprites[21][GameScreen3.frameCount & 1].draw(g, playerScreenX - 13, playerScreenY + GameScreen.objectTimer - 24);
			}
		}

		if (GameScreen.collectedRings > 0) {
			for (int ring = 0; ring <= GameScreen.scoreValue; ring += 4) {
				int ringY;
				if ((ringY = GameScreen.eventBuffer[ring + 1]) != 0) {
					int screenX = (GameScreen.eventBuffer[ring] >> 7) - GameScreen.cameraX;
					int screenY = (ringY >> 7) - GameScreen.cameraY;
					int ringFrame = Board.currentFrames[GameScreen.slotFrames];
					GameScreen.playerSprites[6][ringFrame].draw(g, screenX, screenY);
				}
			}
		}

		GameScreen.checkpointReached = false;
		drawBlocks(g);
		if (GameScreen.gameState == 4 || GameScreen.gameState == 5) {
			g.setClip(0, 0, 132, 176);
			if (GameScreen.gameState == 4) {
				int textY = 0;
				if (GameScreen.timeFrozen && GameScreen.playerWidth > 0) {
					GameScreen3.drawOutlinedText(g, GameScreen3.strings[29], 66, 63, Graphics.TOP | Graphics.HCENTER);
				} else {
					GameScreen3.drawOutlinedText(g, GameScreen3.strings[30], 66, 63, Graphics.TOP | Graphics.HCENTER);
				}
			} else {
				int textY = 126 - GameScreen2.boldFont.getHeight() * 5 >> 1;
				int height = GameScreen2.boldFont.getHeight();
				GameScreen3.drawOutlinedText(g, GameScreen3.strings[28], 66, textY, Graphics.TOP | Graphics.HCENTER);
				textY += height;
				GameScreen3.drawOutlinedText(g, GameScreen3.strings[35] + " " + (GameScreen.currentAct + 1), 66, textY, Graphics.TOP | Graphics.HCENTER);
				textY += height;
				int valueY = textY;
				GameScreen3.drawOutlinedText(g, GameScreen3.strings[25], 0, textY, Graphics.TOP | Graphics.LEFT);
				textY += height;
				GameScreen3.drawOutlinedText(g, GameScreen3.strings[26], 0, textY, Graphics.TOP | Graphics.LEFT);
				GameScreen3.drawOutlinedText(g, GameScreen3.strings[27], 0, textY + height, Graphics.TOP | Graphics.LEFT);
				drawText(g, "" + GameScreen.playerDirection, 132, valueY, 24);
				valueY += height;
				drawText(g, "" + GameScreen.bossHealth, 132, valueY, 24);
				drawText(g, "" + GameScreen.bossTimer, 132, valueY + height, 24);
			}
		}

		g.translate(0, -25);
		g.setClip(0, 0, 132, 176);
		drawBands(g, 66, 176);
		if (AppConfig.skipPos == 2) {
			int iconX = 130 - GameScreen.livesSprite.width - 5;
			short iconWidth = GameScreen.livesSprite.width;
			GameScreen.livesSprite.draw(g, iconX, 174 - GameScreen.livesSprite.height);
			drawText(g, "" + Math.max(GameScreen.playerWidth, 0), iconX + iconWidth + 2, 167, 4);
		} else {
			drawText(g, "" + GameScreen.playerDirection, 130 - GameScreen3.backIcon.width - 2, 167, 8);
			g.setClip(0, 0, 132, 176);
			if (GameScreen.gameState != 5) {
				GameScreen3.backIcon.drawAtBottom(g, 130, 174, Graphics.BOTTOM | Graphics.RIGHT);
			}
		}

		GameScreen.redrawHud = false;
		g.setClip(0, 0, 132, 176);
		drawBands(g, 0, 25);
		GameScreen.ringsSprite.draw(g, 2, 2);
		drawText(g, String.valueOf(GameScreen.playerHeight), 2 + GameScreen.ringsSprite.width + 5, 2, 20);
		GameScreen.redrawRings = false;
		g.setClip(0, 0, 132, 176);
		drawBands(g, 0, 176);
		if (AppConfig.skipPos == 2) {
			drawText(g, "" + GameScreen.playerDirection, 2 + GameScreen3.backIcon.width + 2, 167, 4);
			g.setClip(0, 0, 132, 176);
			if (GameScreen.gameState != 5) {
				GameScreen3.backIcon.drawAtBottom(g, 2, 174, Graphics.BOTTOM | Graphics.LEFT);
			}
		} else {
			int iconX = 0;
			short iconWidth = GameScreen.livesSprite.width;
			GameScreen.livesSprite.draw(g, 2, 174 - GameScreen.livesSprite.height);
			drawText(g, "" + Math.max(GameScreen.playerWidth, 0), iconWidth + 2 + 2, 167, 4);
		}

		GameScreen.redrawScore = false;
		g.setClip(0, 0, 132, 176);
		drawBands(g, 66, 25);
		String time;
		if (GameScreen.elapsedTime >= 1199000L) {
			time = formatTime(1199000);
		} else if (GameScreen.frameCounter == 12) {
			time = formatTime((int) GameScreen.lastFrameTime);
		} else {
			time = formatTime((int) GameScreen.elapsedTime);
		}

		drawText(g, time, 130, 2, 8);
		GameScreen.redrawLives = false;
		GameScreen.redrawBackground = false;
	}

	private static void drawBlocks(Graphics g) {
		int firstCol = GameScreen.cameraX >> 7;
		int firstRow = GameScreen.cameraY >> 7;
		int lastCol = GameScreen.viewLeft >> 7;
		int lastRow = GameScreen.viewTop >> 7;
		int x = -(GameScreen.cameraX % 128);
		int y = -(GameScreen.cameraY % 128);
		// widen the visible range so blocks reaching in from neighbouring cells are drawn too
		if (firstCol > 1) {
			firstCol -= 2;
			x -= 256;
		} else if (firstCol > 0) {
			firstCol--;
			x -= 128;
		}

		if (firstRow > 0) {
			firstRow--;
			y -= 128;
		}

		if (lastCol < GameScreen.mapWidth - 1) {
			lastCol++;
		}

		int rowsLeft = GameScreen.mapHeight - lastRow;
		int extraRows = Math.min(rowsLeft, 4);
		if (extraRows > 1) {
			lastRow += extraRows - 1;
		}

		int startX = x;
		for (int row = firstRow; row <= lastRow; row++) {
			int cell = row * GameScreen.mapWidth + firstCol;
			for (int col = firstCol; col <= lastCol; col++) {
				if (cell < GameScreen.cellObjectStart.length) {
					byte count = GameScreen.cellObjectCounts[cell];
					int block = GameScreen.cellObjectStart[cell];
					int n = 0;
					while (n < count) {
						if (block != GameScreen.standingObject) {
							drawEntity(g, block, x, y);
						}

						n++;
						block += 9;
					}
				}

				x += 128;
				cell++;
			}

			x = startX;
			y += 128;
		}

		// the block at standingObject is skipped above and drawn last, on top of the others
		if (GameScreen.standingObject != -1) {
			drawEntity(g, GameScreen.standingObject, (GameScreen.levelData3[GameScreen.standingObject + 7] << 7) - GameScreen.cameraX, (GameScreen.levelData3[GameScreen.standingObject + 8] << 7) - GameScreen.cameraY);
		}
	}


	private static void drawEntity(Graphics g, int offset, int x, int y)
	{
		byte kind;
		if((kind = levelData3[offset]) < 0)
			return ;
		byte param = levelData3[offset + 1];
		byte mode = levelData3[offset + 4];
		byte extra = levelData3[offset + 5];
		int drawX = x + (levelData3[offset + 2] & 0xff);
		int drawY = y + (levelData3[offset + 3] & 0xff);
		if(!checkpointReached)
		{
			if(hudDelay == 7 || hudDelay == 12)
			{
				int markerX = (playerX >> 7) - cameraX - extraSprites[11][0].width / 2;
				int markerY = (playerY >> 7) - cameraY - 15 - extraSprites[11][0].height / 2;
				extraSprites[11][messageTimer & 1].draw(g, markerX, markerY);
			} else
			if(hudDelay == 8 || hudDelay == 13)
			{
				int markerX = tallyTimer - cameraX + (extraSprites[0][0].width >> 1);
				int markerY = ringBonus - cameraY + extraSprites[0][0].height;
				extraSprites[11][0].draw(g, markerX, markerY);
			}
			return;
		}
		switch(kind)
		{
		default:
			break;

		case 5:
			drawCell(g, offset, drawX, drawY);
			break;

		case 7:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 49:
		case 63:
		case 66:
		case 81:
		case 85:
		case 86:
		case 87:
			if(mode != 2)
			{
				drawCell(g, offset, drawX, drawY);
				return;
			}
			break;

		case 8:
			playerSprites[4][0].draw(g, drawX, drawY);
			if(mode == 1)
				playerSprites[5][0].draw(g, drawX, drawY);
			break;

		case 9:
			if(mode == 1)
				playerSprites[8][0].draw(g, drawX, drawY);
			else
				playerSprites[7][0].draw(g, drawX, drawY);
			break;

		case 15:
			playerSprites[param + 12][0].draw(g, drawX, drawY);
			break;

		case 1:
			if(param == 0)
				param = 7;
			for(int ringFrame = Board.currentFrames[slotFrames]; param > 0; param >>= 1)
			{
				if((param & 1) > 0)
					playerSprites[6][ringFrame].draw(g, drawX, drawY);
				drawY += 12;
			}

			break;

		case 0:
			if(param == 0)
				param = 7;
			for(int ringFrame = Board.currentFrames[slotFrames]; param > 0; param >>= 1)
			{
				if((param & 1) > 0)
					playerSprites[6][ringFrame].draw(g, drawX, drawY);
				drawX += 12;
			}

			break;

		case 50:
			// triangle of symbols: each row is one ringFrame wider than the one above
			if(param == 0)
				param = 63;
			int rowStartX = drawX + 12;
			int rowLength = 1;
			for(int ringFrame = Board.currentFrames[slotFrames]; param > 0;)
			{
				int cellX = rowStartX - (6 * (rowLength - 1));
				for(int column = 0; column < rowLength; column++)
				{
					if((param & 1) != 0)
						playerSprites[6][ringFrame].draw(g, cellX, drawY);
					param >>= 1;
					cellX += 12;
				}

				drawY += 12;
				rowLength++;
			}

			break;

		case 2:
			if(mode == 0 || mode == 1)
			{
				if(mode == 0 && levelData3[offset + 5] > 0)
					drawY -= bounceOffsets[levelData3[offset + 5]];
				playerSprites[1][0].draw(g, drawX, drawY);
				if(Board.currentFrames[slotPair] == 0)
					playerSprites[3][0].draw(g, drawX, drawY);
				else
					playerSprites[1][param + 1].draw(g, drawX, drawY);
			} else
			{
				playerSprites[2][0].draw(g, drawX, drawY);
			}
			if(mode == 3)
				playerSprites[1][param + 1].draw(g, drawX, drawY - extra);
			else
			if(mode == 4)
				playerSprites[1][param + 1].draw(g, drawX, drawY - 28);
			break;

		case 3:
			int spikeX = drawX;
			GameScreen3.clipTo(g, spikeX, drawY, 24, 16);
			for(int spike = 0; spike < 3; spike++)
			{
				playerSprite.draw(g, spikeX, drawY);
				spikeX += 8;
			}

			g.setClip(0, 0, 132, 126);
			break;

		case 4:
			playerSprites[16 + (param & 3)][0].draw(g, drawX, drawY);
			break;

		case 84:
			int barState = levelData3[offset + 5] * 7;
			int phase = objectStates[barState + 2] / 5;
			int barX = drawX;
			int barY = objectStates[barState + 4] >> 7;
			barY += drawY;
			g.setColor(panelColors[phase][0]);
			g.fillRect(barX, barY, phase + 1 << 2, 12);
			g.setColor(panelColors[phase][1]);
			g.fillRect(barX + (phase + 1 << 2), barY, 16, 12);
			g.setColor(panelColors[phase][2]);
			g.fillRect(barX + (phase + 1 + 4 << 2), barY, 3 - phase << 2, 12);
			g.setColor(panelLightColors[phase][0]);
			g.fillRect(barX, barY, phase + 1 << 2, 1);
			g.setColor(panelLightColors[phase][1]);
			g.fillRect(barX + (phase + 1 << 2), barY, 16, 1);
			g.setColor(panelLightColors[phase][2]);
			g.fillRect(barX + (phase + 1 + 4 << 2), barY, 3 - phase << 2, 1);
			g.setColor(panelDarkColors[phase][0]);
			g.fillRect(barX, barY + 12, phase + 1 << 2, 1);
			g.setColor(panelDarkColors[phase][1]);
			g.fillRect(barX + (phase + 1 << 2), barY + 12, 16, 1);
			g.setColor(panelDarkColors[phase][2]);
			g.fillRect(barX + (phase + 1 + 4 << 2), barY + 12, 3 - phase << 2, 1);
			break;

		case 78:
			int columnState = levelData3[offset + 5] * 7;
			int columnY = objectStates[columnState + 4] >> 7;
			levelSprites[70].draw(g, drawX, drawY + columnY);
			columnY += 16;
			for(int part = 0; part < 3; part++)
			{
				levelSprites[53].draw(g, drawX, drawY + columnY);
				columnY += 16;
			}

			levelSprites[73].draw(g, drawX, drawY + columnY);
			break;

		case 79:
			int segmentY = levelData3[offset + 5];
			decorSprites[3][0].draw(g, drawX, drawY + segmentY);
			for(segmentY -= 16; segmentY > -32; segmentY -= 16)
			{
				decorSprites[2][0].draw(g, drawX, drawY + segmentY);
				segmentY -= 16;
				decorSprites[1][0].draw(g, drawX, drawY + segmentY);
			}

			break;

		case 80:
			if(hudDelay == 3)
				g.setClip(0, 0, 132, 256 - cameraY);
			int bodyX = tallyState - cameraX;
			int bodyY = timeBonus - cameraY;
			if(hudDelay == 4 || hudDelay == 5)
				bodyY += fadeTarget;
			if((fadeStep & 1) == 1 && frameCounter != 11)
				return;
			if(hudDelay != 1 && hudDelay != 8 && hudDelay != 13)
			{
				int frontLayer;
				if(hudDelay != 6 && hudDelay != 11 && hudDelay != 3 && hudDelay != 15)
				{
					frontLayer = messageX == 0 ? 2 : 12;
				} else
				{
					int backLayer = messageX == 0 ? 6 : 14;
					int backFrame = messageTimer & 1;
					extraSprites[backLayer][backFrame].draw(g, bodyX + hitboxOffsets[backLayer][backFrame * 2], bodyY + hitboxOffsets[backLayer][backFrame * 2 + 1]);
					frontLayer = messageX == 0 ? 3 : 13;
				}
				int frontFrame = messageTimer & 1;
				extraSprites[frontLayer][frontFrame].draw(g, bodyX + hitboxOffsets[frontLayer][frontFrame << 1], bodyY + hitboxOffsets[frontLayer][(frontFrame << 1) + 1]);
			}
			if(hudDelay == 10)
			{
				if(messageIndex > 0 && messageIndex < 3)
				{
					int flashFrame = messageIndex & 1;
					extraSprites[5][1 - flashFrame].draw(g, bodyX + titleX, bodyY + titleY);
				} else
				{
					extraSprites[4][0].draw(g, bodyX + titleX, bodyY + titleY);
				}
			}
			int sway = 0;
			if(hudDelay == 4 || hudDelay == 5)
				sway = Math.abs(messageTimer % 20 - 10) - 5;
			int firstShift = 0;
			if(hudDelay == 9)
				firstShift = titleX;
			int secondShift = 0;
			if(hudDelay == 16)
				secondShift = titleX;
			if(messageX == 0)
			{
				firstShift = -firstShift;
				secondShift = -secondShift;
			}
			int leadLimb = messageX == 0 ? 9 : 10;
			int leadX = tallyState + hitboxOffsets[leadLimb][0] + sway + secondShift;
			int leadY = timeBonus + hitboxOffsets[leadLimb][1] + fadeTarget;
			if(hudDelay == 16)
				leadY += messageVisible ? -Math.abs(secondShift / 4) : Math.abs(secondShift / 4);
			extraSprites[leadLimb][0].draw(g, leadX - cameraX, leadY - cameraY);
			int bodyPart = messageX == 0 ? 0 : 1;
			extraSprites[bodyPart][0].draw(g, bodyX, bodyY);
			int trailLimb = messageX == 0 ? 9 : 10;
			int trailX = tallyState + hitboxOffsets[trailLimb][0] - sway + firstShift;
			int trailY = timeBonus + hitboxOffsets[trailLimb][1] + fadeTarget;
			if(hudDelay == 9)
				trailY += messageVisible ? -Math.abs(firstShift / 4) : Math.abs(firstShift / 4);
			extraSprites[trailLimb][0].draw(g, trailX - cameraX, trailY - cameraY);
			if(hudDelay == 1)
			{
				int headPart = messageX == 0 ? 7 : 8;
				extraSprites[headPart][0].draw(g, bodyX + hitboxOffsets[headPart][0], bodyY + hitboxOffsets[headPart][1]);
				if(fadeMode > 0)
				{
					extraSprites[5][0].draw(g, bodyX + tempValues[0], bodyY + tempValues[1]);
					extraSprites[5][1].draw(g, bodyX + tempValues[2], bodyY + tempValues[3]);
				}
				if(fadeMode > 30)
				{
					extraSprites[5][0].draw(g, bodyX + tempValues[4], bodyY + tempValues[5]);
					extraSprites[5][1].draw(g, bodyX + tempValues[6], bodyY + tempValues[7]);
				}
			}
			if(hudDelay == 3)
				g.setClip(0, 0, 132, 176);
			break;

		case 76:
			int stackY = 0;
			decorSprites[1][0].draw(g, drawX, drawY + stackY);
			stackY += decorSprites[1][0].height;
			decorSprites[2][0].draw(g, drawX, drawY + stackY);
			stackY += decorSprites[2][0].height;
			decorSprites[3][0].draw(g, drawX, drawY + stackY);
			break;

		case 88:
			g.setClip(0, drawY, 132, 32);
			decorSprites[0][0].draw(g, drawX, drawY + levelData3[offset + 5]);
			g.setClip(0, 0, 132, 176);
			break;

		case 56:
		case 57:
			int blockBase = levelData3[offset + 5] * 7;
			int blockX = drawX + (objectStates[blockBase + 3] >> 7);
			int blockY = drawY + (objectStates[blockBase + 4] >> 7);
			decorSprites[4][0].draw(g, blockX, blockY);
			decorSprites[4][1].draw(g, blockX + 16, blockY);
			decorSprites[4][2].draw(g, blockX, blockY + 16);
			decorSprites[4][3].draw(g, blockX + 16, blockY + 16);
			break;

		case 74:
		case 75:
			// eight segments along a line rotated by the stored angle
			int cosValue = cosd(levelData3[offset + 5]);
			int sinValue = sind(levelData3[offset + 5]);
			for(int segment = 0; segment < 8; segment++)
			{
				int side = 0;
				int radius = 64 - (segment << 3);
				int rotX = side * cosValue - radius * sinValue >> 10;
				int rotY = side * sinValue + radius * cosValue >> 10;
				rotY = 64 - rotY;
				decorSprites[0][0].draw(g, drawX + rotX, drawY + rotY);
			}

			break;
		}
	}

	private static void drawCell(Graphics g, int offset, int x, int y)
	{
		int stateBase = levelData3[offset + 5] * 7;
		int type = objectStates[stateBase];
		int cellIndex = objectFrames[type];
		short strip[] = levelData2[cellIndex];
		int cols = tileMapWidths[cellIndex];
		int rows = tileMapHeights[cellIndex];
		if(type == 24 && levelData3[offset + 4] == 1)
		{
			int lift = objectStates[stateBase + 4] >> 7;
			for(int row = rows - 1; row >= 0; row--)
			{
				int cellX = x + (cols << 5) - 16;
				int rowTop = y + (row << 4);
				int cellY = y + lift + (row << 4);
				int step = 0;
				for(int col = cols - 1; col >= 0; col--)
				{
					int pair = (strip[row * cols + col] << 1) + (-1);
					short first = levelData0[++pair];
					int second = levelData0[++pair + 0];
					levelSprites[second].draw(g, cellX, cellY);
					cellY -= 8 * ++step;
					if(cellY < rowTop)
						cellY = rowTop;
					cellX -= 16;
					levelSprites[first].draw(g, cellX, cellY);
					cellY -= 8 * ++step;
					if(cellY < rowTop)
						cellY = rowTop;
					cellX -= 16;
				}

			}

		} else
		if(type == 25 && levelData3[offset + 4] == 1)
		{
			int lift = objectStates[stateBase + 4] >> 7;
			for(int row = rows - 1; row >= 0; row--)
			{
				int cellX = x;
				int rowTop = y + (row << 4);
				int cellY = y + lift + (row << 4);
				int step = 0;
				for(int col = 0; col < cols; col++)
				{
					int pair = (strip[row * cols + col] << 1) + (-1);
					short first = levelData0[++pair];
					int second = levelData0[++pair + 0];
					levelSprites[first].draw(g, cellX, cellY);
					cellY -= 8 * ++step;
					if(cellY < rowTop)
						cellY = rowTop;
					cellX += 16;
					levelSprites[second].draw(g, cellX, cellY);
					cellY -= 8 * ++step;
					if(cellY < rowTop)
						cellY = rowTop;
					cellX += 16;
				}

			}

		} else
		if(type == 0 && offset == grabbedObject)
		{
			int cellNumber = 0;
			int rowY = y;
			for(int rowsLeft = rows; --rowsLeft >= 0;)
			{
				int cellX = x;
				int stepIndex = 0;
				for(int colsLeft = cols; --colsLeft >= 0;)
				{
					int pair = (strip[cellNumber++] << 1) + (-1);
					short first = levelData0[++pair];
					int second = levelData0[++pair + 0];
					levelSprites[first].draw(g, cellX, rowY + pulseBuffer[stepIndex]);
					levelSprites[second].draw(g, cellX + 16, rowY + pulseBuffer[stepIndex + 1]);
					cellX += 32;
					stepIndex += 2;
				}

				rowY += 16;
			}

		} else
		{
			if(type == 30)
				g.setClip(x, y, 64, 16);
			x += objectStates[stateBase + 3] >> 7;
			y += objectStates[stateBase + 4] >> 7;
			if(x <= 132 && y <= 126)
			{
				int cellNumber = 0;
				int rowY = y;
				for(int rowsLeft = rows; --rowsLeft >= 0;)
				{
					if(rowY > 126)
						return;
					if(rowY + 16 < 0)
					{
						cellNumber += cols;
					} else
					{
						int cellX = x;
						for(int colsLeft = cols; --colsLeft >= 0;)
						{
							if(cellX > -32 && cellX < 132)
							{
								int pair = (strip[cellNumber] << 1) + (-1);
								short first = levelData0[++pair];
								int second = levelData0[++pair + 0];
								levelSprites[first].draw(g, cellX, rowY);
								levelSprites[second].draw(g, cellX + 16, rowY);
							}
							cellX += 32;
							cellNumber++;
						}

					}
					rowY += 16;
				}

			}
			if(type == 30)
				g.setClip(0, 0, 132, 176);
		}
	}

	public static String formatTime(int millis)
	{
		int seconds;
		int minutes = (seconds = millis / 1000) / 60;
		seconds -= minutes * 60;
		StringBuffer text;
		(text = new StringBuffer()).append(minutes);
		text.append(':');
		if(seconds < 10)
			text.append(0);
		text.append(seconds);
		return text.toString();
	}

	private static void drawText(Graphics g, String text, int x, int y, int anchor)
	{
		char chars[] = text.toCharArray();
		if((anchor & 8) != 0)
			x -= (chars.length * 6 - 1);
		for(int n = 0; n < chars.length; n++)
		{
			Sprite sprite = numbersSprite[chars[n] - 48];
			sprite.draw(g, x, y);
			x += 6;
		}
	}

	private static void drawBands(Graphics g, int x, int y)
	{
		int color = GameConstants.selectColors[0];
		int toggle = GameConstants.selectColors[0] ^ GameConstants.selectColors[1];
		for(int lineY = y - 1; lineY >= y - 25; lineY--)
		{
			g.setColor(color);
			color ^= toggle;
			g.fillRect(x, lineY, 66, 1);
		}

	}

	private static void setState(int state)
	{
		if(frameCounter == 12)
			return;
		switch(state)
		{
		case 2:
			Board.placeSprites(slotMain, hudSprites[playerAngle == 1 ? 1 : 11], 1);
			break;

		case 0:
			Board.placeSprites(slotMain, hudSprites[playerAngle == 1 ? 4 : 14], 1);
			break;

		case 1:
			Board.placeSprites(slotMain, hudSprites[playerAngle == 1 ? 5 : 15], 4);
			break;

		case 6:
			Board.placeSprites(slotMain, hudSprites[playerAngle == 1 ? 9 : 19], 1);
			break;

		case 7:
			grabbedObject = -1;
			Board.placeSprites(slotMain, hudSprites[playerAngle == 1 ? 6 : 16], 1);
			break;

		case 8:
			Board.placeSprites(slotMain, hudSprites[playerAngle == 1 ? 9 : 19], 1);
			break;

		case 9:
			Board.placeSprites(slotMain, hudSprites[playerAngle == 1 ? 3 : 13], 1);
			break;

		case 10:
			Board.placeSprites(slotMain, hudSprites[playerAngle == 1 ? 2 : 12], 1);
			break;

		case 11:
			Board.placeSprites(slotMain, hudSprites[20], 1);
			break;

		case 13:
			Board.placeSprites(slotMain, hudSprites[playerAngle == 1 ? 24 : 23], 1);
			break;

		case 15:
			Board.placeSprites(slotMain, hudSprites[playerAngle == 1 ? 25 : 26], 1);
			playerSpeedX = 0;
			playerSpeedY = 0;
			playerSpeed = 0;
			break;

		case 12:
		case 14:
		case 16:
		case 17:
		default:
			break;

		case 3:
			Board.placeSprites(slotMain, hudSprites[playerAngle == 1 ? 0 : 10], 1);
			break;

		case 4:
		case 5:
		}
		frameCounter = state;
		frameDelay = 0;
	}

	private static void setDirection(int newDirection)
	{
		if(newDirection != playerAngle)
		{
			playerAngle = newDirection;
			setState(frameCounter);
		}
	}

    private static void steer() {
        anchorX = playerX;
        anchorY = playerY;
        objectTimer = 0;
        frameDelay++;
        int leftHeld = GameScreen3.isHeld(4) ? 1 : 0;
        int rightHeld = GameScreen3.isHeld(8) ? 1 : 0;
        if (leftHeld != 0 && rightHeld != 0) {
            rightHeld = leftHeld = 0;
        }

        if (frameCounter != 10 && frameCounter != 15) {
            if (leftHeld != 0) {
                setDirection(-1);
            }

            if (rightHeld != 0) {
                setDirection(1);
            }
        }

        if (frameCounter < 7 || frameCounter == 15) {
            if (GameScreen3.consumeKey(1)) {
                spinOut(1);
                return;
            }

            if (GameScreen3.consumeKey(256)) {
                spinOut(0);
                return;
            }

            if (GameScreen3.consumeKey(512)) {
                spinOut(2);
                return;
            }
        }

        switch (frameCounter) {
            case 0:
                if (handleTurnKeys()) {
                    return;
                }

                if (frameDelay >= 30) {
                    setState(1);
                }
            case 1:
                if (handleTurnKeys()) {
                    return;
                }

                if (GameScreen3.isHeld(16)) {
                    setState(3);
                    shiftCamera(0);
                } else if (GameScreen3.isHeld(2)) {
                    setState(2);
                    shiftCamera(1);
                } else {
                    if (leftHeld != 0) {
                        playerSpeed = -animationDelay;
                        setState(5);
                        steer();
                        return;
                    }

                    if (rightHeld != 0) {
                        playerSpeed = animationDelay;
                        setState(5);
                        steer();
                        return;
                    }
                }
                break;
            case 2:
                if (GameScreen3.isHeld(16) && handleTurnKeys()) {
                    return;
                }

                if (GameScreen3.isHeld(2)) {
                    shiftCamera(1);
                } else {
                    setState(0);
                }
                break;
            case 3:
                if (GameScreen3.isHeld(16)) {
                    shiftCamera(0);
                } else {
                    setState(0);
                }
                break;
            case 5:
                if (GameScreen3.isHeld(2)) {
                    setState(6);
                    steer();
                    return;
                }

                if (playerSpeed <= 0 && (playerSpeed != 0 || playerAngle <= 0)) {
                    if (playerSpeed < 0 || playerSpeed == 0 && playerAngle < 0) {
                        if (leftHeld != 0) {
                            playerSpeed -= 48;
                        } else if (rightHeld != 0) {
                            playerSpeed += 384;
                        } else if ((playerSpeed += 48) >= 0) {
                            playerSpeed = 0;
                            setState(0);
                            return;
                        }

                        if (!playerJumping) {
                            if (playerSpeed < -maxSpeed) {
                                playerSpeed = -maxSpeed;
                            }
                        } else {
                            if (playerSpeed < -rollJumpSpeed) {
                                playerSpeed = -rollJumpSpeed;
                            }

                            if (playerSpeed > -maxSpeed) {
                                playerJumping = false;
                            }
                        }
                    }
                } else {
                    if (rightHeld != 0) {
                        playerSpeed += 48;
                    } else if (leftHeld != 0) {
                        playerSpeed -= 384;
                    } else if ((playerSpeed -= 48) <= 0) {
                        playerSpeed = 0;
                        setState(0);
                        return;
                    }

                    if (!playerJumping) {
                        if (playerSpeed > maxSpeed) {
                            playerSpeed = maxSpeed;
                        }
                    } else {
                        if (playerSpeed > rollJumpSpeed) {
                            playerSpeed = rollJumpSpeed;
                        }

                        if (playerSpeed < maxSpeed) {
                            playerJumping = false;
                        }
                    }
                }

                int absSpeed;
                if ((absSpeed = playerSpeed > 0 ? playerSpeed : -playerSpeed) >= maxSpeed) {
                    Board.setAnimation(slotMain, hudSprites[playerAngle == 1 ? 8 : 18], 1);
                } else {
                    Board.setAnimation(slotMain, hudSprites[playerAngle == 1 ? 6 : 16], 1);
                }

                moveAlongTrack();
                break;
            case 6:
                boolean done = false;
                if (playerSpeed <= 0 && (playerSpeed != 0 || playerAngle <= 0)) {
                    if (playerSpeed < 0 || playerSpeed == 0 && playerAngle < 0) {
                        if ((playerSpeed += 48) >= 0) {
                            done = true;
                        }
                    }
                } else if ((playerSpeed -= 48) <= 0) {
                    done = true;
                }

                if (done) {
                    playerSpeed = 0;
                    if (GameScreen3.isHeld(2)) {
                        setState(2);
                    } else {
                        setState(0);
                    }
                }

                moveAlongTrack();
                break;
            case 9:
                if (playerSpeedY > 0) {
                    setState(7);
                    Board.states[slotMain] = 2;
                }
            case 7:
            case 8:
            case 10:
                applyPhysics();
                break;
            case 11:
                if ((playerY >> 7) - 15 > viewTop) {
                    if (playerWidth > 0 && !timeFrozen) {
                        gameState = 3;
                    } else {
                        pauseTime = System.currentTimeMillis();
                        gameState = 4;
                    }
                }

                playerY += playerSpeedY;
                playerSpeedY += 224;
                break;
            case 12:
                setDirection(1);
                if (frameCounter == 12) {
                    playerSpeed += 48;
                }

                if (playerSpeed >= maxSpeed) {
                    Board.setAnimation(slotMain, hudSprites[8], 1);
                } else {
                    Board.setAnimation(slotMain, hudSprites[6], 1);
                }

                moveAlongTrack();
                if (playerX > mapWidthPixels + 1 << 11) {
                    pauseTime = System.currentTimeMillis();
                    gameState = 5;
                }
                break;
            case 13:
                if (!GameScreen3.isHeld(1024) && !GameScreen3.isHeld(2048) && !GameScreen3.isHeld(2)) {
                    playerJumping = true;
                    playerSpeed = jumpSpeed * playerAngle;
                    setState(6);
                    return;
                }
                break;
            default:
                break;
        }

        if (frameCounter != 5 && frameCounter != 6) {
            Board.animate(slotMain);
        } else {
            int animSpeed = Math.max(playerSpeed, maxSpeed >> 1);
            int frameStep = (scrollSpeed = (scrollSpeed += Math.abs(animSpeed)) % (maxSpeed * 12)) / maxSpeed;
            int frameIndex = frameStep % Board.frameCounts[slotMain];
            Board.frameIndices[slotMain] = frameIndex;
            if (Board.frameSequences[slotMain] != null) {
                Board.currentFrames[slotMain] = Board.frameSequences[slotMain][frameIndex];
            } else {
                Board.currentFrames[slotMain] = frameIndex;
            }
        }

    }

    private static boolean handleTurnKeys() {
        if (GameScreen3.isHeld(1024) || GameScreen3.isHeld(2048) || GameScreen3.isHeld(2) && GameScreen3.isHeld(16)) {
            playerAngle = GameScreen3.isHeld(1024) ? -1 : playerAngle;
            playerAngle = GameScreen3.isHeld(2048) ? 1 : playerAngle;
            setState(13);
            steer();
            return true;
        } else {
            return false;
        }
    }

    private static void moveAlongTrack() {
        if (grabbedObject >= 0) {
            placeObject();
        } else {
            int cellCol = playerX >> 11;
            int cellRow = playerY >> 11;
            int inCol = playerX - (cellCol << 11);
            int step = playerSpeed > 0 ? 1 : -1;
            int remaining = playerSpeed * step;
            int room = playerSpeed < 0 ? inCol : 2048 - (inCol + 1);

            boolean moving = true;
            while (moving) {
                int tile;
                int kind;
                if ((kind = tileKindOf(tile = tileIndexAt(cellCol, cellRow))) == -1) {
                    int rowOffset;
                    if ((rowOffset = playerY - (cellRow << 11)) == 0) {
                        --cellRow;
                    } else {
                        ++cellRow;
                        if (tileKindOf(tileIndexAt(cellCol, cellRow)) == -1) {
                            playerX += step;
                            playerSpeedX = playerSpeed;
                            playerSpeedY = 224;
                            if (frameCounter == 6) {
                                setState(8);
                            } else {
                                setState(7);
                            }
                            return;
                        }
                    }
                } else {
                    int baseY = cellRow << 11;
                    byte[] surface = GameListener.TILE_HEIGHTS[kind];
                    int offX;
                    if ((offX = playerX - (cellCol << 11)) >= 0 && offX < 2048) {
                        playerY = baseY + (surface[offX >> 7] + levelData5[tile] << 7);
                        int slopeAngle;
                        if ((slopeAngle = frameOffsets[kind]) != 0) {
                            slopeAngle += 90;
                            if (slopeAngle > 180 && playerAngle == 1 || slopeAngle < 180 && playerAngle == -1) {
                                playerSpeed = sind(slopeAngle) * playerSpeed >> 10;
                            } else if (slopeAngle > 180 && playerAngle == -1) {
                                playerSpeed -= 24;
                            } else if (slopeAngle < 180 && playerAngle == 1) {
                                playerSpeed += 24;
                            }
                        }
                    }

                    if (remaining == 0) {
                        break;
                    }

                    if (remaining > room) {
                        playerX += room * step;
                        int nextX = offX + room * step;
                        remaining -= room;
                        playerY = baseY + (surface[nextX >> 7] + levelData5[tile] << 7);
                        int result;
                        switch (result = checkMove(playerX, playerY, step, 0, true)) {
                            case -1:
                                playerX += step;
                                playerSpeedX = playerSpeed;
                                playerSpeedY = 224;
                                if (frameCounter == 6) {
                                    setState(8);
                                } else {
                                    setState(7);
                                }

                                remaining = 0;
                                moving = false;
                                break;
                            case 0:
                                playerSpeed = 0;
                                remaining = 0;
                                break;
                            default:
                                room = 2048;
                                cellCol += step;
                        }
                    } else {
                        playerX += step * remaining;
                        remaining = 0;
                    }

                    cellRow = playerY >> 11;
                }
            }

        }
    }

    private static void placeObject() {
        byte kind = levelData3[grabbedObject];
        int baseX = (levelData3[grabbedObject + 2] & 255) + (levelData3[grabbedObject + 7] << 7) << 7;
        int baseY = (levelData3[grabbedObject + 3] & 255) + (levelData3[grabbedObject + 8] << 7) << 7;
        switch (levelData3[grabbedObject]) {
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
        int shape;
        switch (kind) {
            case 2:
            case 4:
            case 15:
                shape = 8;
                break;
            case 3:
                shape = 7;
                width = 3072;
                break;
            case 5:
                shape = 0;
                break;
            case 10:
                byte enemySlot = levelData3[grabbedObject + 5];
                int base = (enemySlot) * 12;
                shape = enemyStates[base + 7];
                break;
            case 74:
            case 75:
                shape = 23;
                break;
            default:
                base = levelData3[grabbedObject + 5] * 7;
                shape = objectStates[base];
                baseX += objectStates[base + 3];
                baseY += objectStates[base + 4];
        }

        if (width == -1) {
            width = objectSizes[shape] << 7;
        }

        int dirSign = playerSpeed > 0 ? 1 : -1;
        for (int remaining = playerSpeed * dirSign; remaining > 0; ) {
            int cellCol = playerX >> 11;
            int inCol = playerX - (cellCol << 11);
            int room = playerSpeed < 0 ? inCol : 2048 - (inCol + 1);
            if (remaining > room) {
                playerX += room * dirSign;
                remaining -= room;
                int result;
                switch (result = checkMove(playerX, playerY, dirSign, 0, true)) {
                    case 0:
                        playerSpeed = 0;
                        remaining = 0;
                        break;
                    case 1:
                        playerX += dirSign * 128;
                        grabbedObject = -1;
                        snapToRoad();
                        setState(5);
                        break;
                    default:
                        playerX += dirSign;
                        --remaining;
                }
            } else {
                playerX += dirSign * remaining;
                remaining = 0;
            }
        }

        if (playerX >= baseX && playerX <= baseX + width) {
            if (kind == 84) {
                playerX = baseX + 2048;
            }

            playerY = baseY + getCurrentFramSize(shape, playerX - baseX);
        } else {
            grabbedObject = -1;
            playerSpeedX = playerSpeed;
            playerSpeedY = 224;
            if (frameCounter == 6) {
                setState(8);
            } else {
                setState(7);
            }
        }

    }

    private static void spinOut(int direction) {
        short slopeAngle;
        if (grabbedObject < 0 && frameCounter != 15) {
            int cellCol = playerX >> 11;
            int cellRow = playerY >> 11;
            int tile;
            int kind;
            if ((kind = tileKindOf(tile = tileIndexAt(cellCol, cellRow))) == -1) {
                int tileBelow = tileIndexAt(cellCol, cellRow + 1);
                kind = tileKindOf(tileBelow);
            }

            slopeAngle = frameOffsets[kind < 0 ? 0 : kind];
        } else {
            slopeAngle = frameOffsets[0];
        }

        if (frameCounter == 15) {
            playerY -= 1280;
        }

        int launchSpeed;
        launchSpeed = 1664;
        playerSpeedX = (sind(slopeAngle) * launchSpeed >> 10) + playerSpeed;
        playerSpeedY = -(cosd(slopeAngle) * launchSpeed >> 10);
        if (direction == 0) {
            playerSpeedX -= 96;
        } else if (direction == 2) {
            playerSpeedX += 96;
        }

        grabbedObject = -1;
        cameraShiftY = playerY >> 7;
        setState(8);
        applyPhysics();
    }

    private static void applyPhysics() {
        if (playerY >= mapHeightPixels - 1 << 11) {
            startRace(4);
        } else {
            boolean left = GameScreen3.isHeld(4);
            boolean right = GameScreen3.isHeld(8);
            if (left && right) {
                left = right = false;
            }

            if (GameScreen3.isHeld(256) && !right) {
                left = true;
                setDirection(-1);
            } else if (GameScreen3.isHeld(512) && !left) {
                right = true;
                setDirection(1);
            }

            if (frameCounter != 10 && frameCounter != 11) {
                if (frameCounter != 9 && !playerJumping) {
                    if (-896 <= playerSpeedY) {
                        GameScreen3.clearPressed(1);
                        GameScreen3.clearPressed(256);
                        GameScreen3.clearPressed(512);
                    } else if (!GameScreen3.isHeld(1) && !GameScreen3.isHeld(256) && !GameScreen3.isHeld(512)) {
                        playerSpeedY = -896;
                    }
                }

                if (left) {
                    if (playerSpeedX == 0) {
                        playerSpeedX -= 192;
                    } else if ((playerSpeedX -= 96) > 0) {
                        playerSpeedX -= 192;
                    }
                } else if (right) {
                    if (playerSpeedX == 0) {
                        playerSpeedX += 192;
                    } else if ((playerSpeedX += 96) < 0) {
                        playerSpeedX += 192;
                    }
                }
            }

            if (playerSpeedX > maxSpeed && !playerJumping) {
                playerSpeedX = maxSpeed;
            } else if (playerSpeedX > rollJumpSpeed && playerJumping) {
                playerSpeedX = rollJumpSpeed;
            }

            if (playerSpeedX < -maxSpeed && !playerJumping) {
                playerSpeedX = -maxSpeed;
            } else if (playerSpeedX < -rollJumpSpeed && playerJumping) {
                playerSpeedX = -rollJumpSpeed;
            }

            int startX = playerX;
            int startY = playerY;
            if (playerSpeedY < 0) {
                startY -= 1920;
            }

            int cellCol = startX >> 11;
            int cellRow = startY >> 11;
            int offX = startX - (cellCol << 11);
            int offY = startY - (cellRow << 11);
            int spanX = playerSpeedX <= 0 ? offX : 2048 - (offX + 1);
            int spanY = playerSpeedY <= 0 ? offY : 2048 - (offY + 1);
            int signX = playerSpeedX == 0 ? 0 : (playerSpeedX < 0 ? -1 : 1);
            int signY = playerSpeedY == 0 ? 0 : (playerSpeedY < 0 ? -1 : 1);
            int remX = playerSpeedX;
            int remY = playerSpeedY;
            if (remX < 0) {
                remX = -remX;
            }

            if (remY < 0) {
                remY = -remY;
            }

            int hit = 0;
            if (playerSpeedY > 0 && blockedAt(playerX, playerY, 0, 1, false) == 1) {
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

                    releaseLookAhead();
                    break;
                }

                if (remX <= spanX && remY <= spanY) {
                    playerX += remX * signX;
                    playerY += remY * signY;
                    break;
                }

                int xBorderTime = spanX * remY;
                int yBorderTime = spanY * remX;
                int stepX;
                int stepY;
                int result;
                if (xBorderTime < yBorderTime) {
                    playerX += spanX * signX;
                    stepY = remX == 0 ? 0 : xBorderTime / remX;
                    playerY += stepY * signY;
                    remX -= spanX;
                    remY -= stepY;
                    spanX = 2048;
                    spanY -= stepY;
                    if ((result = checkMove(playerX, playerY, signX, 0, false)) == 0) {
                        remX = 0;
                        playerSpeedX = 0;
                    } else if (result == 1) {
                        playerX += signX;
                        hit = 1;
                    }
                } else {
                    playerY += spanY * signY;
                    stepX = remY == 0 ? 0 : yBorderTime / remY;
                    playerX += stepX * signX;
                    remX -= stepX;
                    remY -= spanY;
                    spanX -= stepX;
                    spanY = 2048;
                    if ((result = checkMove(playerX, playerY, 0, signY, false)) == 0) {
                        remY = 0;
                        playerSpeedY = 0;
                    } else if (result == 1) {
                        playerY += signY;
                        hit = 1;
                        playerSpeed = playerSpeedX;
                        moveAlongTrack();
                    }
                }
            }

            if (hit == 0) {
                playerSpeedY += 224;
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
            playerY = (cellRow << 4) + (levelData5[tileIdx] + GameListener.TILE_HEIGHTS[kind][subX]) << 7;
            releaseLookAhead();
            invincibleTimer = 0;
            return true;
        } else {
            return false;
        }
    }

    private static void startRace(int severity) {
        if (severity == 1) {
            levelFinished = false;
        }

        if (severity == 2) {
            levelFinished = false;
            playerDead = false;
        }

        if (severity == 3 || severity == 4) {
            levelFinished = false;
            playerDead = false;
            bossActive = false;
        }

        if (severity == 4) {
            setCoins(0);
        }

        if (!playerDead && !levelFinished) {
            if (bossActive) {
                bossActive = false;
                playerSpeedX = -512 * playerAngle;
                playerSpeedY = -1024;
                levelFinished = true;
                finishTimer = 70;
                grabbedObject = -1;
                setState(10);
                steer();
                return;
            }

            invincibleTimer = 0;
            if (playerHeight == 0) {
                --playerWidth;
                redrawScore = true;
                redrawBackground = true;
                levelFinished = false;
                playerSpeedX = 0;
                playerSpeedY = -1360;
                setState(11);
            } else {
                int ringCount;
                int zoom;
                if ((ringCount = playerHeight) > 32) {
                    ringCount = 32;
                }

                collectedRings = ringCount;
                scoreValue = ringCount - 1 << 2;
                int ringBase = 0;

                // Spread the markers over a fan of angles (in hundredths of a degree)
                for (int ring = 0; ring < ringCount; ++ring) {
                    int fanSlot;
                    if (ring > 16) {
                        fanSlot = ring - 16;
                        zoom = 512;
                    } else {
                        zoom = 1024;
                        fanSlot = ring;
                    }

                    int angleDeg = (fanSlot >> 1) * 2250 + 1125;
                    if ((ring & 1) == 1) {
                        angleDeg = 36000 - angleDeg;
                    }

                    int angleIdx = angleDeg / 100;
                    int sinValue = sineTable[angleIdx] * zoom >> 10;
                    int cosValue = cosd(angleIdx) * zoom >> 10;
                    eventBuffer[ringBase] = playerX - 128;
                    eventBuffer[ringBase + 1] = playerY - 1920 - 512;
                    eventBuffer[ringBase + 2] = sinValue;
                    eventBuffer[ringBase + 3] = -cosValue;
                    ringBase += 4;
                }

                livesCount = 60;
                grabbedObject = -1;
                setCoins(0);
                levelFinished = true;
                finishTimer = 70;
                playerSpeedX = -512 * playerAngle;
                playerSpeedY = -1024;
                setDirection(-playerAngle);
                setState(10);
            }

            GameScreen2.vibrate(1000);
        }

    }

    // Returns the tile index of a cell, -1 for an empty cell and -2 outside the map
    private static int tileIndexAt(int col, int row) {
        if (col >= 0 && row >= 0 && row < mapHeightPixels) {
            if (col >= mapWidthPixels) {
                return tileIndexAt(col - 2, row);
            } else {
                int blockX = col >> 3;
                int blockY = row >> 3;
                int blockIdx = blockX + mapWidth * blockY;
                int baseIdx = mapTiles[blockIdx] << 5;
                int subCol = col - (blockX << 3);
                int subRow = row - (blockY << 3);
                int bit = subCol & 1;
                short packed = levelData1[baseIdx + (subCol >> 1) + (subRow << 2)];
                short result = -1;
                if (packed >= 0) {
                    if ((packed << 1) + bit >= levelData0.length) {
                        return -1;
                    } else {
                        if ((result = levelData0[(packed << 1) + bit]) == 255) {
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
        int kind = index;
        if (index >= levelData4.length) {
            kind = -1;
        } else if (index >= 0) {
            kind = levelData4[index];
        }

        return kind;
    }

    // Probes one step from the given point; 0 means the way is blocked
    private static int checkMove(int fromX, int fromY, int stepX, int stepY, boolean strict) {
        int toX = fromX + stepX;
        int toY = fromY + stepY;
        int groundResult = -1;
        int base = 0;
        if (stepY >= 0 && (groundResult = blockedAt(toX, toY, stepY, 1, strict)) == 0) {
            return 0;
        } else {
            int wallResult;
            if (stepY <= 0 && (wallResult = blockedAt(toX, toY, stepY, 0, strict)) == 0) {
                return 0;
            } else {
                return groundResult;
            }
        }
    }


	// Positions are kept in 1/128 pixel units; tiles are 16 pixels wide.
	private static int blockedAt(int posX, int posY, int direction, int atFeet, boolean strict) {
		int x, y;
		int tileX, tileY;
		int offsetX, offsetY;
		int surface;
		int cell;
		int kind;
		int result = -1;

		x = posX >> 7;
		y = posY >> 7;

		if(atFeet == 0) {
			if(direction == 0) {
				y += -7;
			}
			else {
				y += -15;
			}
		}

		tileX = x >> 4;
		tileY = y >> 4;

		offsetX = x - (tileX << 4);
		offsetY = y - (tileY << 4);
		cell = tileIndexAt(tileX, tileY);
		kind = tileKindOf(cell);

		// the player may rest on the neighbouring tile when standing on a tile border
		if (strict && atFeet == 1 && kind == -1) {
			if (offsetY == 0) {
				int neighbour = tileIndexAt(tileX, tileY - 1);
				int neighbourKind = tileKindOf(neighbour);
				if (neighbourKind >= 0 && neighbourKind < 19 && levelData5[neighbour] >= 0) {
					cell = neighbour;
					kind = neighbourKind;
					offsetY = offsetY + 16;
				}
			} else {
				int neighbour = tileIndexAt(tileX, tileY + 1);
				int neighbourKind = tileKindOf(neighbour);
				if (neighbourKind >= 0 && neighbourKind < 19 && levelData5[neighbour] <= 0) {
					cell = neighbour;
					kind = neighbourKind;
					offsetY = offsetY - 16;
				}
			}
		}

		if ( kind == -2 )
			return 0;
		else if ( kind == -1 || kind >= 19 )
			return result;

		surface = GameListener.TILE_HEIGHTS[kind][offsetX] + levelData5[cell];
		if(strict) {
			if( tileKindOf(tileIndexAt(tileX, tileY - 1)) != -1)
				return 0;
			if (atFeet == 1) {
				if (offsetY <= surface + 6)
					return 1;
				return 0;
			}
			if (offsetY > surface)
				result = 0;
			return result;
		}

		int kindBelow = tileKindOf(tileIndexAt(tileX, tileY + 1));
		int kindAbove = tileKindOf(tileIndexAt(tileX, tileY - 1));
		if (kindAbove != -1)
			return 0;
		if (kind == 15 || kind == 18)
			return 1;
		if (currentLevel == 0 && direction < 0 && kind != -1)
			result = 0;
		if (atFeet != 1)
			return result;
		if (offsetY <= surface + 6 && playerSpeedY > 0)
			return 1;
		if (playerSpeedY <= 0 && kindBelow != 0)
			return result;
		return 0;
	}

	private static void setPosition(int side, int boxX, int boxY, int boxWidth, int boxHeight, boolean stop) {
		int left = boxX << 7;
		int top = boxY << 7;
		int width = boxWidth << 7;
		int height = boxHeight << 7;

		switch(side) {
			case 0:
				playerY = top;
				if(stop) {
					playerSpeedY = 0;
					return;
				}
				break;
			case 1:
				playerX =  left + width - -1152;
				if(stop) {
					playerSpeedX = 0x0;
					playerSpeed = 0x0;
					return;
				}
				break;
			case 2:
				playerY =  top + height - -1920;
				playerY = anchorY;
				if(stop) {
					playerSpeedY = -(playerSpeedY - (playerSpeedY >> 2));
					return;
				}
				break;
			case 3:
				playerX =  left - 896;

				if(stop) {
					playerSpeedX = 0x0;
					playerSpeed = 0x0;
				}

				break;
			default:
				break;
		}
	}

	private static void collideObject(int offset, int shape, int boxX, int boxY) {
		int width;
		int stateBase;
		boolean fromAbove, nearSurface;

		int left = boxX << 7;
		int top = boxY << 7;

		switch(shape) {
			case 7: {
				int units = 3;
				byte param;
				if ((param = levelData3[offset + 1]) == -1) {
					units = 17;
				} else {
					int lowBits = param & 3;
					if (param > 0) {
						units = lowBits;
					}
				}
				width = units << 3 << 7;
				break;
			}
			case 8:
				width = objectSizes[shape]<<7;
				break;
			case 18:
				width = objectSizes[shape]<<7;
				if (currentAct == 1) {
					width *= 3;
				}
				top += objectStates[levelData3[offset + 5] * 7 + 4];
				break;
			case 19:
				width = objectSizes[shape]<<7;
				break;
			case 23:
				width = objectSizes[shape]<<7;
				break;
			case 30:
				stateBase = levelData3[offset + 5] * 7;
				width = (objectSizes[shape]<<7) - Math.abs(objectStates[stateBase + 3]);
				if (levelData3[offset + 1] == 1) {
					left += objectStates[stateBase + 3];
				}
				break;
			default:
				width = objectSizes[shape]<<7;
				stateBase = levelData3[offset + 5] * 7;
				left += objectStates[stateBase + 3];
				top += objectStates[stateBase + 4];
				break;
		}

		if (playerX < left || playerX >= left + width) {
			return;
		}

		int previousSurfaceY = -1;
		if (anchorX >= left && anchorX < left + width && (previousSurfaceY = getCurrentFramSize(shape, anchorX - left)) >= 0) {
			previousSurfaceY += top;
		}

		int surfaceHeight = getCurrentFramSize(shape, playerX - left);
		int surfaceY = surfaceHeight + top;

		// the player came from above the surface or is close enough to it
		fromAbove = previousSurfaceY < 0 && playerY <= surfaceY + 1152 || anchorY <= previousSurfaceY;

		nearSurface = playerY >= surfaceY - 1152;

		if ((fromAbove && nearSurface)) {
			playerY = surfaceY;

			if(frameCounter != 5 && frameCounter != 6)
				playerSpeed = playerSpeedX;

			grabbedObject = offset;
			releaseLookAhead();
			invincibleTimer = 0;
			int motion = objectKinds[shape];
			if(((motion == 1 || motion == 5 || motion == 6) && levelData3[offset + 4] == 0))
				levelData3[offset + 4] = 1;

			if(shape == 20 || shape == 21) {
				if(frameCounter != 8)
					setState(8);
			}
			else if ( shape == 16 || shape == 9 ) {
				setState(0);
			}
			else {
				setState(5);
			}
		}
	}

	// Height of an object's surface at the given horizontal offset.
	private static int getCurrentFramSize(int shape, int offset) {
		int tileMap = objectFrames[shape];
		if (tileMap == -1) {
			if (shape != 6 && shape != 4 && shape != 23 && shape != 27) {
				if (shape == 7)
					return 0;
				return 256;
			}
			return 256;
		}
		if (shape == 18)
			return levelData5[80] << 7;
		if (shape != 6 && shape != 4) {
			short[] mapRow = levelData2[tileMap];
			int px = offset >> 7;
			int half = (px >> 4) & 1;
			short tile = levelData0[(mapRow[px >> 5] << 1) + half];
			int tileKind = tileKindOf(tile);
			short solid = tileKind >= 0 && tileKind < 19 ? tile : (short) -1;
			if (solid == -1)
				return 0;
			int solidKind = tileKindOf(solid);
			int x = offset >> 7;
			int tileLeft = x >> 4 << 4;
			return (levelData5[solid] + GameListener.TILE_HEIGHTS[solidKind][x - tileLeft]) << 7;
		}
		return 256;
	}

	// Returns the side of the block the player ran into: 0 top, 1 right, 2 bottom, 3 left,
	// -1 when there is no overlap, -2 when the side cannot be told.
	private static int probeDirection(int boxX, int boxY, int boxWidth, int boxHeight) {
		int height = boxHeight << 7;
		int width = boxWidth << 7;
		int top = boxY << 7;
		int left = boxX << 7;
		int side = -1;
		int right = left + width;
		int bottom = top + height;
		boolean overlapX = playerX + 768 >= left && playerX - 1152 < right;
		boolean overlapY = playerY - 128 >= top && playerY - 1920 < bottom;

		if ((overlapX && overlapY)) {
			int entryX = -1;
			int moveX = playerX - anchorX;
			int moveY = playerY - anchorY;

			if (moveX > 0)
				entryX = left + moveX - (playerX + 768);
			else if (moveX < 0)
				entryX = playerX - 1152 - (moveX + right);

			int entryY = -1;
			if (moveY > 0)
				entryY = top + moveY - (playerY - 128);
			else if (moveY < 0)
				entryY = playerY - 1920 - (moveY + bottom);

			if (entryX >= 0 && entryY >= 0) {
				if (entryX * (moveY > 0 ? moveY : -moveY) > entryY * (moveX > 0 ? moveX : -moveX))
					entryX = -1;
				else
					entryY = -1;
			}

			if (entryY >= 0)
				side = moveY > 0 ? 0 : 2;
			else if (entryX >= 0)
				side = moveX > 0 ? 3 : 1;
			else
				side = -2;
		}
		return side;
	}

	private static void reset(boolean awayFromBoss) {
		if(awayFromBoss) {
			if(messageX == 0)
				playerSpeedX = -832;
			else if(messageX == 1)
				playerSpeedX = 832;
			playerSpeedY = -1664;
		} else {
			if(playerSpeedX < 0)
				playerSpeedX = Math.max(playerSpeedX, -416);
			else if(playerSpeedX > 0)
				playerSpeedX = Math.min(playerSpeedX, 416);
			playerSpeedY = -1664;
		}

		setState(8);

		applyPhysics();
	}

    private static void tickObject(int index, int originX, int originY) {
        int playerPixelX = (playerX >> 7) - 1;
        int playerPixelY = (playerY >> 7) - 8;
        byte type;
        if ((type = levelData3[index]) < 0) {
            return;
        }
        byte param = levelData3[index + 1];
        int x = originX + (levelData3[index + 2] & 0xff);
        int y = originY + (levelData3[index + 3] & 0xff);
        byte state = levelData3[index + 4];
        dispatch: switch (type) {
            case 0:
                // horizontal row of up to three pickups, one bit each in param
                if (frameCounter != 10) {
                    x += 4;
                    y += 4;
                    if (param == 0) {
                        param = 7;
                    }
                    int remaining = param;
                    int bit = 1;
                    while (remaining > 0) {
                        if ((remaining & 1) > 0 && approxDistance(playerPixelX - x, playerPixelY - y) < 14) {
                            if ((param &= ~bit) == 0) {
                                levelData3[index] = -1;
                            }
                            setCoins(playerHeight + 1);
                        }
                        remaining >>= 1;
                        bit <<= 1;
                        x += 12;
                    }
                    levelData3[index + 1] = param;
                    return;
                }
                break;
            case 1:
                // vertical column of up to three pickups, one bit each in param
                if (frameCounter != 10) {
                    x += 4;
                    y += 4;
                    if (param == 0) {
                        param = 7;
                    }
                    int remaining = param;
                    int bit = 1;
                    while (remaining > 0) {
                        if ((remaining & 1) > 0 && approxDistance(playerPixelX - x, playerPixelY - y) < 14) {
                            if ((param &= ~bit) == 0) {
                                levelData3[index] = -1;
                            }
                            setCoins(playerHeight + 1);
                        }
                        remaining >>= 1;
                        bit <<= 1;
                        y += 12;
                    }
                    levelData3[index + 1] = param;
                    return;
                }
                break;
            case 2:
                if (grabbedObject != index) {
                    if (state == 0) {
                        int side;
                        if ((side = probeDirection(x, y, 16, 16)) != -1) {
                            int broken = 0;
                            if (frameCounter == 10 || frameCounter == 7 || grabbedObject != -1) {
                                collideObject(index, 8, x, y);
                                if (grabbedObject != -1) {
                                    break;
                                }
                            }
                            if (side != 0 && side != -2) {
                                if (side != 3 && side != 1) {
                                    if (side == 2) {
                                        levelData3[index + 5] = (byte) (bounceOffsets.length - 1);
                                    }
                                } else if (frameCounter == 5) {
                                    playerSpeed = 0;
                                } else if (frameCounter == 6) {
                                    broken = 1;
                                } else if (Math.abs(playerSpeedX) > 256) {
                                    broken = 1;
                                    playerSpeedX >>= 1;
                                    playerSpeedY = -1664;
                                }
                            } else {
                                reset(false);
                                broken = 1;
                            }
                            if (broken != 0) {
                                levelData3[index + 4] = 3;
                                levelData3[index + 5] = 0;
                                collectItem(param);
                            } else {
                                if (side == -2) {
                                    int absX = Math.abs(playerSpeedX);
                                    int absY = Math.abs(playerSpeedY);
                                    if (absX >= absY) {
                                        side = playerSpeedX < 0 ? 1 : 3;
                                    } else {
                                        side = playerSpeedY < 0 ? 2 : 0;
                                    }
                                }
                                setPosition(side, x, y, 16, 16, false);
                            }
                        }
                        if (levelData3[index + 5] > 0) {
                            levelData3[index + 5]--;
                            return;
                        }
                        break;
                    }
                    if (state == 1) {
                        // falling: speed doubles until it lands on a solid tile
                        byte fallSpeed = levelData3[index + 5];
                        levelData3[index + 3] += fallSpeed;
                        int worldX = (levelData3[index + 7] << 7) + (levelData3[index + 2] & 0xff);
                        int worldY = (levelData3[index + 8] << 7) + (levelData3[index + 3] & 0xff);
                        int tileX = worldX >> 4;
                        int tileY = worldY >> 4;
                        int tile;
                        if ((tile = tileKindOf(tileIndexAt(tileX, tileY))) >= 0 && tile < 19) {
                            levelData3[index + 3] = (byte) ((tileY << 4) - originY - walkBaseIndex);
                            levelData3[index + 4] = 0;
                            levelData3[index + 5] = 0;
                            break;
                        }
                        if (fallSpeed <= 8) {
                            levelData3[index + 5] <<= 1;
                        }
                        return;
                    }
                    if (state == 3) {
                        levelData3[index + 5] += 2;
                        if (levelData3[index + 5] > 28) {
                            levelData3[index + 5] = 0;
                            levelData3[index + 4] = 4;
                            return;
                        }
                        break;
                    }
                    if (state == 4 && ++levelData3[index + 5] > 20) {
                        levelData3[index + 4] = 2;
                        return;
                    }
                }
                break;
            case 3:
                {
                    if ((playerDead || levelFinished) && grabbedObject == -1) {
                        collideObject(index, 7, x, y);
                    }
                    if (!playerDead && !levelFinished && grabbedObject == index) {
                        startRace(0);
                        return;
                    }
                    int pushX = 0;
                    int pushY = 0;
                    int pushed = 0;
                    int side;
                    if ((side = probeDirection(x, y, 20, 16)) != -1 && frameCounter != 11) {
                        if ((side != 0 && side != -2 || levelFinished ? 0 : 1) != 0 && frameCounter != 11) {
                            startRace(0);
                            break;
                        }
                        setPosition(side, x, y, 20, 16, true);
                        return;
                    }
                    break;
                }
            case 4:
                {
                    int side;
                    if ((side = probeDirection(x, y, 16, 16)) >= 0) {
                        int blocked = param >> 1 & 1;
                        int power = (param & 1) + (param >> 2 & 1);
                        setPosition(side, x, y, 16, 16, true);
                        if (side == 0 && blocked == 0) {
                            if (power == 0) {
                                playerSpeedY = -2200;
                            } else if (power == 1) {
                                playerSpeedY = -2750;
                            } else {
                                playerSpeedY = -3300;
                            }
                            setState(9);
                        }
                        return;
                    }
                    break;
                }
            case 5:
                if (grabbedObject == -1) {
                    collideObject(index, 0, x, y);
                }
                if (grabbedObject == index) {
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
                        } else if (depth > pulseSteps[playerSegment]) {
                            depth = pulseSteps[playerSegment];
                        } else if (depth > pulseSteps[segment]) {
                            depth = pulseSteps[segment];
                        }
                        pulseBuffer[segment] = fadeSteps[depth];
                        if (segment == playerSegment) {
                            objectTimer = fadeSteps[depth];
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
                    if (grabbedObject == -1) {
                        if (type == 49) {
                            reaction = 11;
                        } else if (type == 59) {
                            reaction = 16;
                        }
                        collideObject(index, reaction, x, y);
                    }
                    if (levelData3[index + 4] == 1) {
                        if (type != 7 && type != 66) {
                            if (standingObject != index && (grabbedObject == -1 || grabbedObject != standingObject)) {
                                standingObject = index;
                            }
                        } else {
                            levelData3[index + 4] = 3;
                        }
                        updateBlock(index, param << 4, x, y);
                    }
                    if (levelData3[index + 4] == 8) {
                        updateBlock(index, param << 4, x, y);
                        return;
                    }
                    if (levelData3[index + 4] >= 3) {
                        levelData3[index + 4]++;
                        return;
                    }
                    break;
                }
            case 8:
                {
                    if (frameCounter != 10 && frameCounter != 11 && state != 1 && probeDirection(x, y, 8, 26) != -1) {
                        checkpointOffset = index;
                        levelData3[index + 4] = 1;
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
                        levelData3[index + 4] = 1;
                    }
                    if (frameCounter < 7 && levelData3[index + 4] == 1) {
                        setState(12);
                        playerAngle = 1;
                        lastFrameTime = elapsedTime;
                        return;
                    }
                    break;
                }
            case 10:
                if (state != 2) {
                    byte slot;
                    int base = (slot = levelData3[index + 5]) * 12;
                    if (enemyStates[base] == -1 && (x + 16 < cameraX || x > viewLeft || y + 16 < cameraY || y > viewTop)) {
                        initBlock(x << 7, y << 7, base, index);
                        return;
                    }
                }
                break;
            case 15:
                {
                    if (grabbedObject == -1) {
                        collideObject(index, 8, x, y);
                    }
                    int orientation = param >> 1 & 1;
                    int speed = (param & 1) == 0 ? 2816 : 5632;
                    if (grabbedObject == -1) {
                        int side;
                        if ((side = probeDirection(x, y, 8, 16)) == 3 && orientation == 0) {
                            playerSpeed = -speed;
                            playerJumping = true;
                            setDirection(-1);
                        } else if (side == 1 && orientation == 1) {
                            playerSpeed = speed;
                            playerJumping = true;
                            setDirection(1);
                        }
                    }
                    if (orientation == 0) {
                        int side;
                        if ((side = probeDirection(x - 16, y, 8, 16)) != 0 && (grabbedObject != index || side != -2)) {
                            break;
                        }
                        playerSpeed = -speed;
                        playerJumping = true;
                        setDirection(-1);
                        return;
                    }
                    int side;
                    if (orientation == 1 && ((side = probeDirection(x + 16, y, 8, 16)) == 0 || grabbedObject == index && side == -2)) {
                        playerSpeed = speed;
                        playerJumping = true;
                        setDirection(1);
                        return;
                    }
                    break;
                }
            case 21:
            case 22:
                if (state == 2) {
                    int worldX = (levelData3[index + 7] << 7) + levelData3[index + 2];
                    int worldY = (levelData3[index + 8] << 7) + levelData3[index + 3];
                    int unusedFlag = 0;
                    if ((worldX >= cameraX - 64 && worldX <= viewLeft + 64 && worldY >= cameraY - 64 && worldY <= viewTop ? 0 : 1) != 0) {
                        levelData3[index + 4] = 0;
                        return;
                    }
                    break;
                }
                if (grabbedObject == -1) {
                    int previousState = frameCounter;
                    collideObject(index, type == 21 ? 24 : 25, x, y);
                    if (grabbedObject != -1) {
                        int tile;
                        if ((tile = tileKindOf(tileIndexAt(playerX >> 11, playerY >> 11))) >= 1 && tile < 19) {
                            frameCounter = previousState;
                            grabbedObject = -1;
                        } else {
                            levelData3[index + 4] = 1;
                        }
                    }
                }
                if (state == 1) {
                    updateBlock(index, param, x, y);
                    return;
                }
                break;
            case 23:
            case 85:
                {
                    int base = levelData3[index + 5] * 7;
                    int reaction = objectStates[base];
                    if (grabbedObject == -1) {
                        collideObject(index, reaction, x, y);
                    }
                    updateBlock(index, param, x, y);
                    if (grabbedObject == -1) {
                        collideObject(index, reaction, x, y);
                        return;
                    }
                    break;
                }
            case 24:
            case 53:
            case 86:
                if (grabbedObject == -1) {
                    int base = levelData3[index + 5] * 7;
                    collideObject(index, objectStates[base], x, y);
                }
                updateBlock(index, param, x, y);
                return;
            case 25:
                {
                    int base = levelData3[index + 5] * 7;
                    int reaction = objectStates[base];
                    int width = objectSizes[reaction];
                    if (grabbedObject == -1) {
                        collideObject(index, reaction, x, y);
                    }
                    updateBlock(index, param, x, y);
                    if (grabbedObject == -1) {
                        collideObject(index, reaction, x, y);
                    }
                    if (grabbedObject == -1) {
                        int platformX = x + (objectStates[base + 3] >> 7);
                        int platformY = y + (objectStates[base + 4] >> 7);
                        int side = probeDirection(platformX, platformY, width, 80);
                        int speed;
                        if ((speed = frameCounter < 7 ? playerSpeed : playerSpeedX) > 0) {
                            if (side == 3) {
                                setPosition(side, platformX, platformY, width, 16, true);
                                return;
                            }
                            if (side == -2) {
                                if (playerX < (platformX << 7) + (width << 6)) {
                                    setPosition(3, platformX, platformY, width, 16, true);
                                }
                                break;
                            }
                        } else if (speed < 0) {
                            if (side == 1) {
                                setPosition(side, platformX, platformY, width, 16, true);
                                return;
                            }
                            if (side == -2 && playerX > (platformX << 7) + (width << 6)) {
                                setPosition(1, platformX, platformY, width, 16, true);
                            }
                        }
                        return;
                    }
                    break;
                }
            case 50:
                // triangle of pickups, one bit each in param, one more per row
                if (frameCounter != 10) {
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
                            if ((remaining & 1) != 0 && approxDistance(playerPixelX - cellX, playerPixelY - y) < 14) {
                                if ((param &= ~bit) == 0) {
                                    levelData3[index] = -1;
                                }
                                setCoins(playerHeight + 1);
                            }
                            bit <<= 1;
                            remaining >>= 1;
                            column++;
                            cellX += 12;
                        }
                        rowSize++;
                        y += 12;
                    }
                    levelData3[index + 1] = param;
                    return;
                }
                break;
            case 56:
                if (grabbedObject == -1) {
                    collideObject(index, 6, x, y);
                }
                updateBlock(index, param << 4, x, y);
                if (grabbedObject == -1) {
                    collideObject(index, 6, x, y);
                }
                if (grabbedObject != index) {
                    int base = levelData3[index + 5] * 7;
                    int offsetY = objectStates[base + 4];
                    int unusedA = 0;
                    int topY = y + (offsetY + getCurrentFramSize(6, 0) >> 7);
                    int unusedB = 0;
                    int unusedC = 0;
                    x += 5;
                    int unusedD = 0;
                    int side;
                    switch (side = probeDirection(x, topY, 19, 32)) {
                        case -2:
                            if (playerY >= topY + 32 << 7) {
                                break;
                            }
                            return;
                        case 1:
                        case 3:
                            setPosition(side, x, topY, 19, 32, true);
                            return;
                        case 2:
                            break;
                        default:
                            return;
                    }
                    if (frameCounter >= 7) {
                        playerSpeedY = 224;
                        playerY = (topY + 32 + 15 << 7) + 128;
                        break;
                    }
                    startRace(4);
                }
                break;
            case 57:
                if (grabbedObject == -1) {
                    collideObject(index, 4, x, y);
                }
                updateBlock(index, param << 4, x, y);
                if (grabbedObject != index) {
                    int base = levelData3[index + 5] * 7;
                    int offsetX;
                    int boxX = x + ((offsetX = objectStates[base + 3]) >> 7);
                    int boxY = y + (getCurrentFramSize(4, 0) >> 7);
                    int unusedA = 0;
                    int unusedB = 0;
                    boxX += 5;
                    int unusedC = 0;
                    int side;
                    switch (side = probeDirection(boxX, boxY, 19, 32)) {
                        case -2:
                            if (playerX < boxX + 9 << 7) {
                                side = 3;
                                break;
                            }
                            side = 1;
                            break;
                        case 2:
                            setPosition(2, boxX, boxY, 19, 19, true);
                            return;
                        case 3:
                            break;
                        default:
                            return;
                    }
                    setPosition(side, boxX, boxY, 19, 32, true);
                    grabbedObject = -1;
                    if (frameCounter < 10 && tileKindOf(tileIndexAt(playerX >> 11, playerY - 1920 >> 11)) != -1) {
                        startRace(4);
                        break;
                    }
                    if (frameCounter != 8 && frameCounter != 7) {
                        if (tileKindOf(tileIndexAt(playerX >> 11, (playerY - 1920 >> 11) + 1)) != -1) {
                            break;
                        }
                        playerSpeedX = playerSpeed;
                        playerSpeedY = 224;
                        if (frameCounter != 6) {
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
                    if (grabbedObject == -1) {
                        collideObject(index, 19, x, y);
                    }
                    if (grabbedObject == index) {
                        int targetX = playerX;
                        if (param == 0) {
                            targetX -= 200;
                            playerSpeed -= 24;
                        } else {
                            targetX += 200;
                            playerSpeed += 24;
                        }
                        int unusedFlag = 0;
                        if (checkMove(targetX, playerY, -1, 0, true) != 0) {
                            if (param == 0) {
                                playerX -= 200;
                            } else {
                                playerX -= -200;
                            }
                        }
                        if (frameCounter != 5) {
                            placeObject();
                        }
                    }
                    int side;
                    if (grabbedObject == -1 && (side = probeDirection(x, y + 2, 192, 14)) != -1) {
                        setPosition(side, x, y + 2, 192, 14, true);
                        return;
                    }
                    break;
                }
            case 73:
                {
                    if (frameCounter != 5 && frameCounter != 6 || probeDirection(x, y, 16, 16) != 2) {
                        break;
                    }
                    playerJumping = true;
                    playerSpeedY = -2750;
                    setState(8);
                    return;
                }
            case 74:
                if (levelData3[markerOffsets[param] + 4] == 1) {
                    if (levelData3[markerOffsets[param] + 5] < 90) {
                        levelData3[markerOffsets[param] + 5] += 8;
                        if (levelData3[markerOffsets[param] + 5] > 90) {
                            levelData3[markerOffsets[param] + 5] = 90;
                        }
                    } else if (grabbedObject == -1) {
                        collideObject(index, 23, x - 64, y + 64);
                    }
                }
                if (levelData3[markerOffsets[param] + 5] < 90) {
                    int unusedA = 0;
                    int unusedB = 0;
                    int side;
                    if ((side = probeDirection(x, y, 8, 64)) != -1) {
                        if (side == 0) {
                            int savedSpeedX = playerSpeedX;
                            setPosition(1, x, y, 8, 64, true);
                            break;
                        }
                        setPosition(side, x, y, 8, 64, true);
                    }
                    return;
                }
                break;
            case 75:
                if (levelData3[markerOffsets[param] + 4] == 1) {
                    if (levelData3[markerOffsets[param] + 5] > -90) {
                        levelData3[markerOffsets[param] + 5] -= 8;
                        if (levelData3[markerOffsets[param] + 5] < -90) {
                            levelData3[markerOffsets[param] + 5] = -90;
                        }
                    } else if (grabbedObject == -1) {
                        collideObject(index, 23, x + 8, y + 64);
                    }
                }
                if (levelData3[markerOffsets[param] + 5] > -90) {
                    int unusedA = 0;
                    int unusedB = 0;
                    int side;
                    if ((side = probeDirection(x, y, 8, 64)) != -1) {
                        if (side == 0) {
                            int savedSpeedX = playerSpeedX;
                            setPosition(1, x, y, 8, 64, true);
                            break;
                        }
                        setPosition(side, x, y, 8, 64, true);
                    }
                    return;
                }
                break;
            case 76:
                {
                    int stackHeight = decorSprites[1][0].height + decorSprites[2][0].height;
                    short topHeight = decorSprites[3][0].height;
                    short topWidth = decorSprites[3][0].width;
                    int side;
                    if ((side = probeDirection(x, y + stackHeight + topHeight - 8, topWidth, 8)) != -1 && side != -2) {
                        levelData3[markerOffsets[param] + 4] = 1;
                        setState(15);
                        playerX = x + (topWidth >> 1) << 7;
                        playerY = y + (stackHeight + topHeight + 15) << 7;
                        return;
                    }
                    break;
                }
            case 78:
                {
                    movePlatform(x, y, levelData3[index + 1] == 0 ? -80 : 80, index, 32, 288, 9);
                    int base = levelData3[index + 5] * 7;
                    int offsetY = objectStates[base + 4] >> 7;
                    int side;
                    switch (side = probeDirection(x + 4, y + offsetY, 8, 80)) {
                        case -2:
                            if (playerY > y + 80 + offsetY << 7) {
                                if (frameCounter >= 7 && frameCounter != 13) {
                                    playerSpeedY = 224;
                                    break dispatch;
                                }
                                startRace(4);
                                break dispatch;
                            }
                            break;
                        case 0:
                        case 1:
                        case 3:
                            setPosition(side, x, y + offsetY, 16, 80, true);
                            break;
                        case 2:
                            if (frameCounter >= 7 && frameCounter != 13) {
                                playerSpeedY = 224;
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
                    short topHeight = decorSprites[3][0].height;
                    short topWidth = decorSprites[3][0].width;
                    int side;
                    if ((side = probeDirection(x, y + levelData3[index + 5] + topHeight - 4, topWidth, 8)) != -1 && side != -2) {
                        levelData3[index + 4] = 1;
                        setState(15);
                    } else if (side != -2) {
                        levelData3[index + 4] = 0;
                    }
                    if (levelData3[index + 4] == 1) {
                        if (param < 0) {
                            if (levelData3[index + 5] <= 32) {
                                levelData3[index + 5] = 32;
                            } else {
                                levelData3[index + 5] -= 4;
                            }
                        } else if (levelData3[index + 5] >= (param << 4) + 32) {
                            levelData3[index + 5] = (byte) ((param << 4) + 32);
                        } else {
                            levelData3[index + 5] += 4;
                        }
                        playerX = x + (topWidth >> 1) << 7;
                        playerY = y + (levelData3[index + 5] + topHeight + 15) << 7;
                        return;
                    }
                    if (param < 0) {
                        if (levelData3[index + 5] >= -param << 5) {
                            levelData3[index + 5] = (byte) (-param << 5);
                            return;
                        }
                        levelData3[index + 5] += 4;
                        return;
                    }
                    if (levelData3[index + 5] <= 32) {
                        levelData3[index + 5] = 32;
                        return;
                    }
                    levelData3[index + 5] -= 4;
                    return;
                }
            case 80:
                messageTimer++;
                switch (hudDelay) {
                    case 1:
                        if (--fadeMode < 90 && timeBonus + extraSprites[0][0].height < 256) {
                            timeBonus++;
                        }
                        if (fadeMode == 0) {
                            pauseTime = System.currentTimeMillis();
                            GameScreen3.instance.leaveGame(false, true);
                            break;
                        }
                        if (fadeMode > 0) {
                            tempValues[0] = tempValues[2];
                            tempValues[1] = tempValues[3];
                            tempValues[2] = nextRandom(extraSprites[0][0].width - extraSprites[5][0].width);
                            tempValues[3] = nextRandom(extraSprites[0][0].height - extraSprites[5][0].height);
                        }
                        if (fadeMode > 15) {
                            tempValues[4] = tempValues[6];
                            tempValues[5] = tempValues[7];
                            tempValues[6] = nextRandom(extraSprites[0][0].width - extraSprites[5][0].width);
                            tempValues[7] = nextRandom(extraSprites[0][0].height - extraSprites[5][0].height);
                        }
                        break;
                    case 3:
                    case 15:
                        if (tallyState == tallyTimer && timeBonus == ringBonus) {
                            hudDelay = 4;
                            tallyStep = 0;
                            totalBonus = messageX == 0 ? -1 : 1;
                            tallyTimer = tallyState + ((messageX == 0 ? -1 : 1) << 2 << 4);
                            ringBonus = timeBonus;
                            messageTimer = 5;
                        }
                        break;
                    case 4:
                        fadeTimer += 15;
                        fadeTarget = 4 * sind(fadeTimer) >> 10;
                        if (tallyState == tallyTimer && timeBonus == ringBonus) {
                            hudDelay = 5;
                            tallyStep = 0;
                            totalBonus = messageX == 0 ? 1 : -1;
                            tallyTimer = tallyState + ((messageX == 0 ? 1 : -1) << 4);
                            ringBonus = timeBonus;
                        }
                        break;
                    case 5:
                        fadeTimer += 15;
                        fadeTarget = 4 * sind(fadeTimer) >> 10;
                        if (tallyState == tallyTimer && timeBonus == ringBonus) {
                            hudDelay = 6;
                            tallyStep = -1;
                            totalBonus = 0;
                            tallyTimer = tallyState;
                            ringBonus = timeBonus - 96;
                            fadeTarget = 0;
                        }
                        break;
                    case 6:
                        if (tallyState == tallyTimer && timeBonus == ringBonus) {
                            hudDelay = 7;
                            totalBonus = 0;
                            tallyStep = 0;
                            fadeColor = 30;
                        }
                        break;
                    case 7:
                        if (--fadeColor == 0) {
                            hudDelay = 8;
                            tallyTimer = tallyState = (playerX >> 7) - (extraSprites[0][0].width >> 1);
                            messageX = tallyState > 576 ? 0 : 1;
                            ringBonus = 256 - extraSprites[0][0].height - 15;
                            tallyStep = 4;
                        }
                        break;
                    case 8:
                        if (timeBonus >= ringBonus) {
                            if (playerX >> 7 > tallyState && messageX == 0 || playerX >> 7 < tallyState && messageX == 1) {
                                hudDelay = 10;
                                titleX = messageX == 0 ? 42 : 2;
                                titleY = 14;
                                titleTimer = messageX == 0 ? 2 : -2;
                                titleState = -16;
                                totalBonus = 0;
                                tallyStep = 0;
                                fadeLevel = 4;
                                messageTimer = 0;
                                break;
                            }
                            hudDelay = 9;
                            titleX = 0;
                            titleY = 24;
                            titleTimer = messageX == 0 ? -8 : 8;
                            titleState = 0;
                            totalBonus = 0;
                            tallyStep = 0;
                            int part = messageX == 0 ? 9 : 10;
                            int reachY = timeBonus + hitboxOffsets[part][1] + fadeTarget;
                            if (playerY >> 7 < reachY) {
                                messageVisible = true;
                                break;
                            }
                            messageVisible = false;
                        }
                        break;
                    case 9:
                        messageY += 8;
                        if ((titleX = 64 - Math.abs(messageY % 128 - 64)) == 0) {
                            hudDelay = 16;
                            int part = messageX == 0 ? 9 : 10;
                            int reachY = timeBonus + hitboxOffsets[part][1] + fadeTarget;
                            if (playerY >> 7 < reachY) {
                                messageVisible = true;
                                break;
                            }
                            messageVisible = false;
                        }
                        break;
                    case 10:
                        {
                            if (messageIndex > 0) {
                                if (--messageIndex == 0) {
                                    hudDelay = 11;
                                    tallyStep = -1;
                                    totalBonus = 0;
                                    tallyTimer = tallyState;
                                    ringBonus = timeBonus - 96;
                                }
                                break;
                            }
                            titleState += fadeLevel;
                            titleX += titleTimer;
                            titleY += titleState;
                            if (probeDirection(tallyState + titleX, timeBonus + titleY, extraSprites[4][0].width, extraSprites[4][0].height)
                                    != -1) {
                                startRace(0);
                            }
                            if (timeBonus + titleY + extraSprites[4][0].height > 256) {
                                titleTimer = 0;
                                titleState = 0;
                                fadeLevel = 0;
                                titleY -= timeBonus + titleY + extraSprites[4][0].height - 256;
                                messageIndex = 10;
                                break;
                            }
                            if (tallyState + titleX >= 448 && tallyState + titleX + extraSprites[4][0].width <= 704) {
                                break;
                            }
                            titleTimer = 0;
                            break;
                        }
                    case 11:
                        if (tallyState == tallyTimer && timeBonus == ringBonus) {
                            hudDelay = 12;
                            totalBonus = 0;
                            tallyStep = 0;
                            int centerX = (playerX >> 7) - (extraSprites[0][0].width >> 1);
                            tallyTimer = centerX;
                            tallyState = centerX;
                            messageX = centerX > 576 ? 0 : 1;
                            fadeColor = 30;
                        }
                        break;
                    case 12:
                        if (--fadeColor == 0) {
                            hudDelay = 13;
                            tallyTimer = tallyState = (playerX >> 7) - (extraSprites[0][0].width >> 1);
                            messageX = tallyState > 576 ? 0 : 1;
                            ringBonus = 256 - extraSprites[0][0].height - 15;
                            tallyStep = 4;
                        }
                        break;
                    case 13:
                        if (timeBonus >= ringBonus) {
                            hudDelay = 15;
                            tallyStep = -1;
                            tallyTimer = tallyState;
                            ringBonus = timeBonus - 16;
                        }
                        break;
                    case 14:
                        tallyTimer = tallyState = (levelData3[index + 7] << 7) + levelData3[index + 2];
                        totalBonus = 0;
                        tallyTimer = timeBonus = (levelData3[index + 8] << 7) + levelData3[index + 3];
                        tallyStep = 0;
                        messageX = 0;
                        fadeTarget = 0;
                        fadeStep = 0;
                        fadeMode = 0;
                        messageTimer = 0;
                        messageY = 0;
                        messageIndex = 0;
                        standingObject = index;
                        if ((playerX >> 7) + 64 > tallyState) {
                            hudDelay = 3;
                            tallyStep = -1;
                            tallyTimer = tallyState;
                            ringBonus = timeBonus - (extraSprites[0][0].height + 48);
                        }
                        break;
                    case 16:
                        messageY += 8;
                        if ((titleX = 64 - Math.abs(messageY % 128 - 64)) == 0) {
                            hudDelay = 11;
                            tallyStep = -1;
                            totalBonus = 0;
                            tallyTimer = tallyState;
                            ringBonus = timeBonus - 96;
                        }
                        break;
                    default:
                        break;
                }
                if (hudDelay != 1) {
                    if (hudDelay != 3) {
                        if (probeDirection(tallyState + 41, timeBonus + fadeTarget + 12, 12, 22) != -1) {
                            startRace(0);
                        } else {
                            int unusedFlag = 0;
                            int limbHit = -1;
                            if (hudDelay != 3 && hudDelay != 6 && hudDelay != 11 && hudDelay != 15) {
                                if (hudDelay != 1 && hudDelay != 8 && hudDelay != 13) {
                                    int part = messageX == 0 ? 2 : 12;
                                    int frame = messageTimer & 1;
                                    limbHit = probeDirection(tallyState + hitboxOffsets[part][frame * 2], timeBonus + hitboxOffsets[part][frame * 2 + 1] + fadeTarget,
                                            extraSprites[part][frame].width, extraSprites[part][frame].height);
                                }
                            } else {
                                int part = messageX == 0 ? 3 : 13;
                                int frame = messageTimer & 1;
                                limbHit = probeDirection(tallyState + hitboxOffsets[part][frame * 2], timeBonus + hitboxOffsets[part][frame * 2 + 1] + fadeTarget,
                                        extraSprites[part][frame].width, extraSprites[part][frame].height);
                            }
                            if (limbHit != -1) {
                                startRace(0);
                            } else {
                                int wobble = 0;
                                if (hudDelay == 4 || hudDelay == 5) {
                                    wobble = Math.abs(messageTimer % 20 - 10) - 5;
                                }
                                int reachBack = 0;
                                if (hudDelay == 9) {
                                    reachBack = titleX;
                                }
                                int reachFront = 0;
                                if (hudDelay == 16) {
                                    reachFront = titleX;
                                }
                                if (messageX == 0) {
                                    reachBack = -reachBack;
                                    reachFront = -reachFront;
                                }
                                int part = messageX == 0 ? 9 : 10;
                                int frontX = tallyState + hitboxOffsets[part][0] + wobble + reachFront;
                                int frontBaseY = timeBonus + hitboxOffsets[part][1];
                                int frontY;
                                if (messageVisible) {
                                    frontY = frontBaseY - Math.abs(reachFront / 4);
                                } else {
                                    frontY = frontBaseY + Math.abs(reachFront / 4);
                                }
                                int backX = tallyState + hitboxOffsets[part][0] - wobble + reachBack;
                                int backBaseY = timeBonus + hitboxOffsets[part][1];
                                int backY;
                                if (messageVisible) {
                                    backY = backBaseY - Math.abs(reachBack / 4);
                                } else {
                                    backY = backBaseY + Math.abs(reachBack / 4);
                                }
                                if (probeDirection(frontX, frontY, 32, 12) != -1) {
                                    startRace(0);
                                } else {
                                    if (probeDirection(backX, backY, 32, 12) != -1) {
                                        startRace(0);
                                    }
                                }
                            }
                        }
                    }
                    if (frameCounter != 11) {
                        int bodyHit = probeDirection(tallyState, timeBonus + fadeTarget, 41, 45);
                        if (!levelFinished && hudDelay != 3 && bodyHit != -1 && bodyHit != -2) {
                            if (fadeStep == 0) {
                                levelData3[index + 5]--;
                                fadeStep = 20;
                            }
                            reset(true);
                            if (levelData3[index + 5] == 0) {
                                hudDelay = 1;
                                fadeMode = 120;
                                totalBonus = 0;
                                tallyStep = 0;
                                return;
                            }
                            break;
                        }
                        if (hudDelay != 3 && bodyHit == -2) {
                            startRace(0);
                            return;
                        }
                        if (fadeStep > 0) {
                            fadeStep--;
                        }
                        tallyState += totalBonus;
                        timeBonus += tallyStep;
                        return;
                    }
                }
                break;
            case 82:
                {
                    int side;
                    if ((side = probeDirection(x, y, 4, 64)) != 1 && side != 0 && side != -2) {
                        break;
                    }
                    playerSpeedY = -1650;
                    playerSpeedX = 1408;
                    playerAngle = 1;
                    setState(9);
                    break;
                }
            case 83:
                {
                    int side;
                    if ((side = probeDirection(x + 12, y, 4, 64)) != 3 && side != 0 && side != -2) {
                        break;
                    }
                    playerSpeedY = -1650;
                    playerSpeedX = -1408;
                    playerAngle = -1;
                    setState(9);
                    return;
                }
            case 84:
                {
                    int base = levelData3[index + 5] * 7;
                    int reaction = objectStates[base];
                    if (grabbedObject == -1) {
                        collideObject(index, reaction, x, y);
                    }
                    updateBlock(index, param, x, y);
                    if (grabbedObject == -1) {
                        collideObject(index, reaction, x, y);
                    }
                    if (grabbedObject != index) {
                        int baseOffscreen = x >= cameraX - 32 && x <= viewLeft + 32 && y >= cameraY - 12 && y <= viewTop + 12 ? 0 : 1;
                        int movedY = y + (objectStates[base + 4] >> 7);
                        int movedOffscreen = x >= cameraX - 32 && x <= viewLeft + 32 && movedY >= cameraY - 12 && movedY <= viewTop + 12 ? 0 : 1;
                        // reset the moving part once both positions are out of view
                        if (baseOffscreen != 0 && movedOffscreen != 0) {
                            objectStates[base + 4] = 0;
                            objectStates[base + 2] = 0;
                        }
                        int side;
                        switch (side = probeDirection(x + (objectStates[base + 3] >> 7), y + (objectStates[base + 4] >> 7), 32, 12)) {
                            case -2:
                                if (playerX < x << 7) {
                                    setPosition(3, x, y, 32, 12, false);
                                    break dispatch;
                                }
                                setPosition(1, x, y, 32, 12, false);
                                break;
                            case 1:
                            case 3:
                                setPosition(side, x, y, 32, 12, false);
                                break dispatch;
                            case 2:
                                if (frameCounter >= 7) {
                                    playerSpeedY = 224;
                                    playerY = (y + (objectStates[base + 4] >> 7) + 12 + 15 << 7) + 128;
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
                    int base = levelData3[index + 5] * 7;
                    int reaction = objectStates[base];
                    if (grabbedObject == -1) {
                        collideObject(index, reaction, x, y);
                    }
                    if (levelData3[index + 4] != 1 && grabbedObject == index) {
                        levelData3[index + 4] = 1;
                        objectStates[base + 5] = param == 0 ? -256 : 256;
                    }
                    updateBlock(index, param, x, y);
                    if (grabbedObject == index) {
                        int onBoard = 1;
                        if (param == 0 && (playerX < x || playerX > (x + objectSizes[reaction] - 1 << 7) + objectStates[base + 3])) {
                            onBoard = 0;
                        } else if (param == 1 && (playerX < (x - 1 << 7) + objectStates[base + 3] || playerX > x + objectSizes[reaction] << 7)) {
                            onBoard = 0;
                        }
                        if (onBoard == 0) {
                            playerSpeedX = playerSpeed;
                            playerSpeedY = 0;
                            setState(7);
                        }
                        return;
                    }
                    break;
                }
            case 88:
                if (playerX >> 7 > x + 16) {
                    levelData3[index + 4] = 1;
                }
                if (levelData3[index + 4] == 1) {
                    if (levelData3[index + 5] < 0) {
                        levelData3[index + 5] += 2;
                    }
                    setPosition(probeDirection(x, y + levelData3[index + 5], 8, 32), x, y + levelData3[index + 5], 8, 32, true);
                    return;
                }
                break;
            default:
                break;
        }
    }


    private static void updateBlock( int index, int speed, int cellX, int cellY ) {
        boolean dropPlayer = false;
        boolean carried = false;

        final int base = levelData3[index + 5 ] * 7;
        final int kind;
        final int motion = objectKinds[ kind = objectStates[ base ] ];

        switch ( motion ) {
            case 5:
                int target = speed << 7;
                if ( objectStates[ base + 3 ] != target ) {
                    final int step = target > 0 ? 288 : -288;
                    int next = objectStates[ base + 3 ] + step;
                    if ( step > 0 && next > target || step < 0 && next < target ) {
                        next = target;
                    }

                    if ( grabbedObject  == index ) {
                        playerX += next - objectStates[ base + 3 ];
                        playerY += Math.abs( next / 2 ) - objectStates[ base + 4 ];
                        playerX = playerX & ~127 | next & 127;
                    }
                    objectStates[ base + 3 ] = next;
                    objectStates[ base + 4 ] = Math.abs( next / 2 );
                    break;
                }

                cellX += objectStates[ base + 3 ] >> 7;
                cellY += objectStates[ base + 4 ] >> 7;
            case 1:

                objectStates[ base + 6 ] += 224;
                objectStates[ base + 4 ] += objectStates[ base + 6 ];
                final int width = objectSizes[ kind ];

                if ( cellX < cameraX - width || cellX > viewLeft || cellY < cameraY - 16 || cellY > viewTop ) {
                    if ( ( cellY << 7 ) + objectStates[ base + 4 ] >> 14 > mapHeight ) {
                        objectStates[ base + 4 ] = 0;
                        objectStates[ base + 6 ] = 0;
                        levelData3[ index + 4 ] = ( byte ) ( motion == 1 ? 0 : 2 );
                    }
                    dropPlayer = true;
                } else if ( grabbedObject  == index ) {
                    if ( objectStates[ base + 6 ] > 1344 ) {
                        playerSpeedY = 1344;
                        dropPlayer = true;
                    } else {
                        playerY += objectStates[ base + 6 ];
                    }
                }
                break;

            case 2:
            case 3:
            case 6:
                carried = movePlatform( cellX, cellY, speed, index, 32, 288, 9 );
                break;

            case 4:
                int offsetY = objectStates[ base + 4 ];
                int velocity = objectStates[ base + 6 ];

                switch ( objectStates[ base + 1 ] ) {
                    case 0:
                        if ( ( offsetY += velocity += 128 ) > 2048 ) {
                            offsetY = 2048;
                            objectStates[ base + 2 ] = 20;
                            objectStates[ base + 1 ] = 1;
                        }
                        break;
                    case 1:
                        if ( --objectStates[ base + 2 ] == 0 ) {
                            velocity = 0;
                            objectStates[ base + 1 ] = 2;
                        }
                        break;
                    case 2:
                        if ( ( offsetY -= velocity += 128 ) <= 0 ) {
                            offsetY = 0;
                            objectStates[ base + 2 ] = 20;
                            objectStates[ base + 1 ] = 3;
                        }
                        break;
                    case 3:
                        if ( --objectStates[ base + 2 ] == 0 ) {
                            velocity = 0;
                            objectStates[ base + 1 ] = 0;
                        }
                        break;
                }
                objectStates[ base + 4 ] = offsetY;
                objectStates[ base + 6 ] = velocity;
                break;

            case 7:
                carried = movePlatform( cellX, cellY, speed, index, 32, 288, 9 );
                break;

            case 8:
                carried = movePlatform( cellX, cellY, speed, index, 8, 48, 6 );
                break;
            case 9:
                int phase = objectStates[ base + 1 ];

                if ( phase == 2 ) {
                    objectStates[ base + 6 ] += 168;
                    objectStates[ base + 4 ] += objectStates[ base + 6 ];

                    if ( ( cellY << 7 ) + objectStates[ base + 4 ] >> 14 > mapHeight ) {
                        objectStates[ base + 4 ] = 0;
                        objectStates[ base + 6 ] = 0;
                        levelData3[ index + 4 ] = 2;
                        objectStates[ base + 1 ] = 0;
                    }

                    if ( grabbedObject  == index ) {
                        if ( objectStates[ base + 6 ] > 448 ) {
                            playerSpeedY = objectStates[ base + 6 ];
                            dropPlayer = true;
                        } else {
                            playerY += objectStates[ base + 6 ];
                        }
                    }
                }

                if ( phase == 0 ) {
                    objectStates[ base + 1 ] = 1;
                    objectStates[ base + 2 ] = 5;
                } else if ( phase == 1 ) {
                    if ( --objectStates[ base + 2 ] == 0 ) {
                        objectStates[ base + 1 ] = 2;
                    }
                }
                break;

            case 10:
                if ( grabbedObject  == index ) {
                    int turn = -( playerSpeed / 256 );
                    if ( playerSpeed != 0 ) {
                        turn += playerSpeed > 0 ? -2 : 2;
                    }

                    if ( objectStates[ base + 4 ] + ( turn / 2 << 7 ) <= ( levelData3[ index + 1 ] ) << 4 << 7 ) {
                        objectStates[ base + 2 ] = ( objectStates[ ( base ) + 2 ] + 20 + turn ) % 20;
                        objectStates[ ( base ) + 4 ] += turn / 2 << 7;
                    } else {
                        dropPlayer = true;
                    }
                    playerY = ( ( cellY ) << 7 ) + objectStates[ ( base ) + 4 ] + getCurrentFramSize( kind, playerX - ( ( cellX ) << 7 ) );
                    carried = true;
                }
                break;

            case 11:
                boolean onScreen = ( levelData3[ index + 7 ] << 7 ) + levelData3[ index + 2 ] >= cameraX - 64 && ( levelData3[ index + 7 ] << 7 ) + levelData3[ index + 2 ] <= viewLeft + 64 && ( levelData3[ index + 8 ] << 7 ) + levelData3[ index + 3 ] >= cameraY - 16 && ( levelData3[ index + 8 ] << 7 ) + levelData3[ index + 3 ] <= viewTop;

                if ( levelData3[ index + 4 ] == 1 ) {
                    if ( levelData3[ index + 1 ] == 0 && objectStates[ base + 3 ] > -8192 ) {
                        objectStates[ base + 3 ] += objectStates[ base + 5 ];
                    } else if ( levelData3[ index + 1 ] == 1 && objectStates[ base + 3 ] < 8192 ) {
                        objectStates[ base + 3 ] += objectStates[ base + 5 ];
                    } else {
                        if ( !onScreen ) {
                            objectStates[ base + 3 ] = 0;
                            levelData3[ index + 4 ] = 0;
                        }
                    }
                }

                break;
        }
        if ( grabbedObject  == index ) {
            if ( carried && frameCounter != 10 ) {
                final boolean positiveRange = speed > 0;
                final boolean returning = objectStates[ base + 1 ] == 1 || objectStates[ base + 1 ] == 2;

                if ( ( positiveRange && returning || !positiveRange && !returning || objectStates[ base ] == 27 ) && tileKindOf( tileIndexAt( playerX >> 11, playerY - 1920 >> 11 ) ) != -1 ) {
                    startRace( 4 );
                    return;
                }
            }

            if ( dropPlayer ) {
                playerSpeedX = playerSpeed;
                playerSpeedY = 0;
                setState( 7 );
                if ( motion == 10 ) {
                    applyPhysics();
                }
            }
        }
    }

    private static void initBlock( int x, int y, int entity, int object ) {
        enemyStates[ ( entity ) + 1 ] = y;
        enemyStates[ ( entity ) + 11 ] = x;

        enemyStates[ ( entity ) + 2 ] = x;
        enemyStates[ ( entity ) + 3 ] = y;

        final byte kind = levelData3[ object + 1 ];

        enemyStates[ ( entity ) + 0 ] = kind;
        enemyStates[ ( entity ) + 6 ] = 0;
        enemyStates[ ( entity ) + 10 ] = object;
        final int actor = Board.newSlot();

        switch ( kind ) {
            case 11:
                Board.setAnimation( actor, tileSprites[ 0 ] );
                enemyStates[ ( entity ) + 7 ] = 0;
                break;

            case 12:
                enemyStates[ ( entity ) + 7 ] = 20;
                Board.setAnimation( actor, tileSprites[4] );
                break;

            case 13:
                enemyStates[ ( entity ) + 4 ] = 176;
                enemyStates[ ( entity ) + 7 ] = 1;
                Board.setAnimation( actor, tileSprites[0] );
                break;
            case 14:
                Board.setAnimation( actor, tileSprites[ 3 ] );
                break;
            case 15:
                Board.setAnimation( actor, tileSprites[ 5 ] );
                break;
            default:
                break;
        }
        enemyStates[ ( entity ) + 9 ] = actor;
        updateEntities();
    }

    private static void updateEntities() {
        if ( frameCounter == 11 ) {
            return;
        }

        // each entity occupies 12 consecutive slots of enemyStates
        for ( int i = 0; i < enemyStates.length; i += 12 ) {
            int objType;

            if ( ( objType = enemyStates[ i ] ) == -1 ) {
                continue;
            }
            final int rawX = enemyStates[ ( i ) + 2 ];
            final int rawY = enemyStates[ ( i ) + 3 ];
            final int tileX = rawX >> 14;
            final int tileY = rawY >> 14;
            final int pixX = rawX >> 7;
            final int pixY = rawY >> 7;
            final int playerTileX = playerX >> 14;
            final int playerTileY = playerY >> 14;

            if ( Math.abs( tileX - playerTileX ) <= 8 && Math.abs( tileY - playerTileY ) <= 8 || ( pixX ) + 16 >= cameraX && ( pixX ) <= viewLeft && ( pixY ) + 16 >= cameraY && ( pixY ) <= viewTop ) {
                final int actor = enemyStates[ ( i ) + 9 ];
                final Object unusedSprite = null;
                final int frame = Board.currentFrames[ actor ];
                Sprite sprite = Board.sprites[ actor ][ frame ];
                final int unusedX = 0;
                final int spriteHeight = sprite.height << 7;

                if ( objType != 4 && frameCounter != 10 && probeDirection( pixX, pixY, sprite.width, sprite.height ) != -1 ) {
                    if ( frameCounter == 8 || frameCounter == 6 || frameCounter == 13 ) {
                        if ( objType == 12 && enemyStates[ ( i ) + 6 ] == 2 && !levelFinished && !playerDead ) {
                            startRace( 0 );
                        } else {
                            if ( frameCounter == 8 && playerSpeedY >= 0 ) {
                                reset( false );
                            }
                            hitEntity( i, true );
                        }
                    } else if ( playerDead ) {
                        hitEntity( i, true );
                    } else if ( !levelFinished ) {
                        startRace( 0 );
                        return;
                    }
                }

                int offsetX, offsetY;
                switch ( enemyStates[ i ] ) {
                    case 4:
                        Board.animate( actor );
                        enemyStates[ ( i ) + 5 ] += 224;
                        enemyStates[ ( i ) + 2 ] += enemyStates[ ( i ) + 4 ];
                        enemyStates[ ( i ) + 3 ] += enemyStates[ ( i ) + 5 ];
                        final int fallX = enemyStates[ ( i ) + 2 ];
                        final int fallY = enemyStates[ ( i ) + 3 ];
                        if ( enemyStates[ ( i ) + 5 ] > 0 ) {
                            // bottom edge of the sprite, tested against the ground level of its cell
                            final int bottom = fallY + spriteHeight;
                            final int cellCol = fallX >> 11;
                            final int cellRow = bottom >> 11;
                            final int cell = tileIndexAt( cellCol, cellRow );
                            final int kind = tileKindOf( cell );
                            final int depth = ( bottom >> 7 ) - ( cellRow << 4 );
                            if ( kind >= 0 && kind < 19 && depth >= levelData5[ cell ] ) {
                                enemyStates[ ( i ) + 3 ] -= depth - levelData5[ cell ] + 1 << 7;
                                enemyStates[ ( i ) + 4 ] = -592;
                                enemyStates[ ( i ) + 5 ] = -1280;
                                if ( enemyStates[ ( i ) + 6 ] == 0 ) {
                                    Board.setAnimation( actor, effectSprites[ 2 ] );
                                }
                            }
                        }
                        break;
                    case 11:
                        Board.animate( actor );
                        final int homeY = enemyStates[ ( i ) + 1 ];
                        final int homeX = enemyStates[ ( i ) + 11 ];
                        switch ( enemyStates[ ( i ) + 6 ] ) {
                            case 0:
                                if ( enemyStates[ ( i ) + 7 ]++ > 10 ) {
                                    final int toPlayerX = playerX - homeX >> 7;
                                    final int toPlayerY = playerY - homeY >> 7;
                                    int distX = toPlayerX;
                                    int distY = toPlayerY;

                                    if ( distX < 0 ) {
                                        distX = -distX;
                                    }

                                    if ( distY < 0 ) {
                                        distY = -distY;
                                    }
                                    enemyStates[ ( i ) + 4 ] = 0;
                                    enemyStates[ ( i ) + 5 ] = 0;

                                    if ( distY < 59 && distX < 59 ) {
                                        if ( distX > 29 ) {
                                            if ( toPlayerX > 0 ) {
                                                enemyStates[ ( i ) + 4 ] = 1024;
                                            } else {
                                                enemyStates[ ( i ) + 4 ] = -1024;
                                            }
                                        } else if ( toPlayerX > 0 ) {
                                            enemyStates[ ( i ) + 4 ] = 512;
                                        } else {
                                            enemyStates[ ( i ) + 4 ] = -512;
                                        }
                                        if ( distY > 29 ) {
                                            if ( toPlayerY > 0 ) {
                                                enemyStates[ ( i ) + 5 ] = 1024;
                                            } else {
                                                enemyStates[ ( i ) + 5 ] = -1024;
                                            }
                                        } else if ( toPlayerY - 8 > 0 ) {
                                            enemyStates[ ( i ) + 5 ] = 512;
                                        } else {
                                            enemyStates[ ( i ) + 5 ] = -512;
                                        }
                                        enemyStates[ ( i ) + 6 ]++;
                                        if ( toPlayerX > 0 ) {
                                            Board.setAnimation( actor, tileSprites[ 1 ] );
                                        } else {
                                            Board.setAnimation( actor, tileSprites[ 0 ] );
                                        }
                                    }
                                }
                                break;

                            case 2:
                                if ( enemyStates[ ( i ) + 7 ]++ > 20 ) {
                                    enemyStates[ ( i ) + 5 ] = -enemyStates[ ( i ) + 5 ];
                                    enemyStates[ ( i ) + 4 ] = -enemyStates[ ( i ) + 4 ];
                                    enemyStates[ ( i ) + 6 ]++;
                                }

                                break;

                            case 1:
                                int homeDistX;
                                int homeDistY;

                                enemyStates[ ( i ) + 2 ] += enemyStates[ ( i ) + 4 ];
                                enemyStates[ ( i ) + 3 ] += enemyStates[ ( i ) + 5 ];
                                if ( ( homeDistX = homeX - rawX >> 7 ) < 0 ) {
                                    homeDistX = -homeDistX;
                                }
                                if ( ( homeDistY = homeY - rawY >> 7 ) < 0 ) {
                                    homeDistY = -homeDistY;
                                }
                                if ( homeDistY <= 30 && homeDistX <= 30 ) {
                                    break;
                                }
                                enemyStates[ ( i ) + 7 ] = 0;
                                enemyStates[ ( i ) + 6 ]++;
                                break;

                            case 3:
                                enemyStates[ ( i ) + 2 ] += enemyStates[ ( i ) + 4 ];
                                enemyStates[ ( i ) + 3 ] += enemyStates[ ( i ) + 5 ];
                                if ( ( offsetX = homeX - rawX >> 7 ) < 0 ) {
                                    offsetX = -offsetX;
                                }
                                if ( ( offsetY = homeY - rawY >> 7 ) < 0 ) {
                                    offsetY = -offsetY;
                                }

                                if ( offsetY <= 0 && offsetX <= 0 ) {
                                    enemyStates[ ( i ) + 3 ] = homeY;
                                    enemyStates[ ( i ) + 2 ] = enemyStates[ ( i ) + 11 ];
                                    enemyStates[ ( i ) + 7 ] = 0;
                                    enemyStates[ ( i ) + 6 ] = 0;
                                }
                                break;
                        }
                        break;
                    case 12:
                        Board.animate( actor );
                        switch ( enemyStates[ ( i ) + 6 ] ) {
                            case 0:
                                if ( ( offsetX = playerX - rawX >> 7 ) < 0 ) {
                                    if ( rawX >= enemyStates[ ( i ) + 11 ] - 8192 ) {
                                        enemyStates[ ( i ) + 4 ] = -208;
                                        Board.setAnimation( actor, tileSprites[ 4 ] );

                                    } else {
                                        enemyStates[ ( i ) + 4 ] = 208;
                                        Board.setAnimation( actor, tileSprites[ 5 ] );
                                    }
                                } else if ( rawX > enemyStates[ ( i ) + 11 ] + 8192 ) {
                                    enemyStates[ ( i ) + 4 ] = -208;
                                    Board.setAnimation( actor, tileSprites[ 4 ] );
                                } else {
                                    enemyStates[ ( i ) + 4 ] = 208;
                                    Board.setAnimation( actor, tileSprites[ 5 ] );
                                }

                                if ( ( offsetY = playerY - rawY >> 7 ) < 0 ) {
                                    enemyStates[ ( i ) + 5 ] = -17 << GameScreen3.randomInt( 4 );
                                } else {
                                    enemyStates[ ( i ) + 5 ] = 17 << GameScreen3.randomInt( 4 );
                                }
                                enemyStates[ ( i ) + 6 ]++;
                                break;

                            case 2:
                                enemyStates[ ( i ) + 8 ]--;
                                if ( enemyStates[ ( i ) + 8 ] < 0 ) {
                                    enemyStates[ ( i ) + 8 ] = 10;
                                    enemyStates[ ( i ) + 7 ]++;
                                    if ( enemyStates[ ( i ) + 7 ] > 2 ) {
                                        enemyStates[ ( i ) + 6 ] = 0;
                                        enemyStates[ ( i ) + 7 ] = 20;
                                    }
                                }
                                break;
                            case 1:
                                enemyStates[ ( i ) + 2 ] += enemyStates[ ( i ) + 4 ];
                                enemyStates[ ( i ) + 3 ] += enemyStates[ ( i ) + 5 ];
                                if ( ( offsetX = playerX - rawX >> 7 ) < 0 ) {
                                    offsetX = -offsetX;
                                }
                                if ( offsetX > 40 ) {
                                    enemyStates[ ( i ) + 7 ]--;
                                    if ( enemyStates[ ( i ) + 7 ] < 0 ) {
                                        enemyStates[ ( i ) + 7 ] = 0;
                                        enemyStates[ ( i ) + 8 ] = 10;
                                        enemyStates[ ( i ) + 6 ] = 2;
                                    }
                                    if ( offsetX > 60 ) {
                                        enemyStates[ ( i ) + 6 ] = 0;
                                    }
                                }
                                break;
                        }
                        break;
                    case 13:
                        switch ( enemyStates[ ( i ) + 6 ] ) {
                            case 0:
                                final int spriteW = sprite.width << 7;
                                final int spriteH = sprite.height << 7;

                                enemyStates[ ( i ) + 2 ] += enemyStates[ ( i ) + 4 ];
                                final int movedX = enemyStates[ ( i ) + 2 ];
                                final int column;
                                if ( enemyStates[ ( i ) + 4 ] < 0 ) {
                                    column = movedX >> 11;
                                } else {
                                    column = movedX + spriteW - 1 >> 11;
                                }

                                if ( tileKindOf( tileIndexAt( column, rawY + spriteH + 1024 >> 11 ) ) != 1 ) {
                                    if ( enemyStates[ ( i ) + 4 ] < 0 ) {
                                        enemyStates[ ( i ) + 2 ] = column + 1 << 11;
                                    } else {
                                        enemyStates[ ( i ) + 2 ] = ( column << 4 ) - sprite.width << 7;
                                    }
                                    enemyStates[ ( i ) + 4 ] = -enemyStates[ ( i ) + 4 ];
                                }

                                if ( playerX > movedX - entitySpan( i ) && playerX < movedX ) {
                                    enemyStates[ ( i ) + 6 ] = 1;
                                }
                                break;
                            case 1:
                                if ( enemyStates[ ( i ) + 7 ] < 8 ) {
                                    enemyStates[ ( i ) + 7 ]++;
                                } else {
                                    enemyStates[ ( i ) + 6 ] = 2;
                                }
                                break;

                            case 2:
                                if ( enemyStates[ ( i ) + 7 ] > 2 ) {
                                    enemyStates[ ( i ) + 7 ]--;
                                } else {
                                    if ( playerX > rawX - entitySpan( i ) && playerX < rawX ) {
                                        enemyStates[ ( i ) + 6 ] = 1;
                                    } else {
                                        enemyStates[ ( i ) + 6 ] = 0;
                                    }
                                }
                                break;
                        }

                        if ( frameCounter == 10 ) {
                            break;
                        }
                        final int range = entityLength( i );

                        if ( probeDirection( pixX - range, pixY, range, sprite.height ) != -1 ) {
                            if ( playerDead ) {
                                hitEntity( i, true );
                            } else {
                                if ( !levelFinished ) {
                                    startRace( 0 );
                                }
                            }
                        }
                        break;
                    case 14:
                        switch ( enemyStates[ ( i ) + 6 ] ) {
                            case 0:
                                enemyStates[ ( i ) + 7 ] = 0;
                                enemyStates[ ( i ) + 8 ] = 8;
                                if ( playerX > rawX - 6144 && playerX < rawX && playerY > rawY - 2048 && playerY < rawY + 4096 ) {
                                    enemyStates[ ( i ) + 6 ] = 1;
                                    enemyStates[ ( i ) + 7 ] = 0;
                                    enemyStates[ ( i ) + 8 ] = 0;
                                }

                                break;
                            case 1:
                                enemyStates[ ( i ) + 7 ] -= 4;
                                enemyStates[ ( i ) + 8 ] += 4 * cosd( 4 * enemyStates[ ( i ) + 7 ] ) >> 10;

                                if ( probeDirection( pixX + enemyStates[ ( i ) + 7 ],
                                        pixY + enemyStates[ ( i ) + 8 ], 2 * tileSprites[ 4 ][ 0 ].width, tileSprites[ 4 ][ 0 ].height ) != -1 ) {
                                    if ( !levelFinished && !playerDead ) {
                                        startRace( 0 );
                                    }
                                }
                                offsetX = pixX + enemyStates[ ( i ) + 7 ] - cameraX;
                                offsetY = pixY + enemyStates[ ( i ) + 8 ] - cameraY;
                                if ( offsetX < 0 || offsetX > 132 || offsetY < 0 || offsetY > 176 ) {
                                    enemyStates[ ( i ) + 6 ] = 2;
                                }
                                break;
                        }
                        break;

                    case 15:
                        switch ( enemyStates[ ( i ) + 6 ] ) {
                            case 0:
                                enemyStates[ ( i ) + 7 ] = tileSprites[ 3 ][ 0 ].width;
                                enemyStates[ ( i ) + 8 ] = 8;
                                if ( playerX < rawX + 6144 && playerX > rawX && playerY > rawY - 2048 && playerY < rawY + 4096 ) {
                                    enemyStates[ ( i ) + 6 ] = 1;
                                    enemyStates[ ( i ) + 7 ] = tileSprites[ 3 ][ 0 ].width;
                                    enemyStates[ ( i ) + 8 ] = 0;
                                }
                                break;
                            case 1:
                                enemyStates[ ( i ) + 7 ] += 4;
                                enemyStates[ ( i ) + 8 ] += 4 * cosd( 4 * enemyStates[ ( i ) + 7 ] ) >> 10;
                                if ( probeDirection( pixX + enemyStates[ ( i ) + 7 ],
                                        pixY + enemyStates[ ( i ) + 8 ], 2 * tileSprites[6][0].width, tileSprites[6][0].height ) != -1 ) {
                                    if ( !levelFinished && !playerDead ) {
                                        startRace( 0 );
                                    }
                                }
                                offsetX = pixX + enemyStates[ ( i ) + 7 ] - cameraX;
                                offsetY = pixY + enemyStates[ ( i ) + 8 ] - cameraY;
                                if ( offsetX < 0 || offsetX > 132 || offsetY < 0 || offsetY > 176 ) {
                                    enemyStates[ ( i ) + 6 ] = 2;
                                }
                                break;
                        }
                        break;
                }
            } else {
                hitEntity( i, false );
            }
        }
    }


    private static int entityLength(int entity) {
        short segment = tileSprites[1][0].width;
        return tileSprites[2][0].width + (enemyStates[entity + 7] - 2) * segment;
    }

    private static int entitySpan(int entity) {
        return entityLength(entity) + 32 << 7;
    }

    private static void hitEntity(int entity, boolean destroyed) {
        if (destroyed) {
            levelData3[enemyStates[entity + 10] + 4] = 2;
            enemyStates[entity] = 4;
            enemyStates[entity + 6] = 0;
            enemyStates[entity + 4] = 0;
            enemyStates[entity + 5] = -1280;
            int actor = enemyStates[entity + 9];
            int frame = Board.currentFrames[actor];
            Sprite sprite;
            int width = (sprite = Board.sprites[actor][frame]).width << 7;
            int height = sprite.height << 7;
            enemyStates[entity + 2] += (width >> 1) - (width >> 2);
            enemyStates[entity + 3] += (height >> 1) - (height >> 2);
            Board.setAnimation(actor, effectSprites[1]);
            // rising score for consecutive hits
            playerDirection += scoreSteps[invincibleTimer++];
            redrawHud = true;
            if (invincibleTimer == scoreSteps.length) {
                invincibleTimer--;
            }
            return;
        }
        enemyStates[entity] = -1;
        int actor = enemyStates[entity + 9];
        Board.active[actor] = false;
        Board.count--;
    }

    private static void setCoins(int amount) {
        // one extra life every 100 rings
        if (amount > playerHeight) {
            playerWidth += amount / 100 - playerHeight / 100;
            redrawScore = true;
        }
        playerHeight = amount;
        redrawRings = true;
        redrawBackground = true;
    }

    private static void collectItem(int item) {
        switch (item) {
            case 0:
                setCoins(playerHeight + 10);
                return;
            case 1:
                playerDead = true;
                deathTimer = 350;
                return;
            case 2:
                bossActive = true;
                return;
            case 3:
                playerWidth++;
                redrawScore = true;
                redrawBackground = true;
                break;
            default:
                break;
        }
    }

    // approximation of the Euclidean distance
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
            if (cameraShiftX <= 0 && cameraShiftX > -31) {
                cameraShiftX -= 3;
                return;
            }
        } else if (cameraShiftX >= 0 && cameraShiftX < 46) {
            cameraShiftX += 3;
        }
    }

    private static void releaseLookAhead() {
        if (cameraShiftY != 0) {
            int baseY = (playerY >> 7) - 63 - 16;
            if (currentLevel == 2) {
                baseY = (playerY >> 7) - 94 - 16;
            }
            cameraShake = cameraY - baseY;
            cameraShiftY = 0;
        }
    }

    private static void updateView() {
        if (cameraShiftX > 0 && !GameScreen3.isHeld(2)) {
            if ((cameraShiftX -= 3) < 0) {
                cameraShiftX = 0;
            }
        } else if (cameraShiftX < 0 && !GameScreen3.isHeld(16) && (cameraShiftX += 3) > 0) {
            cameraShiftX = 0;
        }
        if (cameraShake > 0) {
            if ((cameraShake -= 10) < 0) {
                cameraShake = 0;
            }
        } else if (cameraShake < 0 && (cameraShake += 10) > 0) {
            cameraShake = 0;
        }
        int jumpLag = 0;
        if (cameraShiftY != 0) {
            int pixelY = playerY >> 7;
            if ((jumpLag = cameraShiftY - pixelY) > 31) {
                jumpLag = 31;
            } else if (jumpLag < 0) {
                jumpLag = 0;
                cameraShiftY = 0;
            }
        }
        cameraX = (playerX >> 7) - 66;
        if (currentLevel == 2) {
            cameraY = (playerY >> 7) - 94 - 16 + cameraShiftX + jumpLag + cameraShake;
        } else {
            cameraY = (playerY >> 7) - 63 - 16 + cameraShiftX + jumpLag + cameraShake;
        }
        if (cameraX < 0) {
            cameraX = 0;
        } else if (cameraX >= maxScrollX) {
            cameraX = maxScrollX - 1;
        }
        if (cameraY < 0) {
            cameraY = 0;
        } else if (cameraY >= maxScrollY) {
            cameraY = maxScrollY - 1;
        }
        viewLeft = cameraX + 132 - 1;
        viewTop = cameraY + 126 - 1;
    }

    public static void update() {
        switch (gameState) {
            case 0:
                playerWidth = 3;
                playerDirection = 0;
                chainCount = 0;
                checkpointOffset = 0;
                break;
            case 1:
                break;
            case 2:
                if (AppConfig.cheatsEnabled) {
                    if (GameScreen3.consumeKey(50)) {
                        popupQueue.addElement(new Integer(2));
                    } else if (GameScreen3.consumeKey(52)) {
                        popupQueue.addElement(new Integer(4));
                    }
                    for (int idx = 0; idx < popupQueue.size(); idx++) {
                        if (((Integer) popupQueue.elementAt(idx)).intValue() != popupSizes[idx]) {
                            popupQueue.removeAllElements();
                        }
                    }
                    // full sequence: ends the act
                    if (popupQueue.size() == 6) {
                        pauseTime = System.currentTimeMillis();
                        gameState = 5;
                        popupQueue.removeAllElements();
                    }
                }
                if (GameScreen3.consumeKey(128)) {
                    GameScreen3.instance.leaveGame(true, false);
                    return;
                }
                anchorX = playerX;
                anchorY = playerY;
                steer();
                if (gameState == 5) {
                    bossTimer = playerHeight * 100;
                    long elapsed = elapsedTime;
                    for (int idx = 0; idx < timeBonusSteps.length; idx += 2) {
                        if (elapsed < timeBonusSteps[idx] * 1000) {
                            bossHealth = timeBonusSteps[idx + 1] * 1000;
                            break;
                        }
                    }
                } else {
                    if (levelFinished && --finishTimer == 0) {
                        levelFinished = false;
                    }
                    if (playerDead && --deathTimer == 0) {
                        playerDead = false;
                    }
                    if (elapsedTime > 1200000L && !timeFrozen && frameCounter != 12) {
                        timeFrozen = true;
                        startRace(4);
                        redrawLives = true;
                        redrawBackground = true;
                    } else {
                        if (lastUpdateTime == -1L) {
                            lastUpdateTime = System.currentTimeMillis();
                        }
                        long delta;
                        if ((delta = System.currentTimeMillis() - lastUpdateTime) < 1000L) {
                            elapsedTime += delta;
                        } else {
                            lastUpdateTime = -1L;
                        }
                        lastUpdateTime = System.currentTimeMillis();
                    }
                    long tick;
                    if ((tick = System.currentTimeMillis() / 900L) != chainTime && !timeFrozen) {
                        redrawLives = true;
                        redrawBackground = true;
                        chainTime = tick;
                    }
                    if (redrawHud) {
                        // extra life every 50000 points
                        if (chainCount % 50000 > playerDirection % 50000) {
                            playerWidth++;
                            redrawScore = true;
                            redrawBackground = true;
                        }
                        chainCount = playerDirection;
                    }
                }
                if (frameCounter != 11) {
                    int firstCol = cameraX >> 7;
                    int firstRow = cameraY >> 7;
                    int lastCol = viewLeft >> 7;
                    int lastRow = viewTop >> 7;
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
                            if ((cell = col + row * mapWidth) < cellObjectCounts.length) {
                                byte count = cellObjectCounts[cell];
                                int obj = cellObjectStart[cell];
                                int cellX = col << 7;
                                int cellY = row << 7;
                                int n = 0;
                                while (n < count) {
                                    if (obj != standingObject) {
                                        tickObject(obj, cellX, cellY);
                                    }
                                    n++;
                                    obj += 9;
                                }
                            }
                        }
                    }
                    for (int idx = 0; idx < blockPos.length; idx++) {
                        int index = blockPos[idx];
                        byte kind = levelData3[index + 1];
                        int base = levelData3[index + 5] * 7;
                        if (objectStates[base + 2] == 0) {
                            updateBlock(index, kind, 0, 0);
                        }
                        objectStates[base + 2] = 0; // clears the moved flag
                    }
                    if (standingObject != -1) {
                        if (levelData3[standingObject + 4] == 2) {
                            standingObject = -1;
                        } else {
                            tickObject(standingObject, levelData3[standingObject + 7] << 7, levelData3[standingObject + 8] << 7);
                        }
                    }
                    Board.animate(slotFrames);
                    Board.animate(slotPair);
                    updateEntities();
                    int tile;
                    if ((frameCounter < 7 || frameCounter == 13) && currentLevel == 1 && !levelFinished && grabbedObject == -1
                            && ((tile = tileIndexAt(playerX >> 11, playerY >> 11)) == 80 || tile == 81)) {
                        startRace(0);
                    }
                    if (collectedRings > 0) {
                        if (--livesCount == 0) {
                            collectedRings = 0;
                        } else {
                            int ringSize = specialBaseIndex << 7;
                            int last = scoreValue;
                            for (int idx = 0; idx <= last; idx += 4) {
                                int particleX = eventBuffer[idx];
                                int particleY;
                                if ((particleY = eventBuffer[idx + 1]) != 0) {
                                    int velocityX = eventBuffer[idx + 2];
                                    int velocityY = eventBuffer[idx + 3] + 112; // gravity
                                    int newX = particleX + velocityX;
                                    int newY = particleY + velocityY;
                                    int oldCol;
                                    int newCol;
                                    if (velocityX > 0) {
                                        oldCol = particleX + ringSize >> 11;
                                        newCol = newX + ringSize >> 11;
                                    } else {
                                        oldCol = particleX >> 11;
                                        newCol = newX >> 11;
                                    }
                                    int oldRow = particleY + ringSize >> 11;
                                    int newRow = newY + ringSize >> 11;
                                    boolean settled = false;
                                    int tileKind;
                                    if ((tileKind = tileKindOf(tileIndexAt(newCol, newRow))) >= 0 && tileKind < 19) {
                                        if (newRow > oldRow) { // vertical collision while falling
                                            velocityY = -((velocityY >> 1) + (velocityY >> 2)); // reverses the vertical speed, with friction
                                            newY = (newRow << 11) - ringSize; // puts it back above the obstacle
                                            settled = velocityY < 0 && velocityY > -128;
                                        } else if (newCol > oldCol && newRow == oldRow) { // horizontal collision to the right
                                            velocityX = -velocityX;
                                            newX = particleX;
                                        } else if (newCol < oldCol) { // horizontal collision to the left
                                            velocityX = -velocityX;
                                            newX = particleX;
                                        }
                                    }
                                    int minX = playerX - 1152 - ringSize;
                                    int maxX = playerX + 768;
                                    int minY = playerY - 1920 - ringSize;
                                    int maxY = playerY - 128;
                                    boolean tooSoon = livesCount > 45;
                                    if (settled) {
                                        eventBuffer[idx + 1] = 0; // removes the particle
                                        collectedRings--;
                                    } else if (!tooSoon && newX > minX && newX < maxX && newY > minY && newY < maxY) { // particle collected by the player
                                        setCoins(playerHeight + 1);
                                        eventBuffer[idx + 1] = 0; // removes the particle
                                        collectedRings--;
                                    } else {
                                        eventBuffer[idx] = newX;
                                        eventBuffer[idx + 1] = newY;
                                        eventBuffer[idx + 2] = velocityX;
                                        eventBuffer[idx + 3] = velocityY;
                                    }
                                }
                            }
                        }
                    }
                    updateView();
                }
                return;
            case 3:
                resetLevel(true);
                gameState = 2;
                return;
            case 4:
                if (System.currentTimeMillis() - pauseTime <= 3000L && !GameScreen3.consumeKey(16) && !GameScreen3.consumeKey(32)) {
                    return;
                }
                if (timeFrozen && playerWidth > 0) {
                    timeFrozen = false;
                    gameState = 3;
                    return;
                }
                gameState = 0;
                GameScreen3.instance.leaveGame(false, false);
                return;
            case 5:
                {
                    if (System.currentTimeMillis() - pauseTime <= 3000L && !GameScreen3.consumeKey(16)
                            && !GameScreen3.consumeKey(32)) {
                        return;
                    }
                    GameScreen2.command(1);
                    checkpointOffset = 0;
                    if (currentLevel == 2 && currentAct == GameListener.LEVEL_COUNTS[currentLevel] - 1 || AppConfig.demoMode > 0) {
                        GameScreen3.instance.leaveGame(false, true);
                        return;
                    }
                    playerDirection += bossTimer + bossHealth;
                    try {
                        lastChainTime = System.currentTimeMillis();
                        if (currentAct == GameListener.LEVEL_COUNTS[currentLevel] - 1) {
                            int nextWorld = currentLevel + 1;
                            unloadLevel(1);
                            loadLevel(nextWorld, 0);
                        } else {
                            int nextLevel = currentAct + 1;
                            unloadLevel(2);
                            loadLevel(currentLevel, nextLevel);
                        }
                        gameState = 1;
                        update();
                        return;
                    } catch (Exception ex) {
                        return;
                    }
                }
            case 6:
                if (System.currentTimeMillis() - lastChainTime > 2000L) {
                    GameScreen3.clearKeys();
                    gameState = 2;
                    loading = false;
                    return;
                }
                return;
            default:
                return;
        }
        resetLevel(false);
        lastChainTime = System.currentTimeMillis();
        gameState = 6;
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

    // speeds up, brakes and reverses the platform within its path, carrying the player along
    private static boolean movePlatform(int cellX, int cellY, int range, int obj, int accel, int topSpeed, int brakeDistance) {
        int base = levelData3[obj + 5] * 7;
        int kind = objectStates[base];
        int motion = objectKinds[kind];
        boolean result = false;
        int limit = range << 7;
        int pos;
        int speed;
        if (motion != 2 && motion != 6 && motion != 7 && motion != 8 && motion != 26) {
            pos = objectStates[base + 3];
            speed = objectStates[base + 5];
        } else {
            pos = objectStates[base + 4];
            speed = objectStates[base + 6];
        }
        if (grabbedObject == obj) {
            if (motion == 3) {
                playerX = playerX & ~0x7f | pos & 0x7f;
            } else {
                playerY = playerY & ~0x7f | pos & 0x7f;
            }
        }
        int newPos;
        if (limit > 0) {
            if (objectStates[base + 1] == 0) {
                if (pos > limit - brakeDistance) {
                    if ((speed -= accel) <= 0) {
                        speed = 0;
                        objectStates[base + 1] = 1;
                    }
                } else if (speed < topSpeed && (speed += accel) > topSpeed) {
                    speed = topSpeed;
                }
            } else if (pos <= brakeDistance) {
                if ((speed += accel) > 0) {
                    speed = 0;
                    if (motion == 6 && grabbedObject != obj) {
                        if (motion == 6 && levelData3[obj + 1] > 0) {
                            levelData3[obj + 4] = 0;
                        }
                    } else {
                        objectStates[base + 1] = 0;
                    }
                }
            } else if (kind == 26) {
                if (speed > topSpeed * -4 && (speed -= accel * 4) < topSpeed * -4) {
                    speed = topSpeed * -4;
                }
            } else if (speed > -topSpeed && (speed -= accel) < -topSpeed) {
                speed = -topSpeed;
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
            if (objectStates[base + 1] == 0) {
                if (pos < limit + brakeDistance) {
                    if ((speed += accel) >= 0) {
                        speed = 0;
                        objectStates[base + 1] = 1;
                    }
                } else if (speed > -topSpeed && (speed -= accel) < -topSpeed) {
                    speed = -topSpeed;
                }
            } else if (pos >= -brakeDistance) {
                if ((speed -= accel) < 0) {
                    speed = 0;
                    if (motion == 6 && grabbedObject != obj) {
                        if (motion == 6 && levelData3[obj + 1] < 0) {
                            levelData3[obj + 4] = 0;
                        }
                    } else {
                        objectStates[base + 1] = 0;
                    }
                }
            } else if (kind == 26) {
                if (speed < topSpeed * 4 && (speed += accel * 4) > topSpeed * 4) {
                    speed = topSpeed * 4;
                }
            } else if (speed < topSpeed && (speed += accel) > topSpeed) {
                speed = topSpeed;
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
            objectStates[base + 3] = newPos;
            objectStates[base + 5] = speed;
            if (grabbedObject == obj) {
                int nextX = playerX + speed;
                int direction = speed > 0 ? 1 : -1;
                int hit;
                if ((hit = checkMove(nextX, playerY, direction, 0, true)) == 0 || hit == 1) {
                    // hit something: the player falls off the platform
                    grabbedObject = -1;
                    if (frameCounter == 6) {
                        setState(8);
                    } else {
                        setState(7);
                    }
                    playerSpeedY = 0;
                    playerSpeedX = 0;
                    applyPhysics();
                    objectStates[base + 2] = 1;
                    return false;
                }
                playerX = nextX;
            }
        } else {
            objectStates[base + 4] = newPos;
            objectStates[base + 6] = speed;
            if (grabbedObject == obj) {
                playerY = (cellY << 7) + newPos + getCurrentFramSize(kind, playerX - (cellX << 7));
            }
            if (objectStates[base] == 6 || objectStates[base] == 26) {
                result = true;
            }
        }
        objectStates[base + 2] = 1;
        return result;
    }

    private static int nextRandom(int limit) {
        int value;
        int result;
        // discards values that would make the distribution uneven
        do {
            result = (value = random.nextInt()) % limit;
        } while (value - result + (limit - 1) < 0);
        return result;
    }

}
