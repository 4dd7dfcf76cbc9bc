/*
 * Runs the play screen of a side-scrolling platform game. loadLevel reads tiles, maps and per-act
 * object tables into static arrays. update advances the session state machine once per frame, and
 * paint draws tiles, objects, enemies, player and HUD from the same fields. During play, update
 * moves the player, ticks objects near the view through tickObject, steps platforms, enemies and
 * scattered rings, then recentres the camera. Positions use 1/128-pixel units: >>7 gives pixels,
 * >>11 16-pixel tiles and >>14 128-pixel map cells. Objects live in flat arrays addressed by byte
 * offset.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Every member is static. GameListener supplies the TILE_HEIGHTS and ACT_COUNTS tables read here.
 */
public final class GameScreen implements GameListener {

/**
 * Session state for update(). 0 resets lives and score; 0 and 1 both go on to resetLevel(false)
 * and then 6, which shows the act panel for two seconds before 2, the play state. 3 respawns, 4 is
 * the lost-life or game-over screen and 5 the act results screen.
 */
private static int gameState = 0;

/**
 * Level tile sprites, indexed by the values stored in tilePairs and by fixed indices such as 53,
 * 70 and 73 for the kind 78 column.
 */
static Sprite[] levelSprites;

/** Level data read as big-endian shorts; the resource starts with the number of pairs. */
static short tilePairs[];
/**
 * Chunk layouts read as shorts. Each chunk takes 32 entries, four 32-pixel columns by eight
 * 16-pixel rows, and each entry is a pair number into tilePairs; a negative entry is empty.
 */
static short chunkBlocks[];

/**
 * Chunk number for every 128-pixel map cell, stored row by row with mapWidth cells per row, loaded
 * from the act map resource.
 */
private static short[] mapChunks;
/**
 * Map size in 128-pixel cells, taken from the first two shorts of the act map.
 */
private static int mapWidth;
private static int mapHeight;
/**
 * Map size in 16-pixel tiles, eight per cell. tileIndexAt uses these for its bounds, and the
 * finishing run ends the act one tile past mapWidthTiles.
 */
private static int mapWidthTiles;
private static int mapHeightTiles;
/**
 * Fill colour per level for the playfield background; paint reads only the first entry of each
 * pair.
 */
private static final int levelColors[][] = {
    {2621483, 2621483},
    {3632, 3632},
    {2181631, 2181631}
};
/**
 * Top-left of the visible playfield in world pixels, recomputed by updateView and clamped to
 * 0..maxScroll-1.
 */
private static int cameraX;
private static int cameraY;
/**
 * Vertical look offset in pixels. shiftCamera moves it 3 per frame while a look key is held, and
 * updateView eases it back to 0; it ranges from about -33 to 48.
 */
private static int lookOffsetY;
/**
 * Player feet Y in pixels when the last jump started, or 0 when no jump lag is active. updateView
 * uses the height gained since then to hold the camera down by up to 31 pixels.
 */
private static int jumpStartY;
/**
 * Extra camera Y offset left over when a jump ends. updateView decays it by 10 pixels per frame,
 * so the view glides to its resting position.
 */
private static int cameraCatchUpY;
/**
 * Last visible world pixel column and row, cameraX + 131 and cameraY + 125. Object culling and
 * enemy spawning compare against them.
 */
private static int viewRight;
private static int viewBottom;
/**
 * One more than the largest camera position: map width in pixels (cells << 7) minus the 132-pixel
 * view width, and the same for height with the 126-pixel playfield.
 */
private static int maxScrollX;
private static int maxScrollY;
/**
 * Player animation rows. setPlayerState picks rows 0 to 9 when facing right and the row ten higher
 * when facing left. Rows 20 to 26 hold single-purpose sets, among them the overlays drawn for
 * shieldActive and invincible.
 */
private static Sprite playerAnimations[][];
private static int playerAnimSlot;
/**
 * Running animation accumulator in speed units, wrapped at 12 * maxSpeed. Dividing it by maxSpeed
 * gives the frame step for states 5 and 6.
 */
private static int runAnimPhase;
/**
 * Player state code read by updatePlayer: 0 standing, 5 moving on the ground, 6 slowing under
 * friction only, 7 and 8 airborne, 9 launched, 10 knocked back, 11 dying, 12 finishing the act, 13
 * charging, 15 hanging. setPlayerState changes it together with the animation.
 */
private static int playerState;
/**
 * Frames since the last setPlayerState; state 0 moves to 1 after 30.
 */
private static int stateTime;
/**
 * Player position in 1/128 pixels. playerY is the feet, and the collision box in hitSide spans 9
 * pixels left to 6 right and 15 pixels up from there.
 */
private static int playerX;
private static int playerY;
/**
 * Position at the start of the current frame. hitSide and landOnObject compare it with the new
 * position to tell which side was entered and whether the player came from above.
 */
private static int previousX;
private static int previousY;
/**
 * Signed ground speed in 1/128 pixels per frame, used while on terrain or riding an object.
 * playerSpeedX and playerSpeedY hold the air velocity, and landing or falling copies one into the
 * other.
 */
private static int playerSpeed;
private static int playerSpeedX;
private static int playerSpeedY;
/**
 * 1 for right, -1 for left; setFacing keeps the animation in step.
 */
private static int playerFacing;
/**
 * Set by boosts and charge launches to lift the speed cap from maxSpeed to boostMaxSpeed. On the
 * ground it clears once the speed falls back below maxSpeed.
 */
private static boolean boosted;
/**
 * Offset in levelObjects of the object the player stands on, or -1 on terrain and in the air.
 * While it is set, moveOnGround hands movement to moveOnObject.
 */
private static int groundObject;
/**
 * Offset of an object skipped in the per-cell update and drawing loops and handled once
 * afterwards, so it moves after and draws over everything else; -1 for none.
 */
private static int trackedObject;
/**
 * Extra pixels the player is drawn lower. The bridge sag sets it each frame, and updatePlayer
 * resets it to 0 first.
 */
private static int playerSag;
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
/**
 * Speed tuning in 1/128 pixels per frame. A walk starts at 12, the normal cap is 1536 (12 pixels),
 * and charge launches and boosts allow 1792 (14 pixels).
 */
private static int walkStartSpeed = 12;
private static int maxSpeed = 1536;
private static int spinDashSpeed = 1792;
private static int boostMaxSpeed = 1792;
/**
 * Counters shown in the HUD. setRings and the score check in update add a life for each 100 rings
 * and each 50000 points.
 */
private static int lives;
private static int rings;
private static int score;
/**
 * Set when score changes. update then checks for a crossed 50000 boundary, and paint redraws the
 * score.
 */
private static boolean redrawScore;
/**
 * Index into scoreSteps for the next enemy defeated before landing; reset on landing and on being
 * hurt.
 */
private static int enemyChain;
/**
 * Start of the act in milliseconds; addElapsed shifts it forward by a delta.
 */
private static long levelStartTime;
/**
 * Play time in milliseconds, built from per-frame wall-clock deltas under one second. The HUD
 * shows it, and passing 1200000 triggers timeOver.
 */
private static long elapsedTime;
/**
 * Time of the previous frame, or -1 to restart the delta measurement without counting the gap.
 */
private static long lastUpdateTime = -1L;
/**
 * Time at which state 4 or 5 was entered; those screens wait three seconds or for a key.
 */
private static long endScreenTime;
/**
 * Set when the time limit kills the player; state 4 then restarts the act if lives remain.
 */
private static boolean timeOver;
/**
 * elapsedTime when the goal was reached, shown frozen while the player runs off in state 12.
 */
private static long finishTime;
/**
 * While recovering the player blinks and hits are ignored. update counts recoveryTimer down from
 * 70 frames.
 */
private static boolean recovering;
private static int recoveryTimer;
/**
 * Invincibility from a monitor lasts 350 frames; contact then destroys enemies instead of hurting.
 */
private static boolean invincible;
private static int invincibilityTimer;
/**
 * The shield absorbs one hit, with knockback but no ring loss.
 */
private static boolean shieldActive;
/**
 * Bonuses shown on the act results screen and added to score when it closes.
 */
private static int timeBonus;
private static int ringBonus;
/**
 * Offset in levelObjects of the last touched checkpoint. 0 is taken as none, and respawns then use
 * the act start.
 */
private static int checkpointOffset;
/**
 * paint calls drawObjects twice. true draws the objects themselves; false draws only the boss
 * markers, over the player and enemies.
 */
private static boolean firstDrawPass;
/**
 * Surface angle in degrees per tile kind, 0 for flat. moveOnGround and jump pass it through sind
 * and cosd, which wrap values such as -1.
 */
private static final short tileAngles[] = {
    0, 0, 344, -1, 16, -1, 350, 350, 10, 10,
    0, 338, 22, 0, 338, 354, 0, 0, 0
};
/**
 * Tile kind per tile index, -1 for empty. Kinds 0 to 18 are solid and select a height profile in
 * TILE_HEIGHTS; kinds 19 and above are treated as not solid.
 */
static byte tileKinds[];
/**
 * Per-tile vertical shift in pixels, added to the height profile value to get the surface row
 * inside the tile.
 */
static byte tileSurfaceOffsets[];
/**
 * Shared object sprites by row: 0 spikes, 1 to 3 for kind 2, 4 and 5 for kind 8, 6 the ring
 * animation, 7 and 8 for kind 9, 12 onward for kind 15 and 16 onward for kind 4.
 */
private static Sprite objectSprites[][];
/**
 * Level-specific decor sprites for levels 0 and 2, used by object kinds 56, 57, 74 to 79 and 88.
 */
private static Sprite decorSprites[][];
/**
 * Boss sprite rows, level 2 only. bossPartOffsets gives the pixel offset of each row's frames from
 * bossX, bossY.
 */
private static Sprite bossSprites[][];
/**
 * For each map cell, the byte offset in levelObjects of its first object. Objects of one cell are
 * consecutive, 9 bytes apart, and cellObjectCounts holds how many there are.
 */
private static short cellObjectStart[];
private static byte cellObjectCounts[];
/** Level objects, 9 bytes each. */
static byte levelObjects[];
/**
 * Pixels a monitor is lifted while its countdown in byte 5 runs from 6 to 0, so it rises and falls
 * back.
 */
private static final int bounceOffsets[] = {
    0, 2, 4, 6, 4, 2, 0
};
/**
 * Height of the intact monitor sprite; a falling monitor lands with its bottom on the tile top.
 */
private static int monitorHeight = 0;
/**
 * Three values per object of kind 61, filled from GameScreen3.randomInt(6) when objects load.
 */
private static byte randomValues[];
/**
 * First sprite of object row 0, drawn three times side by side for kind 3.
 */
private static Sprite spikeSprite;

/** Tile map slots used by each level. */
static final int levelTileMapSlots[][] = {
    {1, 9, 10},
    {1, 7, 11, 12},
    {1},
};

/** Resource index of the tile map for each slot. */
private static final int tileMapResources[] = { 44, 47, 50, 59, 62, 63, 64, 51, 61, 45, 46, 52, 53 };
/** Number of tile map slots. */
private static final int tileMapSlotCount = tileMapResources.length;
/**
 * Object tile maps by slot, width * height pair numbers each. Only the slots of the current level
 * are loaded; the rest stay null.
 */
private static short objectTileMaps[][];
/**
 * Width in 32-pixel entries and height in 16-pixel rows for each loaded slot.
 */
private static byte tileMapWidths[];
private static byte tileMapHeights[];

/** Kind code for each object state index. */
private static final int objectKinds[] = { 0, 1, 2, 3, 3, 0, 2, 4, 0, 3, 2, 5, -1, -1, -1, 2, 6, 7, 8, -1, -1, -1, 1, -1, 9, 9, 2, 10, 2, 3, 11 };
/**
 * Tile map slot for each state type, or -1 for types drawn from sprites or plain boxes.
 */
private static final int objectTileMapSlots[] = { 0, 1, 1, 1, 2, -1, -1, -1, -1, 3, 3, 3, -1, -1, -1, 4, 5, 6, 8, 7, -1, -1, 3, -1, 9, 10, -1, -1, 11, 11, 12 };
/**
 * Width in pixels per state type, used for landing spans and off-screen tests; -1 marks a type
 * with no width.
 */
private static final int objectWidths[] = { 128, 32, 32, 32, 32, 32, 32, -1, 16, 32, 32, 32, 48, 48, 48, 32, 16, 96, 128, 192, 24, 24, 32, 64, 32, 32, 16, 32, 32, 32, 64 };
/**
 * Seven ints per stateful object, indexed by byte 5 * 7: [0] state type, [1] phase, [2] counter or
 * moved-this-frame flag, [3] and [4] X and Y offset in 1/128 pixels, [5] and [6] X and Y speed.
 */
private static int objectStates[];
/**
 * Offsets of objects whose state type has kind code 2 or 3. update steps each of them once per
 * frame, even out of view.
 */
private static int platformOffsets[];
/**
 * Shared effect animations: row 1 plays when an enemy is destroyed, row 2 when its remains bounce.
 */
private static Sprite effectSprites[][];
/**
 * Enemy sprite rows for levels 0 and 1; what each row holds depends on the enemy type.
 */
private static Sprite enemySprites[][];
/**
 * Twelve ints per enemy: [0] type or -1 when free, [1] and [11] home Y and X, [2] and [3]
 * position, [4] and [5] velocity, all in 1/128 pixels, [6] phase, [7] and [8] per-type counters,
 * [9] Board slot, [10] offset of the spawning object.
 */
private static int enemies[];
/**
 * Board slots shared by all rings and all monitors, so every instance shows the same frame.
 */
private static int ringAnimSlot;
private static int monitorAnimSlot;
/**
 * Pixel drop of a bridge segment for sag depth 0 to 3.
 */
private static final byte bridgeSagSteps[] = {
    0, 1, 3, 4
};
/**
 * Largest sag depth each of the eight bridge segments may take; the end segments move least.
 */
private static final byte bridgeSagLimits[] = {
    1, 2, 3, 3, 3, 3, 2, 1
};
/**
 * Current pixel drop of each bridge segment. The kind 5 update writes it, and the bridge drawing
 * reads it while the bridge is stood on.
 */
private static final byte bridgeSag[] = new byte[8];
/**
 * Four ints per scattered ring: X, Y (0 marks a collected or settled ring), X speed and Y speed.
 * 32 rings fill it.
 */
private static int scatteredRings[] = new int[128];
/**
 * Rings still alive, and the offset of the last used entry, (count - 1) * 4.
 */
private static int scatteredRingCount;
private static int scatteredRingsEnd;
/**
 * Frames left before all scattered rings vanish. It starts at 60, and rings can be caught only
 * once it is 45 or less.
 */
private static int scatterTimer;
/**
 * Ring sprite height, used as the ring size in pixels when scattered rings are tested against
 * tiles.
 */
private static int ringHeight;
/**
 * Eleven digit frames: '0' to '9', and at index 10 the character after '9', which is the ':'
 * written by formatTime.
 */
private static Sprite[] numbersSprite;
private static Sprite livesSprite;
private static Sprite ringsSprite;
/**
 * Redraw flags. setRings and life changes set them, and paint clears them all after drawing.
 */
private static boolean redrawBackground;
/**
 * True once the shared sprites are loaded; unloadLevel(0) clears it.
 */
private static boolean commonLoaded;
/**
 * Loaded level, act, and act whose objects are loaded; -1 makes loadLevel read that part again.
 */
private static int currentLevel = -1;
private static int currentAct = -1;
private static int objectsAct = -1;
/**
 * True while loadLevel runs or a respawn reloads objects; paint then shows the act panel instead
 * of the playfield.
 */
private static boolean loading;
public static int selectedIndex = -1;
/**
 * Fill colours of the three parts of a kind 84 bar for each of four phases. panelLightColors and
 * panelDarkColors give the matching top and bottom edge lines.
 */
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
private static boolean redrawLives;
private static boolean redrawTime;
/**
 * levelObjects offset of the kind 74 or 75 object registered under each param value, so kinds 74
 * to 76 can find their bridge.
 */
private static int drawbridgeOffsets[] = new int[10];
/**
 * Shared generator behind nextRandom.
 */
private static final Random random = new Random();
/**
 * Pixel offsets of four explosion sprites from the boss body, two X, Y pairs per burst.
 */
private static final int bossExplosionOffsets[] = new int[8];
/**
 * Per boss sprite row, the X, Y pixel offsets from the boss position for frame 0 and, where four
 * values are given, for frame 1.
 */
private static final int bossPartOffsets[][] = {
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
/**
 * Boss phase. 14 waits for the player, 1 is the defeat sequence, and the others form the attack
 * cycle in tickObject.
 */
private static int bossPhase = 14;
/**
 * Boss position and target in world pixels. Phases that move 1 pixel per frame end when the
 * position equals the target.
 */
private static int bossX = 0;
private static int bossTargetX = 0;
private static int bossY = 0;
private static int bossTargetY = 0;
private static int bossSpeedX = 0;
private static int bossSpeedY = 0;
/**
 * Frame counter for the boss; its low bit selects animation frames.
 */
private static int bossAnimTimer = 0;
private static int bossFacing;
/**
 * Swing counter stepping by 8. 64 - |phase % 128 - 64| turns it into an arm reach that rises to 64
 * and falls back to 0.
 */
private static int bossSwingPhase = 0;
/**
 * Frames left before a landed bomb ends phase 10; values 1 and 2 flash the bomb.
 */
private static int bombFuse = 0;
/**
 * Whether the swinging arm tilts up, chosen from the player's height when a swing starts.
 */
private static boolean bossReachUp;
/**
 * Offset of the bomb, or the arm reach, from bossX, bossY in pixels.
 */
private static int bossPartX;
private static int bossPartY;
/**
 * Bomb velocity and gravity in pixels per frame.
 */
private static int bombSpeedX;
private static int bombSpeedY;
private static int bombGravity;
/**
 * Bob angle in degrees stepping by 15, giving bossBobY of about -4 to 4 pixels in phases 4 and 5.
 */
private static int bossBobAngle = 0;
private static int bossBobY = 0;
/**
 * Frames the boss hovers before dropping.
 */
private static int bossWait = 0;
/**
 * Frames after a hit during which further hits do not count; odd values hide the boss.
 */
private static int bossHurtTimer = 0;
/**
 * Frames of the defeat sequence, starting at 120.
 */
private static int bossExplodeTimer = 0;
/**
 * Pairs of (seconds limit, bonus in thousands), checked in order. Finishing in 55 s gives 50000,
 * in 70 s 10000, and anything from 240 s on gives 1000.
 */
private static final short timeBonusSteps[] = { 60, 50, 85, 10, 90, 5, 120, 4, 180, 3, 240, 2, 32767, 1 };
/**
 * Points for consecutive enemy defeats; the fourth and later give 1000 each.
 */
private static final short scoreSteps[] = { 100, 200, 500, 1000 };
/**
 * Score at the last extra-life check.
 */
private static int lastScore;
/**
 * Last value of currentTimeMillis / 900; the clock is redrawn when it changes.
 */
private static long clockTick;
/**
 * Start of the act panel display; state 6 holds it for two seconds.
 */
private static long actPanelTime;
/**
 * Keys entered toward cheatCode during play; any mismatch empties it.
 */
private static Vector cheatKeys = new Vector(6);
private static int cheatCode[] = {
    2, 2, 4, 2, 4, 4
};
/**
 * Sine of whole degrees 0..359, scaled so 1024 is about 1. The static block fills it, and sind and
 * cosd read it.
 */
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
    // Integrates one quadrant. Each value is accumulator / 57, and remainder shrinks by that
    // value, so the step added to the accumulator falls off like a cosine; the first entries come
    // out 0, 17 and 35.
    for (int angle = 0; angle <= 90; angle++) {
        int value = accumulator / 57;
        sineTable[angle] = (short) value;
        remainder -= value;
        accumulator += remainder / 57;
    }
    // The second quadrant mirrors the first, sin(90 + a) = sin(90 - a), which also writes 0 at
    // 180.
    for (int angle = 1; angle <= 90; angle++) {
        sineTable[angle + 90] = sineTable[90 - angle];
    }
    // The last two quadrants are the negated first half, sin(180 + a) = -sin(a), filling 181 to
    // 359.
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
    // Set first so paint shows the act panel while the slow reads below run.
    loading = true;
    // actChanged is also true whenever the level changes. Objects reload when the act changes or
    // after clearBuffers has set objectsAct to -1.
    boolean levelChanged = currentLevel != levelIndex;
    boolean actChanged = !(currentLevel == levelIndex && currentAct == act);
    boolean objectsChanged = actChanged || objectsAct == -1;
    currentLevel = levelIndex;
    currentAct = act;
    objectsAct = act;
    GameScreen3.refreshScreen();
    // Shared HUD, player and object sprites load once and stay until unloadLevel(0).
    if (!commonLoaded) {
        livesSprite = new Sprite(2, "lives");
        ringsSprite = new Sprite(3, "rings");
        // Split into 11 frames for the digit font used by drawDigits.
        numbersSprite = (new Sprite(4, "numbers")).split(11);
        playerAnimations = GameScreen3.loadSpriteGrid(8, 9, 40, -1);
        for (int i = 0; i < playerAnimations.length; i++)
            for (int j = 0; j < playerAnimations[i].length; j++)
                playerAnimations[i][j].computeOffsets();
        // Object row 0 frame 0 doubles as the spike sprite.
        spikeSprite = (objectSprites = GameScreen3.loadSpriteGrid(10, 11, 12, -1))[0][0];
        monitorHeight = objectSprites[1][0].height;
        ringHeight = objectSprites[6][0].height;
        effectSprites = GameScreen3.loadSpriteGrid(13, 14, 15, -1);
        commonLoaded = true;
    }
    if (levelChanged)
        {
            // Level resources sit at consecutive ids per level, so levelIndex is added to each
            // base id: tile pairs at 65 onward, chunks at 68, tile kinds at 71 and surface offsets
            // at 74.
            levelSprites = GameScreen3.loadSprite(levelIndex + 16, levelIndex + 19, levelIndex + 41, GameConstants.levelFirstImageIds[levelIndex], GameConstants.levelPaletteIds[levelIndex]);
            for (int k = 0; k < levelSprites.length; k++)
                levelSprites[k].computeOffsets();
    
            // The yields between reads let other threads run while the level loads.
            Thread.yield();
            Thread.yield();
    
            {
                // The first short is the pair count, and each pair is two shorts, so a count of 3
                // reads 6 more values.
                DataInputStream pairStream = new DataInputStream(new ByteArrayInputStream(ResourceLoader.readResource(levelIndex + 65)));
                tilePairs = new short[pairStream.readShort()*2];
    
                for (int i = 0; i < tilePairs.length; i++)
                    tilePairs[i] = pairStream.readShort();
            }
    
            Thread.yield();
    
            chunkBlocks = ResourceLoader.readShorts(levelIndex + 68);
    
            Thread.yield();
    
            tileKinds = ResourceLoader.readResource(levelIndex + 71);
    
            Thread.yield();
    
            tileSurfaceOffsets = ResourceLoader.readResource(levelIndex + 74);
    
            Thread.yield();
    
            // Must follow the currentLevel assignment above, because loadTileMaps reads the slots
            // of currentLevel.
            loadTileMaps();
    
            Thread.yield();
    
            // Level 2 has no enemy sprites and loads its decor and boss sprites instead; level 1
            // loads no decor.
            if (levelIndex != 2)
                enemySprites = GameScreen3.loadSpriteGrid(levelIndex + 22, levelIndex + 25, levelIndex + 28, GameConstants.enemyFirstImageIds[levelIndex]);
    
            Thread.yield();
    
            if (levelIndex == 0)
                decorSprites = GameScreen3.loadSpriteGrid(31, 34, 37, -1);
    
            if (levelIndex == 2)
            {
                decorSprites = GameScreen3.loadSpriteGrid(33, 36, 39, -1);
                bossSprites = GameScreen3.loadSpriteGrid(96, 97, 95, -1);
            }
        }
    if (actChanged)
        {
            // Act map layout: width and height in cells, then width * height chunk numbers, copied
            // from after the two header shorts.
            short mapData[] = ResourceLoader.readShorts(GameConstants.actMapResources[levelIndex] + act);
            mapWidth = mapData[0];
            mapHeight = mapData[1];
            mapChunks = new short[mapWidth * mapHeight];
            System.arraycopy(mapData, 2, mapChunks, 0, mapChunks.length);
            mapWidthTiles = mapWidth << 3;
            mapHeightTiles = mapHeight << 3;
            // Each cell is 128 pixels, so 20 cells give 2560 - 132 = 2428.
            maxScrollX = (mapWidth << 7) - 132;
            maxScrollY = (mapHeight << 7) - 126;
        }
    // Object loading needs this act's mapWidth, so it runs after the map block.
    if (objectsChanged)
        loadObjects(levelIndex, act);
    loading = false;
    // Always returns true; a failed read throws instead.
    return true;
}

/**
 * Allocates all slot tables but reads only the slots listed for currentLevel. Each resource holds
 * a width byte, a height byte, then width * height unsigned pair numbers.
 */
private static void loadTileMaps()
    throws IOException
{
    objectTileMaps = new short[tileMapSlotCount][];
    tileMapWidths = new byte[tileMapSlotCount];
    tileMapHeights = new byte[tileMapSlotCount];
    final int[] slots = levelTileMapSlots[currentLevel];
    for (int slotIndex = 0; slotIndex < slots.length; ++slotIndex) {
        final int slot = slots[slotIndex];
        final int resource = tileMapResources[slot];
        if (resource != -1) {
            final DataInputStream mapStream = ResourceLoader.openStream(resource);
            final byte width = mapStream.readByte();
            final byte height = mapStream.readByte();
            tileMapWidths[slot] = width;
            tileMapHeights[slot] = height;
            objectTileMaps[slot] = new short[width * height];
            for (int i = 0; i < width * height; ++i) {
                objectTileMaps[slot][i] = (short)mapStream.readUnsignedByte();
            }
        }
    }
}

/**
 * Builds the object tables for one act: per-cell start offsets and counts, and 9-byte object
 * records carrying their cell coordinates. Kinds that need it get a slot in objectStates, enemies
 * or randomValues. It also fills the drawbridge lookup and the list of platforms stepped every
 * frame.
 */
private static void loadObjects(int levelIndex, int act) throws IOException {
    // Restarts the Board slot table before the player, monitor and ring slots are taken.
    Board.count = 0;
    Board.frameCounts = null;
    Board.frameSequences = null;
    Board.sprites = null;
    Board.frameIndices = null;
    Board.currentFrames = null;
    Board.frameDelays = null;
    Board.timers = null;
    Board.active = null;
    playerAnimSlot = Board.newSlot();
    monitorAnimSlot = Board.newSlot();
    Board.reserve(monitorAnimSlot, 2);
    ringAnimSlot = Board.newSlot();
    Board.reserve(ringAnimSlot, objectSprites[6].length);
    // Stream layout: a short cell count, one count byte per cell, a short object count, then 4
    // bytes per object in cell order.
    DataInputStream objectStream = ResourceLoader.openStream(GameConstants.actObjectResources[levelIndex] + act);
    short cellCount = objectStream.readShort();
    cellObjectStart = new short[cellCount];
    cellObjectCounts = new byte[cellCount];
    int objectOffset = 0;
    for (int i = 0; i < cellCount; i++) {
        int objectsInCell = objectStream.read();
        cellObjectStart[i] = ((short) (objectOffset));
        cellObjectCounts[i] = ((byte) (objectsInCell));
        // Byte offsets step by 9 per object, so a cell holding 2 objects moves the next start by
        // 18.
        objectOffset += objectsInCell * 9;
    }

    short objectCount = objectStream.readShort();
    levelObjects = new byte[objectCount * 9];
    objectOffset = 0;
    int cell = 0;
    int cellIndex = 0;
    // remaining counts the objects left in the current cell; the while loop below skips cells that
    // have none.
    int remaining = cellObjectCounts[0];
    byte enemyCount = 0;
    byte stateCount = 0;
    byte randomCount = 0;
    for (int objectIndex = 0; objectIndex < objectCount; objectIndex++) {
        while (remaining == 0) {
            remaining = cellObjectCounts[++cellIndex];
            cell++;
        }
        // Reads kind, param and the pixel offset within the cell into bytes 0 to 3. Bytes 7 and 8
        // get the cell column and row, which is why mapWidth must already be set.
        objectStream.read(levelObjects, objectOffset, 4);
        int column = cell % mapWidth;
        int row = cell / mapWidth;
        levelObjects[objectOffset + 7] = (byte) column;
        levelObjects[objectOffset + 8] = (byte) row;
        byte slot = 0;
        // Byte 5 becomes a per-kind value. Stateful kinds share one counter into objectStates,
        // kind 10 counts enemies and kind 61 random triples. Kind 79 stores its starting extension
        // (param -2 gives 2 << 5 = 64), kind 80 starts at 6 hits and kind 88 at -32.
        switch (levelObjects[objectOffset]) {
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
                if (levelObjects[objectOffset + 1] < 0) {
                    slot = (byte) (-levelObjects[objectOffset + 1] << 4 << 1);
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

        // Byte 4, the mode, starts at 0 for every object.
        levelObjects[objectOffset + 4] = 0;
        levelObjects[objectOffset + 5] = slot;
        objectOffset += 9;
        remaining--;
    }

    // -1 in an entry's first int marks it free for spawnEnemy.
    enemies = new int[enemyCount * 12];
    for (int enemyBase = 0; enemyBase < enemies.length; enemyBase += 12) {
        enemies[enemyBase] = -1;
    }

    objectStates = new int[stateCount * 7];
    final Vector blockOffsets = new Vector();
    for (int offset = 0; offset < levelObjects.length; offset += 9) {
        // Used only when a state type is assigned below.
        final int stateBase = levelObjects[offset + 5] * 7;
        int stateType = -1;

        // Maps object kind to state type, the index into objectKinds, objectTileMapSlots and
        // objectWidths.
        switch (levelObjects[offset]) {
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
                // Drawbridge pieces are registered by their param, so levers and bridge updates
                // can find them.
                drawbridgeOffsets[levelObjects[offset + 1]] = offset;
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
            // State types whose kind code is 2 or 3 are collected so update can move them every
            // frame.
            if (objectKinds[stateType] == 2 || objectKinds[stateType] == 3)
                blockOffsets.addElement(new Integer(offset));

        }

    }

    platformOffsets = new int[blockOffsets.size()];
    for (int i = 0; i < blockOffsets.size(); i++) {
        platformOffsets[i] = (Integer) blockOffsets.elementAt(i);
    }

    // Three random values per kind 61 object, in the order the objects were read.
    randomValues = new byte[randomCount * 3];
    for (int i = 0; i < randomValues.length; i++) {
        randomValues[i] = ((byte) (GameScreen3.randomInt(6)));
    }

}

/**
 * Frees resources by depth: 0 drops everything, 1 the level and act data, 2 only the act map. A
 * smaller depth also runs the larger ones, and the -1 markers make the next loadLevel read those
 * parts again.
 */
public static void unloadLevel(int depth) {
    if (depth == 0) {
        livesSprite = null;
        ringsSprite = null;
        numbersSprite = null;
        playerAnimations = null;
        objectSprites = null;
        spikeSprite = null;
        effectSprites = null;
        commonLoaded = false;
    }
    if (depth <= 1) {
        levelSprites = null;
        tilePairs = null;
        chunkBlocks = null;
        tileKinds = null;
        tileSurfaceOffsets = null;
        enemySprites = null;
        decorSprites = null;
        bossSprites = null;
        objectTileMaps = null;
        tileMapWidths = null;
        tileMapHeights = null;
        currentLevel = -1;
    }
    if (depth <= 2) {
        mapChunks = null;
        currentAct = -1;
    }
}

/**
 * Drops the object tables and returns update to state 0. objectsAct -1 makes loadLevel reload
 * objects even for the same act.
 */
public static void clearBuffers() {
    cellObjectStart = null;
    cellObjectCounts = null;
    levelObjects = null;
    enemies = null;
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
    // Cleared first, so setPlayerState below is not blocked by a leftover finishing state 12.
    playerState = 0;
    // A respawn reloads the objects, restoring collected items and enemies, and keeps the
    // checkpoint. Failures while loading are ignored.
    if (reload) {
      loading = true;
      try {
        loadObjects(currentLevel, currentAct);
      } catch (Exception ignored) {}
      loading = false;
      levelStartTime = System.currentTimeMillis();
      elapsedTime = 0L;
      lastUpdateTime = -1L;
    }
    else {
      // A fresh start also clears the checkpoint, the time-over flag and the rings.
      levelStartTime = System.currentTimeMillis();
      elapsedTime = 0L;
      lastUpdateTime = -1L;
      timeOver = false;
      checkpointOffset = 0;
      setRings(0);
      updateView();
    }

    // Every hit, boost and object link is cleared, so the player starts standing and facing right.
    shieldActive = false;
    recovering = false;
    invincible = false;
    scatteredRingCount = 0;
    enemyChain = 0;
    setPlayerState(0);
    boosted = false;
    groundObject = -1;
    trackedObject = -1;
    playerSag = 0;
    previousX = playerX;
    previousY = playerY;
    playerSpeedX = 0;
    playerSpeedY = 0;
    playerSpeed = 0;
    setFacing(1);

    // With no checkpoint the player starts at the act's tile position, converted by << 11: tile 4
    // is 4 * 16 pixels * 128 = 8192.
    if (checkpointOffset == 0) {
      playerX = startPositions[currentLevel][(currentAct * 2)];
      playerY = startPositions[currentLevel][(currentAct * 2 + 1)];

      playerX <<= 11;
      playerY <<= 11;

      setRings(0);
      updateView();
    }
    else
    {
      // The checkpoint's pixel position is its cell times 128 plus its unsigned offset, then << 7.
      // Column 3 with offset 40 gives (384 + 40) * 128.
      int checkpointColumn = levelObjects[checkpointOffset + 7];
      int checkpointRow = levelObjects[checkpointOffset + 8];

      playerX = ((checkpointColumn << 7) + (levelObjects[(checkpointOffset + 2)] & 0xFF)) << 7;
      playerY = ((checkpointRow << 7) + (levelObjects[(checkpointOffset + 3)] & 0xFF)) << 7;
      // The feet go below the post's anchor by the post sprite height plus 2 pixels.
      playerY += (objectSprites[4][0].height + 2 << 7);
      previousX = playerX;
      previousY = (playerY - 2048);

      setRings(0);
    }

    // The boss returns to its waiting phase, and all camera offsets restart at 0.
    bossPhase = 14;
    cameraCatchUpY = 0;
    jumpStartY = 0;
    lookOffsetY = 0;

    // updateView runs again once the position is final, so the camera starts on the player.
    updateView();
    redrawAll();

    // Starts the level's music track through GameScreen2.
    GameScreen2.command(3, MidiPlayer.levelTracks[currentLevel]);
  }

public static void selectLevelMusic() {
    MidiPlayer.currentTrack = MidiPlayer.levelTracks[currentLevel];
}

public static void redrawAll() {
    redrawBackground = true;
    redrawLives = true;
    redrawRings = true;
    redrawTime = true;
    redrawScore = true;
}

/**
 * Only during play: levelStartTime moves forward by delta and the whole screen is redrawn.
 */
public static void addElapsed(long delta) {
    if (gameState == 2) {
        levelStartTime += delta;
        redrawAll();
    }
}

	/**
	 * Draws one frame. While loading or in state 6 it draws only the act panel. Otherwise it draws
	 * the tile layer, objects, enemies, the player, scattered rings, boss markers, the end-of-act
	 * or death text, and the HUD strips above and below the 126-pixel playfield.
	 */
	public static void paint(Graphics g) {
		if (GameScreen.loading || GameScreen.gameState == 6) {
			GameScreen3.drawActPanel(g, GameScreen.currentLevel, GameScreen.currentAct + 1, false);
			return;
		}

		// The playfield starts 25 pixels down, below the top HUD strip, and is clipped to 132 x
		// 126.
		g.translate(0, 25);
		g.setClip(0, 0, 132, 126);
		g.setColor(GameScreen.levelColors[GameScreen.currentLevel][0]);
		g.fillRect(0, 0, 132, 126);

		// tile layer: each 128x128 map cell holds 4x8 slots, each slot a pair of 16x16 sprites
		int firstCol = GameScreen.cameraX >> 7;
		// Cell, 32-pixel column and 16-pixel row of the camera. cameraX 300 gives cell 2 and
		// column 9, which is column 1 within the cell, and drawing starts 12 pixels left of the
		// screen.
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
				// Index into chunkBlocks: chunk number * 32, plus 4 entries per row, plus the
				// starting column.
				int slot = (GameScreen.mapChunks[rowBase + col] << 5) + slotRowOffset + startSlotCol;
				int drawY = cellY;
				for (int subRow = slotRow; subRow < 8; subRow++) {
					int drawX = cellX;
					for (int subCol = startSlotCol; subCol < 4; subCol++) {
						short pair = GameScreen.chunkBlocks[slot++];
						// Past the right edge, slot advances to the end of this row so the next
						// row starts in the right place.
						if (drawX >= 132) {
							slot += 4 - subCol - 1;
							break;
						}

						int offsetX = 0;
						int offsetY = 0;
						int pairIndex;
						// Pair numbers outside tilePairs and sprites of -1 are skipped, and draw
						// errors are swallowed so one bad tile does not stop the frame.
						if (pair >= 0 && (pairIndex = pair << 1) < GameScreen.tilePairs.length && pairIndex + 1 < GameScreen.tilePairs.length) {
							short leftSprite = GameScreen.tilePairs[pairIndex];
							short rightSprite = GameScreen.tilePairs[pairIndex + 1];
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

					// Stops at the bottom edge; slot is not corrected because the next cell
					// recomputes it.
					drawY += 16;
					if (drawY >= 126) {
						break;
					}

					// Skips the columns left of the view at the start of the next row; with
					// startSlotCol 1, the entry for column 0 is passed over.
					slot += startSlotCol;
				}

				// Only the first cell of a row starts part way in, so later cells start 128 pixels
				// after its left edge and use all four columns.
				cellX += 128 - slotColPx;
				slotColPx = 0;
				startSlotCol = 0;
			}

			cellX = originX;
			// Likewise only the first row of cells starts at slotRow; later rows start at row 0.
			cellY += 128 - slotRowPx;
			slotRowOffset = 0;
			slotRow = 0;
			slotRowPx = 0;
		}

		int playerScreenX = (GameScreen.playerX >> 7) - GameScreen.cameraX;
		int playerScreenY = (GameScreen.playerY >> 7) - GameScreen.cameraY;
		// The first object pass draws the objects. The second pass, after the player, draws only
		// boss markers.
		GameScreen.firstDrawPass = true;
		drawObjects(g);

		// objects, 12 ints per entry
		for (int obj = 0; obj < GameScreen.enemies.length; obj += 12) {
			int type;
			// Skips free entries.
			if ((type = GameScreen.enemies[obj]) != -1) {
				int posX = GameScreen.enemies[obj + 2];
				int posY = GameScreen.enemies[obj + 3];
				int pixelX = posX >> 7;
				int pixelY = posY >> 7;
				int x = pixelX - GameScreen.cameraX;
				int y = pixelY - GameScreen.cameraY;
				// The frame comes from the enemy's Board slot.
				int anim = GameScreen.enemies[obj + 9];
				int frame = Board.currentFrames[anim];
				Sprite sprite = Board.sprites[anim][frame];
				switch (type) {
					case 4:
						sprite.draw(g, x, y);
						break;
					// Draws eight links from the home point toward the enemy in sixth-steps,
					// clamping each so none lies beyond the enemy itself.
					case 11: {
						Sprite link = GameScreen.enemySprites[2][0];
						int homeX = (GameScreen.enemies[obj + 11] >> 7) - GameScreen.cameraX;
						int homeY = (GameScreen.enemies[obj + 1] >> 7) - GameScreen.cameraY;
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
					// In phase 2, on even counter values, a filled circle whose size grows 4
					// pixels per step of [7] is drawn over the sprite.
					case 12:
						sprite.draw(g, x, y);
						if (GameScreen.enemies[obj + 6] == 2 && GameScreen.enemies[obj + 8] % 2 == 0) {
							g.setColor(16776960);
							g.fillArc(x, y, 10 + (GameScreen.enemies[obj + 7] << 2), 10 + (GameScreen.enemies[obj + 7] << 2), 0, 360);
						}
						break;
					// Head, [7] body segments placed leftward, and the tail bodyLength pixels to
					// the left.
					case 13: {
						GameScreen.enemySprites[0][0].draw(g, x, y);
						short segmentWidth = GameScreen.enemySprites[1][0].width;
						for (int segment = 0; segment < GameScreen.enemies[obj + 7]; segment++) {
							GameScreen.enemySprites[1][0].draw(g, x - (segment - 1) * segmentWidth, y);
						}

						GameScreen.enemySprites[2][0].draw(g, x - bodyLength(obj), y);
						break;
					}
					// Types 14 and 15 draw a base sprite, plus two copies of an effect frame at
					// [7], [8] from the enemy while not in phase 2. The frame cycles with |[8]| %
					// 4.
					case 14:
						GameScreen.enemySprites[3][0].draw(g, x, y);
						if (GameScreen.enemies[obj + 6] != 2) {
							int dx = GameScreen.enemies[obj + 7];
							int dy = GameScreen.enemies[obj + 8];
							int mirrorX = dx - GameScreen.enemySprites[4][0].width;
							int mirrorY = dy;
							int effectFrame = Math.abs(dy) % 4;
							GameScreen.enemySprites[4][effectFrame].draw(g, x + dx, y + dy);
							GameScreen.enemySprites[4][effectFrame].draw(g, x + mirrorX, y + mirrorY);
						}
						break;
					case 15:
						GameScreen.enemySprites[5][0].draw(g, x, y);
						if (GameScreen.enemies[obj + 6] != 2) {
							int dx = GameScreen.enemies[obj + 7];
							int dy = GameScreen.enemies[obj + 8];
							int mirrorX = dx - GameScreen.enemySprites[6][0].width;
							int mirrorY = dy;
							int effectFrame = Math.abs(dy) % 4;
							GameScreen.enemySprites[6][effectFrame].draw(g, x + dx, y + dy);
							GameScreen.enemySprites[6][effectFrame].draw(g, x + mirrorX, y + mirrorY);
						}
						break;
					default:
						break;
				}
			}
		}

		int playerFrame = Board.currentFrames[GameScreen.playerAnimSlot];
		// The player shows only during play. While recovering it is drawn only on even values of
		// recoveryTimer, so it blinks.
		if (GameScreen.gameState == 2) {
			if (!GameScreen.recovering || (GameScreen.recoveryTimer & 1) == 0) {
				Board.sprites[GameScreen.playerAnimSlot][playerFrame].draw(g, playerScreenX - 13, playerScreenY + GameScreen.playerSag - 24);
			}

			// The shield overlay is hidden while invincible, which draws its own overlay.
			if (GameScreen.shieldActive && !GameScreen.invincible) {
				GameScreen.playerAnimations[22][GameScreen3.frameCount & 1].draw(g, playerScreenX - 13, playerScreenY + GameScreen.playerSag - 24);
			}

			if (GameScreen.invincible) {
				GameScreen.playerAnimations[21][GameScreen3.frameCount & 1].draw(g, playerScreenX - 13, playerScreenY + GameScreen.playerSag - 24);
			}
		}

		if (GameScreen.scatteredRingCount > 0) {
			// Walks the used part of scatteredRings; a Y of 0 marks a ring already gone.
			for (int ring = 0; ring <= GameScreen.scatteredRingsEnd; ring += 4) {
				int ringY;
				if ((ringY = GameScreen.scatteredRings[ring + 1]) != 0) {
					int screenX = (GameScreen.scatteredRings[ring] >> 7) - GameScreen.cameraX;
					int screenY = (ringY >> 7) - GameScreen.cameraY;
					int ringFrame = Board.currentFrames[GameScreen.ringAnimSlot];
					GameScreen.objectSprites[6][ringFrame].draw(g, screenX, screenY);
				}
			}
		}

		// Second pass: drawObject now draws only boss markers.
		GameScreen.firstDrawPass = false;
		drawObjects(g);
		// State 4 shows string 29 when the time limit ran out with lives left, else string 30.
		// State 5 shows the results table.
		if (GameScreen.gameState == 4 || GameScreen.gameState == 5) {
			g.setClip(0, 0, 132, 176);
			if (GameScreen.gameState == 4) {
				int textY = 0;
				if (GameScreen.timeOver && GameScreen.lives > 0) {
					GameScreen3.drawOutlinedText(g, GameScreen3.strings[29], 66, 63, Graphics.TOP | Graphics.HCENTER);
				} else {
					GameScreen3.drawOutlinedText(g, GameScreen3.strings[30], 66, 63, Graphics.TOP | Graphics.HCENTER);
				}
			} else {
				// Five text lines centred in the playfield at (126 - 5 * lineHeight) / 2, which is
				// 33 for 12-pixel lines.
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
				drawDigits(g, "" + GameScreen.score, 132, valueY, Graphics.TOP | Graphics.RIGHT);
				valueY += height;
				drawDigits(g, "" + GameScreen.timeBonus, 132, valueY, Graphics.TOP | Graphics.RIGHT);
				drawDigits(g, "" + GameScreen.ringBonus, 132, valueY + height, Graphics.TOP | Graphics.RIGHT);
			}
		}

		// Back to screen coordinates for the HUD strips above and below the playfield.
		g.translate(0, -25);
		g.setClip(0, 0, 132, 176);
		drawHudStripes(g, 66, 176);
		// With soft key position 2, lives sit bottom right and score with the back icon bottom
		// left; otherwise they swap. The icon is hidden on the results screen.
		if (AppConfig.softKeyPos == 2) {
			int iconX = 130 - GameScreen.livesSprite.width - 5;
			short iconWidth = GameScreen.livesSprite.width;
			GameScreen.livesSprite.draw(g, iconX, 174 - GameScreen.livesSprite.height);
			drawDigits(g, "" + Math.max(GameScreen.lives, 0), iconX + iconWidth + 2, 167, Graphics.LEFT);
		} else {
			drawDigits(g, "" + GameScreen.score, 130 - GameScreen3.backIcon.width - 2, 167, Graphics.RIGHT);
			g.setClip(0, 0, 132, 176);
			if (GameScreen.gameState != 5) {
				GameScreen3.backIcon.drawAtBottom(g, 130, 174, Graphics.BOTTOM | Graphics.RIGHT);
			}
		}

		GameScreen.redrawScore = false;
		g.setClip(0, 0, 132, 176);
		drawHudStripes(g, 0, 25);
		GameScreen.ringsSprite.draw(g, 2, 2);
		drawDigits(g, String.valueOf(GameScreen.rings), 2 + GameScreen.ringsSprite.width + 5, 2, Graphics.TOP | Graphics.LEFT);
		GameScreen.redrawRings = false;
		g.setClip(0, 0, 132, 176);
		drawHudStripes(g, 0, 176);
		if (AppConfig.softKeyPos == 2) {
			drawDigits(g, "" + GameScreen.score, 2 + GameScreen3.backIcon.width + 2, 167, Graphics.LEFT);
			g.setClip(0, 0, 132, 176);
			if (GameScreen.gameState != 5) {
				GameScreen3.backIcon.drawAtBottom(g, 2, 174, Graphics.BOTTOM | Graphics.LEFT);
			}
		} else {
			int iconX = 0;
			short iconWidth = GameScreen.livesSprite.width;
			GameScreen.livesSprite.draw(g, 2, 174 - GameScreen.livesSprite.height);
			drawDigits(g, "" + Math.max(GameScreen.lives, 0), iconWidth + 2 + 2, 167, Graphics.LEFT);
		}

		GameScreen.redrawLives = false;
		g.setClip(0, 0, 132, 176);
		drawHudStripes(g, 66, 25);
		String time;
		// The clock stops at 1199000 ms, shown as 19:59, and freezes at finishTime while the
		// player runs off.
		if (GameScreen.elapsedTime >= 1199000L) {
			time = formatTime(1199000);
		} else if (GameScreen.playerState == 12) {
			time = formatTime((int) GameScreen.finishTime);
		} else {
			time = formatTime((int) GameScreen.elapsedTime);
		}

		drawDigits(g, time, 130, 2, Graphics.RIGHT);
		GameScreen.redrawTime = false;
		GameScreen.redrawBackground = false;
	}

	/**
	 * Draws the objects of every cell near the view. Objects belong to the cell of their anchor
	 * but can reach into neighbouring cells, so the range grows by up to two cells left, one up,
	 * one right and three down.
	 */
	private static void drawObjects(Graphics g) {
		int firstCol = GameScreen.cameraX >> 7;
		int firstRow = GameScreen.cameraY >> 7;
		int lastCol = GameScreen.viewRight >> 7;
		int lastRow = GameScreen.viewBottom >> 7;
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

		// Downward the range grows by min(rows left, 4) - 1. With lastRow 5 of 10 rows that is 3
		// more rows, ending at 8; near the bottom it stops at the last row.
		int rowsLeft = GameScreen.mapHeight - lastRow;
		int extraRows = Math.min(rowsLeft, 4);
		if (extraRows > 1) {
			lastRow += extraRows - 1;
		}

		int startX = x;
		for (int row = firstRow; row <= lastRow; row++) {
			int cell = row * GameScreen.mapWidth + firstCol;
			for (int col = firstCol; col <= lastCol; col++) {
				// Guards against cells beyond the object table.
				if (cell < GameScreen.cellObjectStart.length) {
					byte count = GameScreen.cellObjectCounts[cell];
					int block = GameScreen.cellObjectStart[cell];
					int n = 0;
					while (n < count) {
						if (block != GameScreen.trackedObject) {
							drawObject(g, block, x, y);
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

		// the block at trackedObject is skipped above and drawn last, on top of the others
		if (GameScreen.trackedObject != -1) {
			// Drawn at its own cell's screen position.
			drawObject(g, GameScreen.trackedObject, (GameScreen.levelObjects[GameScreen.trackedObject + 7] << 7) - GameScreen.cameraX, (GameScreen.levelObjects[GameScreen.trackedObject + 8] << 7) - GameScreen.cameraY);
		}
	}


	/**
	 * Draws one object from its 9-byte record at the screen position of its cell. Byte 0 chooses
	 * the look, byte 1 is the param, byte 4 the mode, and byte 5 a per-kind value or state slot.
	 */
	private static void drawObject(Graphics g, int offset, int x, int y)
	{
		byte kind;
		// A negative kind marks an object removed, such as a fully collected ring group.
		if((kind = levelObjects[offset]) < 0)
			return ;
		byte param = levelObjects[offset + 1];
		byte mode = levelObjects[offset + 4];
		byte extra = levelObjects[offset + 5];
		// Offsets are unsigned bytes, 0 to 255 pixels.
		int drawX = x + (levelObjects[offset + 2] & 0xff);
		int drawY = y + (levelObjects[offset + 3] & 0xff);
		// Second pass: only boss markers, above the player in phases 7 and 12 and below the boss
		// target in phases 8 and 13.
		if(!firstDrawPass)
		{
			if(bossPhase == 7 || bossPhase == 12)
			{
				int markerX = (playerX >> 7) - cameraX - bossSprites[11][0].width / 2;
				int markerY = (playerY >> 7) - cameraY - 15 - bossSprites[11][0].height / 2;
				bossSprites[11][bossAnimTimer & 1].draw(g, markerX, markerY);
			} else
			if(bossPhase == 8 || bossPhase == 13)
			{
				int markerX = bossTargetX - cameraX + (bossSprites[0][0].width >> 1);
				int markerY = bossTargetY - cameraY + bossSprites[0][0].height;
				bossSprites[11][0].draw(g, markerX, markerY);
			}
			return;
		}
		switch(kind)
		{
		default:
			break;

		case 5:
			drawObjectTiles(g, offset, drawX, drawY);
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
			// Tile-based objects stop drawing once their mode reaches 2.
			if(mode != 2)
			{
				drawObjectTiles(g, offset, drawX, drawY);
				return;
			}
			break;

		case 8:
			objectSprites[4][0].draw(g, drawX, drawY);
			// Mode 1, set when the checkpoint is touched, adds the second sprite.
			if(mode == 1)
				objectSprites[5][0].draw(g, drawX, drawY);
			break;

		case 9:
			if(mode == 1)
				objectSprites[8][0].draw(g, drawX, drawY);
			else
				objectSprites[7][0].draw(g, drawX, drawY);
			break;

		case 15:
			objectSprites[param + 12][0].draw(g, drawX, drawY);
			break;

		case 1:
			// Each set bit of param is one ring, stacked 12 pixels apart; 0 means all three. Param
			// 5 shows rings at 0 and 24.
			if(param == 0)
				param = 7;
			for(int ringFrame = Board.currentFrames[ringAnimSlot]; param > 0; param >>= 1)
			{
				if((param & 1) > 0)
					objectSprites[6][ringFrame].draw(g, drawX, drawY);
				drawY += 12;
			}

			break;

		case 0:
			// Same as kind 1, but along a row.
			if(param == 0)
				param = 7;
			for(int ringFrame = Board.currentFrames[ringAnimSlot]; param > 0; param >>= 1)
			{
				if((param & 1) > 0)
					objectSprites[6][ringFrame].draw(g, drawX, drawY);
				drawX += 12;
			}

			break;

		case 50:
			// triangle of symbols: each row is one ringFrame wider than the one above
			if(param == 0)
				param = 63;
			// Param 0 means 63, six rings in rows of 1, 2 and 3. Each row starts 6 pixels further
			// left, so the rows stay centred.
			int rowStartX = drawX + 12;
			int rowLength = 1;
			for(int ringFrame = Board.currentFrames[ringAnimSlot]; param > 0;)
			{
				int cellX = rowStartX - (6 * (rowLength - 1));
				for(int column = 0; column < rowLength; column++)
				{
					if((param & 1) != 0)
						objectSprites[6][ringFrame].draw(g, cellX, drawY);
					param >>= 1;
					cellX += 12;
				}

				drawY += 12;
				rowLength++;
			}

			break;

		case 2:
			// Modes 0 and 1 draw the intact monitor and the other modes its broken frame. The item
			// icon shows while the shared monitor animation is not on frame 0.
			if(mode == 0 || mode == 1)
			{
				// A positive countdown in byte 5 lifts the monitor by bounceOffsets.
				if(mode == 0 && levelObjects[offset + 5] > 0)
					drawY -= bounceOffsets[levelObjects[offset + 5]];
				objectSprites[1][0].draw(g, drawX, drawY);
				if(Board.currentFrames[monitorAnimSlot] == 0)
					objectSprites[3][0].draw(g, drawX, drawY);
				else
					objectSprites[1][param + 1].draw(g, drawX, drawY);
			} else
			{
				objectSprites[2][0].draw(g, drawX, drawY);
			}
			// Mode 3 draws the item raised by byte 5 pixels, up to 28, and mode 4 holds it at 28.
			if(mode == 3)
				objectSprites[1][param + 1].draw(g, drawX, drawY - extra);
			else
			if(mode == 4)
				objectSprites[1][param + 1].draw(g, drawX, drawY - 28);
			break;

		case 3:
			int spikeX = drawX;
			// The three spikes are clipped to 24 x 16, and the playfield clip is restored
			// afterwards.
			GameScreen3.clipTo(g, spikeX, drawY, 24, 16);
			for(int spike = 0; spike < 3; spike++)
			{
				spikeSprite.draw(g, spikeX, drawY);
				spikeX += 8;
			}

			g.setClip(0, 0, 132, 126);
			break;

		case 4:
			// Sprite chosen by the low two bits of param.
			objectSprites[16 + (param & 3)][0].draw(g, drawX, drawY);
			break;

		case 84:
			// The bar has three parts of widths (phase + 1) * 4, 16 and (3 - phase) * 4, always 32
			// pixels in all; phase 0 gives 4, 16 and 12. Phase is state [2] / 5 and its Y comes
			// from state [4].
			int barState = levelObjects[offset + 5] * 7;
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
			// A one-pixel lighter top edge, then a darker bottom edge at Y + 12, over each part.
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
			// A cap, three middle sprites and a base, 16 pixels apart, shifted by the state's Y
			// offset.
			int columnState = levelObjects[offset + 5] * 7;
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
			// Draws the end sprite at the extension in byte 5, then alternating pairs upward until
			// above -32. Extension 64 draws pairs at 48/32, 16/0 and -16/-32.
			int segmentY = levelObjects[offset + 5];
			decorSprites[3][0].draw(g, drawX, drawY + segmentY);
			for(segmentY -= 16; segmentY > -32; segmentY -= 16)
			{
				decorSprites[2][0].draw(g, drawX, drawY + segmentY);
				segmentY -= 16;
				decorSprites[1][0].draw(g, drawX, drawY + segmentY);
			}

			break;

		case 80:
			// In phase 3 the boss is clipped to world Y 256, so it shows only above that line.
			if(bossPhase == 3)
				g.setClip(0, 0, 132, 256 - cameraY);
			int bodyX = bossX - cameraX;
			int bodyY = bossY - cameraY;
			if(bossPhase == 4 || bossPhase == 5)
				bodyY += bossBobY;
			// Odd hurt-timer values hide the boss, making it flash, unless the player is dying.
			if((bossHurtTimer & 1) == 1 && playerState != 11)
				return;
			// The arm layer is skipped in phases 1, 8 and 13. Phases 6, 11, 3 and 15 also draw a
			// back layer and use the second arm set.
			if(bossPhase != 1 && bossPhase != 8 && bossPhase != 13)
			{
				int frontLayer;
				if(bossPhase != 6 && bossPhase != 11 && bossPhase != 3 && bossPhase != 15)
				{
					frontLayer = bossFacing == 0 ? 2 : 12;
				} else
				{
					int backLayer = bossFacing == 0 ? 6 : 14;
					int backFrame = bossAnimTimer & 1;
					bossSprites[backLayer][backFrame].draw(g, bodyX + bossPartOffsets[backLayer][backFrame * 2], bodyY + bossPartOffsets[backLayer][backFrame * 2 + 1]);
					frontLayer = bossFacing == 0 ? 3 : 13;
				}
				int frontFrame = bossAnimTimer & 1;
				bossSprites[frontLayer][frontFrame].draw(g, bodyX + bossPartOffsets[frontLayer][frontFrame << 1], bodyY + bossPartOffsets[frontLayer][(frontFrame << 1) + 1]);
			}
			// In phase 10 the bomb is drawn at bossPartX, bossPartY; fuse values 1 and 2 alternate
			// two flash frames.
			if(bossPhase == 10)
			{
				if(bombFuse > 0 && bombFuse < 3)
				{
					int flashFrame = bombFuse & 1;
					bossSprites[5][1 - flashFrame].draw(g, bodyX + bossPartX, bodyY + bossPartY);
				} else
				{
					bossSprites[4][0].draw(g, bodyX + bossPartX, bodyY + bossPartY);
				}
			}
			// Limb sway of |t % 20 - 10| - 5, from 5 at t = 0 down to -5 at t = 10, only in phases
			// 4 and 5.
			int sway = 0;
			if(bossPhase == 4 || bossPhase == 5)
				sway = Math.abs(bossAnimTimer % 20 - 10) - 5;
			// Swing reach moves one limb, the trailing one in phase 9 and the leading one in 16.
			// It is mirrored when bossFacing is 0 and tilted by a quarter of the reach, up or down
			// by bossReachUp.
			int firstShift = 0;
			if(bossPhase == 9)
				firstShift = bossPartX;
			int secondShift = 0;
			if(bossPhase == 16)
				secondShift = bossPartX;
			if(bossFacing == 0)
			{
				firstShift = -firstShift;
				secondShift = -secondShift;
			}
			int leadLimb = bossFacing == 0 ? 9 : 10;
			int leadX = bossX + bossPartOffsets[leadLimb][0] + sway + secondShift;
			int leadY = bossY + bossPartOffsets[leadLimb][1] + bossBobY;
			if(bossPhase == 16)
				leadY += bossReachUp ? -Math.abs(secondShift / 4) : Math.abs(secondShift / 4);
			bossSprites[leadLimb][0].draw(g, leadX - cameraX, leadY - cameraY);
			int bodyPart = bossFacing == 0 ? 0 : 1;
			bossSprites[bodyPart][0].draw(g, bodyX, bodyY);
			int trailLimb = bossFacing == 0 ? 9 : 10;
			int trailX = bossX + bossPartOffsets[trailLimb][0] - sway + firstShift;
			int trailY = bossY + bossPartOffsets[trailLimb][1] + bossBobY;
			if(bossPhase == 9)
				trailY += bossReachUp ? -Math.abs(firstShift / 4) : Math.abs(firstShift / 4);
			bossSprites[trailLimb][0].draw(g, trailX - cameraX, trailY - cameraY);
			// Defeat: the head sprite plus one pair of explosions, and a second pair while more
			// than 30 frames remain.
			if(bossPhase == 1)
			{
				int headPart = bossFacing == 0 ? 7 : 8;
				bossSprites[headPart][0].draw(g, bodyX + bossPartOffsets[headPart][0], bodyY + bossPartOffsets[headPart][1]);
				if(bossExplodeTimer > 0)
				{
					bossSprites[5][0].draw(g, bodyX + bossExplosionOffsets[0], bodyY + bossExplosionOffsets[1]);
					bossSprites[5][1].draw(g, bodyX + bossExplosionOffsets[2], bodyY + bossExplosionOffsets[3]);
				}
				if(bossExplodeTimer > 30)
				{
					bossSprites[5][0].draw(g, bodyX + bossExplosionOffsets[4], bodyY + bossExplosionOffsets[5]);
					bossSprites[5][1].draw(g, bodyX + bossExplosionOffsets[6], bodyY + bossExplosionOffsets[7]);
				}
			}
			if(bossPhase == 3)
				g.setClip(0, 0, 132, 176);
			break;

		case 76:
			// Three sprites stacked by their heights.
			int stackY = 0;
			decorSprites[1][0].draw(g, drawX, drawY + stackY);
			stackY += decorSprites[1][0].height;
			decorSprites[2][0].draw(g, drawX, drawY + stackY);
			stackY += decorSprites[2][0].height;
			decorSprites[3][0].draw(g, drawX, drawY + stackY);
			break;

		case 88:
			// Clipped to a 32-pixel band at its anchor, so the sprite lowered by byte 5 shows only
			// inside it.
			g.setClip(0, drawY, 132, 32);
			decorSprites[0][0].draw(g, drawX, drawY + levelObjects[offset + 5]);
			g.setClip(0, 0, 132, 176);
			break;

		case 56:
		case 57:
			// A 2 x 2 block of 16-pixel sprites moved by the state offsets.
			int blockBase = levelObjects[offset + 5] * 7;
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
			int cosValue = cosd(levelObjects[offset + 5]);
			// The angle in degrees is byte 5, which the kind 74 and 75 updates step toward ±90.
			int sinValue = sind(levelObjects[offset + 5]);
			for(int segment = 0; segment < 8; segment++)
			{
				int side = 0;
				// Segments sit at radius 64 down to 8 along the rotated arm. At angle 0 they stack
				// vertically above the pivot at Y + 64; at 90 they lie to its left.
				int radius = 64 - (segment << 3);
				int rotX = side * cosValue - radius * sinValue >> 10;
				int rotY = side * sinValue + radius * cosValue >> 10;
				rotY = 64 - rotY;
				decorSprites[0][0].draw(g, drawX + rotX, drawY + rotY);
			}

			break;
		}
	}

	/**
	 * Draws a tile-map object from its state type's map, two 16-pixel level sprites per 32-pixel
	 * entry. Types 24 and 25 in mode 1 crumble with staggered drops, and a type 0 bridge being
	 * stood on follows bridgeSag. The rest draw at their state offset, skipping off-screen rows
	 * and entries.
	 */
	private static void drawObjectTiles(Graphics g, int offset, int x, int y)
	{
		int stateBase = levelObjects[offset + 5] * 7;
		int type = objectStates[stateBase];
		int cellIndex = objectTileMapSlots[type];
		short strip[] = objectTileMaps[cellIndex];
		int cols = tileMapWidths[cellIndex];
		int rows = tileMapHeights[cellIndex];
		// Type 24 crumbles right to left. Each row starts lift pixels down, and the drop shrinks
		// by 8, 16, 24 and so on, never above its row: lift 40 gives drops of 40, 32, 16 and 0.
		if(type == 24 && levelObjects[offset + 4] == 1)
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
					// (entry << 1) - 1 followed by two pre-increments reads tilePairs[2 * entry]
					// and [2 * entry + 1], the left and right sprite.
					int pair = (strip[row * cols + col] << 1) + (-1);
					short first = tilePairs[++pair];
					int second = tilePairs[++pair + 0];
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
		if(type == 25 && levelObjects[offset + 4] == 1)
		{
			// Type 25 mirrors this, crumbling left to right.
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
					short first = tilePairs[++pair];
					int second = tilePairs[++pair + 0];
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
		if(type == 0 && offset == groundObject)
		{
			// A bridge being stood on offsets each 16-pixel sprite by its segment's sag; four
			// entries per row cover the eight segments.
			int cellNumber = 0;
			int rowY = y;
			for(int rowsLeft = rows; --rowsLeft >= 0;)
			{
				int cellX = x;
				int stepIndex = 0;
				for(int colsLeft = cols; --colsLeft >= 0;)
				{
					int pair = (strip[cellNumber++] << 1) + (-1);
					short first = tilePairs[++pair];
					int second = tilePairs[++pair + 0];
					levelSprites[first].draw(g, cellX, rowY + bridgeSag[stepIndex]);
					levelSprites[second].draw(g, cellX + 16, rowY + bridgeSag[stepIndex + 1]);
					cellX += 32;
					stepIndex += 2;
				}

				rowY += 16;
			}

		} else
		{
			// Type 30 is clipped to a 64 x 16 window at its unmoved anchor, so the part pushed out
			// by its offset disappears.
			if(type == 30)
				g.setClip(x, y, 64, 16);
			x += objectStates[stateBase + 3] >> 7;
			y += objectStates[stateBase + 4] >> 7;
			// Nothing is drawn once the moved origin is right of or below the playfield. Rows
			// above it and entries outside -32..132 are skipped.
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
								short first = tilePairs[++pair];
								int second = tilePairs[++pair + 0];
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

	/**
	 * Formats milliseconds as minutes:seconds with two-digit seconds: 65000 gives 1:05 and 1199000
	 * gives 19:59.
	 */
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

	/**
	 * Draws digits and ':' from numbersSprite, 6 pixels apart. With RIGHT the text ends at x, so
	 * three characters start 17 pixels left of it.
	 */
	private static void drawDigits(Graphics g, String text, int x, int y, int anchor)
	{
		char chars[] = text.toCharArray();
		if((anchor & Graphics.RIGHT) != 0)
			x -= (chars.length * 6 - 1);
		for(int n = 0; n < chars.length; n++)
		{
			Sprite sprite = numbersSprite[chars[n] - 48];
			sprite.draw(g, x, y);
			x += 6;
		}
	}

	/**
	 * Fills a 66 x 25 block ending just above y with one-pixel lines. XOR with the two stripe
	 * colours' difference alternates the lines between them.
	 */
	private static void drawHudStripes(Graphics g, int x, int y)
	{
		int color = GameConstants.stripeColors[0];
		int toggle = GameConstants.stripeColors[0] ^ GameConstants.stripeColors[1];
		for(int lineY = y - 1; lineY >= y - 25; lineY--)
		{
			g.setColor(color);
			color ^= toggle;
			g.fillRect(x, lineY, 66, 1);
		}

	}

	/**
	 * Switches the player state and its animation row: the right-facing row, or the one ten higher
	 * when facing left. Once in state 12 every change is ignored. States 4, 5, 12, 14, 16 and 17
	 * keep the current animation.
	 */
	private static void setPlayerState(int state)
	{
		if(playerState == 12)
			return;
		switch(state)
		{
		case 2:
			Board.placeSprites(playerAnimSlot, playerAnimations[playerFacing == 1 ? 1 : 11], 1);
			break;

		case 0:
			Board.placeSprites(playerAnimSlot, playerAnimations[playerFacing == 1 ? 4 : 14], 1);
			break;

		case 1:
			Board.placeSprites(playerAnimSlot, playerAnimations[playerFacing == 1 ? 5 : 15], 4);
			break;

		case 6:
			Board.placeSprites(playerAnimSlot, playerAnimations[playerFacing == 1 ? 9 : 19], 1);
			break;

		case 7:
			// A fall never keeps an object under the player.
			groundObject = -1;
			Board.placeSprites(playerAnimSlot, playerAnimations[playerFacing == 1 ? 6 : 16], 1);
			break;

		case 8:
			Board.placeSprites(playerAnimSlot, playerAnimations[playerFacing == 1 ? 9 : 19], 1);
			break;

		case 9:
			Board.placeSprites(playerAnimSlot, playerAnimations[playerFacing == 1 ? 3 : 13], 1);
			break;

		case 10:
			Board.placeSprites(playerAnimSlot, playerAnimations[playerFacing == 1 ? 2 : 12], 1);
			break;

		case 11:
			Board.placeSprites(playerAnimSlot, playerAnimations[20], 1);
			break;

		case 13:
			Board.placeSprites(playerAnimSlot, playerAnimations[playerFacing == 1 ? 24 : 23], 1);
			break;

		case 15:
			Board.placeSprites(playerAnimSlot, playerAnimations[playerFacing == 1 ? 25 : 26], 1);
			// Hanging stops all motion.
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
			Board.placeSprites(playerAnimSlot, playerAnimations[playerFacing == 1 ? 0 : 10], 1);
			break;

		case 4:
		case 5:
		}
		// stateTime restarts with every change, including a state re-applied by setFacing.
		playerState = state;
		stateTime = 0;
	}

	/**
	 * Changes direction and re-applies the current state, so the animation switches side.
	 */
	private static void setFacing(int newDirection)
	{
		if(newDirection != playerFacing)
		{
			playerFacing = newDirection;
			setPlayerState(playerState);
		}
	}

    /**
     * Advances the player one frame. It reads keys and handles jumps, then runs the per-state
     * logic that moves on the ground or in the air, and finally advances the animation. Several
     * branches call updatePlayer again after a state change, so the new state acts in the same
     * frame.
     */
    private static void updatePlayer() {
        previousX = playerX;
        previousY = playerY;
        playerSag = 0;
        stateTime++;
        // Holding both directions counts as neither.
        int leftHeld = GameScreen3.isHeld(4) ? 1 : 0;
        int rightHeld = GameScreen3.isHeld(8) ? 1 : 0;
        if (leftHeld != 0 && rightHeld != 0) {
            rightHeld = leftHeld = 0;
        }

        // States 10 and 15 keep their direction.
        if (playerState != 10 && playerState != 15) {
            if (leftHeld != 0) {
                setFacing(-1);
            }

            if (rightHeld != 0) {
                setFacing(1);
            }
        }

        // Jumps are allowed from ground states and while hanging: key 1 jumps straight up, key 256
        // with a leftward nudge and key 512 with a rightward one.
        if (playerState < 7 || playerState == 15) {
            if (GameScreen3.consumeKey(1)) {
                jump(1);
                return;
            }

            if (GameScreen3.consumeKey(256)) {
                jump(0);
                return;
            }

            if (GameScreen3.consumeKey(512)) {
                jump(2);
                return;
            }
        }

        switch (playerState) {
            case 0:
                if (startSpinDash()) {
                    return;
                }

                // After 30 idle frames state 1 is set, and the code falls through to run its
                // checks this frame.
                if (stateTime >= 30) {
                    setPlayerState(1);
                }
            case 1:
                if (startSpinDash()) {
                    return;
                }

                // Keys 16 and 2 hold states 3 and 2 and move the look offset. A direction key
                // starts walking at walkStartSpeed and recurses once, so state 5 moves this frame.
                if (GameScreen3.isHeld(16)) {
                    setPlayerState(3);
                    shiftCamera(0);
                } else if (GameScreen3.isHeld(2)) {
                    setPlayerState(2);
                    shiftCamera(1);
                } else {
                    if (leftHeld != 0) {
                        playerSpeed = -walkStartSpeed;
                        setPlayerState(5);
                        updatePlayer();
                        return;
                    }

                    if (rightHeld != 0) {
                        playerSpeed = walkStartSpeed;
                        setPlayerState(5);
                        updatePlayer();
                        return;
                    }
                }
                break;
            case 2:
                // In state 2, adding key 16 starts the charge; releasing key 2 returns to
                // standing.
                if (GameScreen3.isHeld(16) && startSpinDash()) {
                    return;
                }

                if (GameScreen3.isHeld(2)) {
                    shiftCamera(1);
                } else {
                    setPlayerState(0);
                }
                break;
            case 3:
                if (GameScreen3.isHeld(16)) {
                    shiftCamera(0);
                } else {
                    setPlayerState(0);
                }
                break;
            case 5:
                // Key 2 while moving switches to state 6, which only slows down.
                if (GameScreen3.isHeld(2)) {
                    setPlayerState(6);
                    updatePlayer();
                    return;
                }

                // This branch covers moving left, or standing still facing left. Holding left adds
                // 48, holding right brakes by 384, and no input slows by 48 and stops at 0.
                if (playerSpeed <= 0 && (playerSpeed != 0 || playerFacing <= 0)) {
                    if (playerSpeed < 0 || playerSpeed == 0 && playerFacing < 0) {
                        if (leftHeld != 0) {
                            playerSpeed -= 48;
                        } else if (rightHeld != 0) {
                            playerSpeed += 384;
                        } else if ((playerSpeed += 48) >= 0) {
                            playerSpeed = 0;
                            setPlayerState(0);
                            return;
                        }

                        // Caps at maxSpeed, or at boostMaxSpeed while boosted; the boost ends once
                        // the speed falls back under maxSpeed.
                        if (!boosted) {
                            if (playerSpeed < -maxSpeed) {
                                playerSpeed = -maxSpeed;
                            }
                        } else {
                            if (playerSpeed < -boostMaxSpeed) {
                                playerSpeed = -boostMaxSpeed;
                            }

                            if (playerSpeed > -maxSpeed) {
                                boosted = false;
                            }
                        }
                    }
                } else {
                    // Mirror of the branch above, for moving right or facing right at rest.
                    // Holding right at 1500 gives 1548, which is cut to 1536.
                    if (rightHeld != 0) {
                        playerSpeed += 48;
                    } else if (leftHeld != 0) {
                        playerSpeed -= 384;
                    } else if ((playerSpeed -= 48) <= 0) {
                        playerSpeed = 0;
                        setPlayerState(0);
                        return;
                    }

                    if (!boosted) {
                        if (playerSpeed > maxSpeed) {
                            playerSpeed = maxSpeed;
                        }
                    } else {
                        if (playerSpeed > boostMaxSpeed) {
                            playerSpeed = boostMaxSpeed;
                        }

                        if (playerSpeed < maxSpeed) {
                            boosted = false;
                        }
                    }
                }

                int absSpeed;
                // The fast running row is used at or above maxSpeed.
                if ((absSpeed = playerSpeed > 0 ? playerSpeed : -playerSpeed) >= maxSpeed) {
                    Board.setAnimation(playerAnimSlot, playerAnimations[playerFacing == 1 ? 8 : 18], 1);
                } else {
                    Board.setAnimation(playerAnimSlot, playerAnimations[playerFacing == 1 ? 6 : 16], 1);
                }

                moveOnGround();
                break;
            case 6:
                boolean done = false;
                // Friction of 48 per frame only. At 0 the player stands or, with key 2 still held,
                // returns to state 2.
                if (playerSpeed <= 0 && (playerSpeed != 0 || playerFacing <= 0)) {
                    if (playerSpeed < 0 || playerSpeed == 0 && playerFacing < 0) {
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
                        setPlayerState(2);
                    } else {
                        setPlayerState(0);
                    }
                }

                moveOnGround();
                break;
            case 9:
                // A launch becomes a normal fall once the player moves down, then falls through to
                // the air step.
                if (playerSpeedY > 0) {
                    setPlayerState(7);
                    Board.frameDelays[playerAnimSlot] = 2;
                }
            case 7:
            case 8:
            case 10:
                moveInAir();
                break;
            case 11:
                // Dying: falls with gravity 224 until 15 pixels below the view, then respawns
                // through state 3, or goes to state 4 when no lives are left or time ran out.
                if ((playerY >> 7) - 15 > viewBottom) {
                    if (lives > 0 && !timeOver) {
                        gameState = 3;
                    } else {
                        endScreenTime = System.currentTimeMillis();
                        gameState = 4;
                    }
                }

                playerY += playerSpeedY;
                playerSpeedY += 224;
                break;
            case 12:
                // Finishing run: speed grows by 48 per frame, and the act ends once the player
                // passes one tile beyond the map's right edge.
                setFacing(1);
                if (playerState == 12) {
                    playerSpeed += 48;
                }

                if (playerSpeed >= maxSpeed) {
                    Board.setAnimation(playerAnimSlot, playerAnimations[8], 1);
                } else {
                    Board.setAnimation(playerAnimSlot, playerAnimations[6], 1);
                }

                moveOnGround();
                if (playerX > mapWidthTiles + 1 << 11) {
                    endScreenTime = System.currentTimeMillis();
                    gameState = 5;
                }
                break;
            case 13:
                // The charge ends when keys 1024, 2048 and 2 are all released, launching at
                // spinDashSpeed in the facing direction in state 6.
                if (!GameScreen3.isHeld(1024) && !GameScreen3.isHeld(2048) && !GameScreen3.isHeld(2)) {
                    boosted = true;
                    playerSpeed = spinDashSpeed * playerFacing;
                    setPlayerState(6);
                    return;
                }
                break;
            default:
                break;
        }

        if (playerState != 5 && playerState != 6) {
            Board.animate(playerAnimSlot);
        } else {
            // Ground states take the frame from distance travelled. Each frame adds
            // max(playerSpeed, 768), at least half of maxSpeed, and every maxSpeed units is one
            // step of a 12-step cycle, so at 768 the frame advances every second frame.
            int animSpeed = Math.max(playerSpeed, maxSpeed >> 1);
            int frameStep = (runAnimPhase = (runAnimPhase += Math.abs(animSpeed)) % (maxSpeed * 12)) / maxSpeed;
            int frameIndex = frameStep % Board.frameCounts[playerAnimSlot];
            Board.frameIndices[playerAnimSlot] = frameIndex;
            // Sets the Board frame directly, through the frame sequence when the animation has
            // one.
            if (Board.frameSequences[playerAnimSlot] != null) {
                Board.currentFrames[playerAnimSlot] = Board.frameSequences[playerAnimSlot][frameIndex];
            } else {
                Board.currentFrames[playerAnimSlot] = frameIndex;
            }
        }

    }

    /**
     * Starts charging when key 1024 or 2048 is held, or keys 2 and 16 together; 1024 faces left
     * and 2048 right. It runs updatePlayer for state 13 at once and returns true so the caller
     * stops.
     */
    private static boolean startSpinDash() {
        if (GameScreen3.isHeld(1024) || GameScreen3.isHeld(2048) || GameScreen3.isHeld(2) && GameScreen3.isHeld(16)) {
            playerFacing = GameScreen3.isHeld(1024) ? -1 : playerFacing;
            playerFacing = GameScreen3.isHeld(2048) ? 1 : playerFacing;
            setPlayerState(13);
            updatePlayer();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Moves the player along terrain by playerSpeed, one 16-pixel tile column at a time. Y snaps
     * to each tile's surface and speed changes on slopes. Riding an object is passed to
     * moveOnObject, and running out of ground switches to a fall.
     */
    private static void moveOnGround() {
        if (groundObject >= 0) {
            moveOnObject();
        } else {
            int cellCol = playerX >> 11;
            int cellRow = playerY >> 11;
            int inCol = playerX - (cellCol << 11);
            // room is the distance to the edge of the current tile column in the direction of
            // travel, in 1/128 pixels.
            int step = playerSpeed > 0 ? 1 : -1;
            int remaining = playerSpeed * step;
            int room = playerSpeed < 0 ? inCol : 2048 - (inCol + 1);

            boolean moving = true;
            while (moving) {
                int tile;
                int kind;
                // On an empty tile the feet are checked one row up when exactly on a tile
                // boundary, else one row down. If that is empty too, the player starts falling
                // with the ground speed as air speed.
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
                            if (playerState == 6) {
                                setPlayerState(8);
                            } else {
                                setPlayerState(7);
                            }
                            return;
                        }
                    }
                } else {
                    int baseY = cellRow << 11;
                    byte[] surface = GameListener.TILE_HEIGHTS[kind];
                    int offX;
                    if ((offX = playerX - (cellCol << 11)) >= 0 && offX < 2048) {
                        // The feet snap to the surface: tile top plus the profile height at this
                        // pixel plus the tile's offset, in 1/128 pixels.
                        playerY = baseY + (surface[offX >> 7] + tileSurfaceOffsets[tile] << 7);
                        int slopeAngle;
                        // With the angle shifted by 90: above 180, a right-facing player's speed
                        // is scaled by sind(shifted) / 1024 and a left-facing one loses 24 per
                        // frame; below 180 the roles swap. Angle 16 gives 106, so facing right
                        // adds 24 and facing left keeps about 96 percent.
                        if ((slopeAngle = tileAngles[kind]) != 0) {
                            slopeAngle += 90;
                            if (slopeAngle > 180 && playerFacing == 1 || slopeAngle < 180 && playerFacing == -1) {
                                playerSpeed = sind(slopeAngle) * playerSpeed >> 10;
                            } else if (slopeAngle > 180 && playerFacing == -1) {
                                playerSpeed -= 24;
                            } else if (slopeAngle < 180 && playerFacing == 1) {
                                playerSpeed += 24;
                            }
                        }
                    }

                    if (remaining == 0) {
                        break;
                    }

                    // Crossing into the next column asks checkMove. -1 means nothing underfoot and
                    // a fall, 0 a wall that stops the player, and 1 ground to continue on with a
                    // full column of room.
                    if (remaining > room) {
                        playerX += room * step;
                        int nextX = offX + room * step;
                        remaining -= room;
                        playerY = baseY + (surface[nextX >> 7] + tileSurfaceOffsets[tile] << 7);
                        int result;
                        switch (result = checkMove(playerX, playerY, step, 0, true)) {
                            case -1:
                                playerX += step;
                                playerSpeedX = playerSpeed;
                                playerSpeedY = 224;
                                if (playerState == 6) {
                                    setPlayerState(8);
                                } else {
                                    setPlayerState(7);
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

                    // The row follows the new Y for the next column.
                    cellRow = playerY >> 11;
                }
            }

        }
    }

    private static void moveOnObject() {
        byte kind = levelObjects[groundObject];
        // Object origin in 1/128 pixels: (cell * 128 + unsigned offset) << 7.
        int baseX = (levelObjects[groundObject + 2] & 255) + (levelObjects[groundObject + 7] << 7) << 7;
        int baseY = (levelObjects[groundObject + 3] & 255) + (levelObjects[groundObject + 8] << 7) << 7;
        switch (levelObjects[groundObject]) {
            // Kinds 74 and 75 have their surface offset from the anchor; 8192 is 64 pixels and
            // 1024 is 8.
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
                byte enemySlot = levelObjects[groundObject + 5];
                int base = (enemySlot) * 12;
                shape = enemies[base + 7];
                break;
            case 74:
            case 75:
                shape = 23;
                break;
            default:
                base = levelObjects[groundObject + 5] * 7;
                shape = objectStates[base];
                baseX += objectStates[base + 3];
                baseY += objectStates[base + 4];
        }

        if (width == -1) {
            width = objectWidths[shape] << 7;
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
                        groundObject = -1;
                        snapToGround();
                        setPlayerState(5);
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

            playerY = baseY + objectSurfaceY(shape, playerX - baseX);
        } else {
            groundObject = -1;
            playerSpeedX = playerSpeed;
            playerSpeedY = 224;
            if (playerState == 6) {
                setPlayerState(8);
            } else {
                setPlayerState(7);
            }
        }

    }

    private static void jump(int direction) {
        short slopeAngle;
        if (groundObject < 0 && playerState != 15) {
            int cellCol = playerX >> 11;
            int cellRow = playerY >> 11;
            int tile;
            int kind;
            if ((kind = tileKindOf(tile = tileIndexAt(cellCol, cellRow))) == -1) {
                int tileBelow = tileIndexAt(cellCol, cellRow + 1);
                kind = tileKindOf(tileBelow);
            }

            slopeAngle = tileAngles[kind < 0 ? 0 : kind];
        } else {
            slopeAngle = tileAngles[0];
        }

        if (playerState == 15) {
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

        groundObject = -1;
        jumpStartY = playerY >> 7;
        setPlayerState(8);
        moveInAir();
    }

    private static void moveInAir() {
        if (playerY >= mapHeightTiles - 1 << 11) {
            hurtPlayer(4);
        } else {
            boolean left = GameScreen3.isHeld(4);
            boolean right = GameScreen3.isHeld(8);
            if (left && right) {
                left = right = false;
            }

            if (GameScreen3.isHeld(256) && !right) {
                left = true;
                setFacing(-1);
            } else if (GameScreen3.isHeld(512) && !left) {
                right = true;
                setFacing(1);
            }

            if (playerState != 10 && playerState != 11) {
                if (playerState != 9 && !boosted) {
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

            if (playerSpeedX > maxSpeed && !boosted) {
                playerSpeedX = maxSpeed;
            } else if (playerSpeedX > boostMaxSpeed && boosted) {
                playerSpeedX = boostMaxSpeed;
            }

            if (playerSpeedX < -maxSpeed && !boosted) {
                playerSpeedX = -maxSpeed;
            } else if (playerSpeedX < -boostMaxSpeed && boosted) {
                playerSpeedX = -boostMaxSpeed;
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
                    boolean spun = snapToGround();
                    setPlayerState(5);
                    if (spun) {
                        moveOnGround();
                    }

                    releaseJumpLag();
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
                        moveOnGround();
                    }
                }
            }

            if (hit == 0) {
                playerSpeedY += 224;
            }

        }
    }

    private static boolean snapToGround() {
        int cellCol = playerX >> 11;
        int cellRow = playerY >> 11;
        int tileIdx;
        int kind;
        if ((kind = tileKindOf(tileIdx = tileIndexAt(cellCol, cellRow))) >= 0 && kind < 19) {
            int subX = (playerX >> 7) - (cellCol << 4);
            playerY = (cellRow << 4) + (tileSurfaceOffsets[tileIdx] + GameListener.TILE_HEIGHTS[kind][subX]) << 7;
            releaseJumpLag();
            enemyChain = 0;
            return true;
        } else {
            return false;
        }
    }

    private static void hurtPlayer(int severity) {
        if (severity == 1) {
            recovering = false;
        }

        if (severity == 2) {
            recovering = false;
            invincible = false;
        }

        if (severity == 3 || severity == 4) {
            recovering = false;
            invincible = false;
            shieldActive = false;
        }

        if (severity == 4) {
            setRings(0);
        }

        if (!invincible && !recovering) {
            if (shieldActive) {
                shieldActive = false;
                playerSpeedX = -512 * playerFacing;
                playerSpeedY = -1024;
                recovering = true;
                recoveryTimer = 70;
                groundObject = -1;
                setPlayerState(10);
                updatePlayer();
                return;
            }

            enemyChain = 0;
            if (rings == 0) {
                --lives;
                redrawLives = true;
                redrawBackground = true;
                recovering = false;
                playerSpeedX = 0;
                playerSpeedY = -1360;
                setPlayerState(11);
            } else {
                int ringCount;
                int zoom;
                if ((ringCount = rings) > 32) {
                    ringCount = 32;
                }

                scatteredRingCount = ringCount;
                scatteredRingsEnd = ringCount - 1 << 2;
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
                    scatteredRings[ringBase] = playerX - 128;
                    scatteredRings[ringBase + 1] = playerY - 1920 - 512;
                    scatteredRings[ringBase + 2] = sinValue;
                    scatteredRings[ringBase + 3] = -cosValue;
                    ringBase += 4;
                }

                scatterTimer = 60;
                groundObject = -1;
                setRings(0);
                recovering = true;
                recoveryTimer = 70;
                playerSpeedX = -512 * playerFacing;
                playerSpeedY = -1024;
                setFacing(-playerFacing);
                setPlayerState(10);
            }

            GameScreen2.vibrate(1000);
        }

    }

    // Returns the tile index of a cell, -1 for an empty cell and -2 outside the map
    private static int tileIndexAt(int col, int row) {
        if (col >= 0 && row >= 0 && row < mapHeightTiles) {
            if (col >= mapWidthTiles) {
                return tileIndexAt(col - 2, row);
            } else {
                int blockX = col >> 3;
                int blockY = row >> 3;
                int blockIdx = blockX + mapWidth * blockY;
                int baseIdx = mapChunks[blockIdx] << 5;
                int subCol = col - (blockX << 3);
                int subRow = row - (blockY << 3);
                int bit = subCol & 1;
                short packed = chunkBlocks[baseIdx + (subCol >> 1) + (subRow << 2)];
                short result = -1;
                if (packed >= 0) {
                    if ((packed << 1) + bit >= tilePairs.length) {
                        return -1;
                    } else {
                        if ((result = tilePairs[(packed << 1) + bit]) == 255) {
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
        if (index >= tileKinds.length) {
            kind = -1;
        } else if (index >= 0) {
            kind = tileKinds[index];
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
				if (neighbourKind >= 0 && neighbourKind < 19 && tileSurfaceOffsets[neighbour] >= 0) {
					cell = neighbour;
					kind = neighbourKind;
					offsetY = offsetY + 16;
				}
			} else {
				int neighbour = tileIndexAt(tileX, tileY + 1);
				int neighbourKind = tileKindOf(neighbour);
				if (neighbourKind >= 0 && neighbourKind < 19 && tileSurfaceOffsets[neighbour] <= 0) {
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

		surface = GameListener.TILE_HEIGHTS[kind][offsetX] + tileSurfaceOffsets[cell];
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

	private static void pushPlayerOut(int side, int boxX, int boxY, int boxWidth, int boxHeight, boolean stop) {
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
				playerY = previousY;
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

	private static void landOnObject(int offset, int shape, int boxX, int boxY) {
		int width;
		int stateBase;
		boolean fromAbove, nearSurface;

		int left = boxX << 7;
		int top = boxY << 7;

		switch(shape) {
			case 7: {
				int units = 3;
				byte param;
				if ((param = levelObjects[offset + 1]) == -1) {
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
				width = objectWidths[shape]<<7;
				break;
			case 18:
				width = objectWidths[shape]<<7;
				if (currentAct == 1) {
					width *= 3;
				}
				top += objectStates[levelObjects[offset + 5] * 7 + 4];
				break;
			case 19:
				width = objectWidths[shape]<<7;
				break;
			case 23:
				width = objectWidths[shape]<<7;
				break;
			case 30:
				stateBase = levelObjects[offset + 5] * 7;
				width = (objectWidths[shape]<<7) - Math.abs(objectStates[stateBase + 3]);
				if (levelObjects[offset + 1] == 1) {
					left += objectStates[stateBase + 3];
				}
				break;
			default:
				width = objectWidths[shape]<<7;
				stateBase = levelObjects[offset + 5] * 7;
				left += objectStates[stateBase + 3];
				top += objectStates[stateBase + 4];
				break;
		}

		if (playerX < left || playerX >= left + width) {
			return;
		}

		int previousSurfaceY = -1;
		if (previousX >= left && previousX < left + width && (previousSurfaceY = objectSurfaceY(shape, previousX - left)) >= 0) {
			previousSurfaceY += top;
		}

		int surfaceHeight = objectSurfaceY(shape, playerX - left);
		int surfaceY = surfaceHeight + top;

		// the player came from above the surface or is close enough to it
		fromAbove = previousSurfaceY < 0 && playerY <= surfaceY + 1152 || previousY <= previousSurfaceY;

		nearSurface = playerY >= surfaceY - 1152;

		if ((fromAbove && nearSurface)) {
			playerY = surfaceY;

			if(playerState != 5 && playerState != 6)
				playerSpeed = playerSpeedX;

			groundObject = offset;
			releaseJumpLag();
			enemyChain = 0;
			int motion = objectKinds[shape];
			if(((motion == 1 || motion == 5 || motion == 6) && levelObjects[offset + 4] == 0))
				levelObjects[offset + 4] = 1;

			if(shape == 20 || shape == 21) {
				if(playerState != 8)
					setPlayerState(8);
			}
			else if ( shape == 16 || shape == 9 ) {
				setPlayerState(0);
			}
			else {
				setPlayerState(5);
			}
		}
	}

	// Height of an object's surface at the given horizontal offset.
	private static int objectSurfaceY(int shape, int offset) {
		int tileMap = objectTileMapSlots[shape];
		if (tileMap == -1) {
			if (shape != 6 && shape != 4 && shape != 23 && shape != 27) {
				if (shape == 7)
					return 0;
				return 256;
			}
			return 256;
		}
		if (shape == 18)
			return tileSurfaceOffsets[80] << 7;
		if (shape != 6 && shape != 4) {
			short[] mapRow = objectTileMaps[tileMap];
			int px = offset >> 7;
			int half = (px >> 4) & 1;
			short tile = tilePairs[(mapRow[px >> 5] << 1) + half];
			int tileKind = tileKindOf(tile);
			short solid = tileKind >= 0 && tileKind < 19 ? tile : (short) -1;
			if (solid == -1)
				return 0;
			int solidKind = tileKindOf(solid);
			int x = offset >> 7;
			int tileLeft = x >> 4 << 4;
			return (tileSurfaceOffsets[solid] + GameListener.TILE_HEIGHTS[solidKind][x - tileLeft]) << 7;
		}
		return 256;
	}

	// Returns the side of the block the player ran into: 0 top, 1 right, 2 bottom, 3 left,
	// -1 when there is no overlap, -2 when the side cannot be told.
	private static int hitSide(int boxX, int boxY, int boxWidth, int boxHeight) {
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
			int moveX = playerX - previousX;
			int moveY = playerY - previousY;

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

	private static void bounceOff(boolean awayFromBoss) {
		if(awayFromBoss) {
			if(bossFacing == 0)
				playerSpeedX = -832;
			else if(bossFacing == 1)
				playerSpeedX = 832;
			playerSpeedY = -1664;
		} else {
			if(playerSpeedX < 0)
				playerSpeedX = Math.max(playerSpeedX, -416);
			else if(playerSpeedX > 0)
				playerSpeedX = Math.min(playerSpeedX, 416);
			playerSpeedY = -1664;
		}

		setPlayerState(8);

		moveInAir();
	}

    private static void tickObject(int index, int originX, int originY) {
        int playerPixelX = (playerX >> 7) - 1;
        int playerPixelY = (playerY >> 7) - 8;
        byte type;
        if ((type = levelObjects[index]) < 0) {
            return;
        }
        byte param = levelObjects[index + 1];
        int x = originX + (levelObjects[index + 2] & 0xff);
        int y = originY + (levelObjects[index + 3] & 0xff);
        byte state = levelObjects[index + 4];
        dispatch: switch (type) {
            case 0:
                // horizontal row of up to three pickups, one bit each in param
                if (playerState != 10) {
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
                                levelObjects[index] = -1;
                            }
                            setRings(rings + 1);
                        }
                        remaining >>= 1;
                        bit <<= 1;
                        x += 12;
                    }
                    levelObjects[index + 1] = param;
                    return;
                }
                break;
            case 1:
                // vertical column of up to three pickups, one bit each in param
                if (playerState != 10) {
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
                                levelObjects[index] = -1;
                            }
                            setRings(rings + 1);
                        }
                        remaining >>= 1;
                        bit <<= 1;
                        y += 12;
                    }
                    levelObjects[index + 1] = param;
                    return;
                }
                break;
            case 2:
                if (groundObject != index) {
                    if (state == 0) {
                        int side;
                        if ((side = hitSide(x, y, 16, 16)) != -1) {
                            int broken = 0;
                            if (playerState == 10 || playerState == 7 || groundObject != -1) {
                                landOnObject(index, 8, x, y);
                                if (groundObject != -1) {
                                    break;
                                }
                            }
                            if (side != 0 && side != -2) {
                                if (side != 3 && side != 1) {
                                    if (side == 2) {
                                        levelObjects[index + 5] = (byte) (bounceOffsets.length - 1);
                                    }
                                } else if (playerState == 5) {
                                    playerSpeed = 0;
                                } else if (playerState == 6) {
                                    broken = 1;
                                } else if (Math.abs(playerSpeedX) > 256) {
                                    broken = 1;
                                    playerSpeedX >>= 1;
                                    playerSpeedY = -1664;
                                }
                            } else {
                                bounceOff(false);
                                broken = 1;
                            }
                            if (broken != 0) {
                                levelObjects[index + 4] = 3;
                                levelObjects[index + 5] = 0;
                                giveMonitorItem(param);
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
                                pushPlayerOut(side, x, y, 16, 16, false);
                            }
                        }
                        if (levelObjects[index + 5] > 0) {
                            levelObjects[index + 5]--;
                            return;
                        }
                        break;
                    }
                    if (state == 1) {
                        // falling: speed doubles until it lands on a solid tile
                        byte fallSpeed = levelObjects[index + 5];
                        levelObjects[index + 3] += fallSpeed;
                        int worldX = (levelObjects[index + 7] << 7) + (levelObjects[index + 2] & 0xff);
                        int worldY = (levelObjects[index + 8] << 7) + (levelObjects[index + 3] & 0xff);
                        int tileX = worldX >> 4;
                        int tileY = worldY >> 4;
                        int tile;
                        if ((tile = tileKindOf(tileIndexAt(tileX, tileY))) >= 0 && tile < 19) {
                            levelObjects[index + 3] = (byte) ((tileY << 4) - originY - monitorHeight);
                            levelObjects[index + 4] = 0;
                            levelObjects[index + 5] = 0;
                            break;
                        }
                        if (fallSpeed <= 8) {
                            levelObjects[index + 5] <<= 1;
                        }
                        return;
                    }
                    if (state == 3) {
                        levelObjects[index + 5] += 2;
                        if (levelObjects[index + 5] > 28) {
                            levelObjects[index + 5] = 0;
                            levelObjects[index + 4] = 4;
                            return;
                        }
                        break;
                    }
                    if (state == 4 && ++levelObjects[index + 5] > 20) {
                        levelObjects[index + 4] = 2;
                        return;
                    }
                }
                break;
            case 3:
                {
                    if ((invincible || recovering) && groundObject == -1) {
                        landOnObject(index, 7, x, y);
                    }
                    if (!invincible && !recovering && groundObject == index) {
                        hurtPlayer(0);
                        return;
                    }
                    int pushX = 0;
                    int pushY = 0;
                    int pushed = 0;
                    int side;
                    if ((side = hitSide(x, y, 20, 16)) != -1 && playerState != 11) {
                        if ((side != 0 && side != -2 || recovering ? 0 : 1) != 0 && playerState != 11) {
                            hurtPlayer(0);
                            break;
                        }
                        pushPlayerOut(side, x, y, 20, 16, true);
                        return;
                    }
                    break;
                }
            case 4:
                {
                    int side;
                    if ((side = hitSide(x, y, 16, 16)) >= 0) {
                        int blocked = param >> 1 & 1;
                        int power = (param & 1) + (param >> 2 & 1);
                        pushPlayerOut(side, x, y, 16, 16, true);
                        if (side == 0 && blocked == 0) {
                            if (power == 0) {
                                playerSpeedY = -2200;
                            } else if (power == 1) {
                                playerSpeedY = -2750;
                            } else {
                                playerSpeedY = -3300;
                            }
                            setPlayerState(9);
                        }
                        return;
                    }
                    break;
                }
            case 5:
                if (groundObject == -1) {
                    landOnObject(index, 0, x, y);
                }
                if (groundObject == index) {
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
                        } else if (depth > bridgeSagLimits[playerSegment]) {
                            depth = bridgeSagLimits[playerSegment];
                        } else if (depth > bridgeSagLimits[segment]) {
                            depth = bridgeSagLimits[segment];
                        }
                        bridgeSag[segment] = bridgeSagSteps[depth];
                        if (segment == playerSegment) {
                            playerSag = bridgeSagSteps[depth];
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
                    if (groundObject == -1) {
                        if (type == 49) {
                            reaction = 11;
                        } else if (type == 59) {
                            reaction = 16;
                        }
                        landOnObject(index, reaction, x, y);
                    }
                    if (levelObjects[index + 4] == 1) {
                        if (type != 7 && type != 66) {
                            if (trackedObject != index && (groundObject == -1 || groundObject != trackedObject)) {
                                trackedObject = index;
                            }
                        } else {
                            levelObjects[index + 4] = 3;
                        }
                        updateMovingObject(index, param << 4, x, y);
                    }
                    if (levelObjects[index + 4] == 8) {
                        updateMovingObject(index, param << 4, x, y);
                        return;
                    }
                    if (levelObjects[index + 4] >= 3) {
                        levelObjects[index + 4]++;
                        return;
                    }
                    break;
                }
            case 8:
                {
                    if (playerState != 10 && playerState != 11 && state != 1 && hitSide(x, y, 8, 26) != -1) {
                        checkpointOffset = index;
                        levelObjects[index + 4] = 1;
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
                        levelObjects[index + 4] = 1;
                    }
                    if (playerState < 7 && levelObjects[index + 4] == 1) {
                        setPlayerState(12);
                        playerFacing = 1;
                        finishTime = elapsedTime;
                        return;
                    }
                    break;
                }
            case 10:
                if (state != 2) {
                    byte slot;
                    int base = (slot = levelObjects[index + 5]) * 12;
                    if (enemies[base] == -1 && (x + 16 < cameraX || x > viewRight || y + 16 < cameraY || y > viewBottom)) {
                        spawnEnemy(x << 7, y << 7, base, index);
                        return;
                    }
                }
                break;
            case 15:
                {
                    if (groundObject == -1) {
                        landOnObject(index, 8, x, y);
                    }
                    int orientation = param >> 1 & 1;
                    int speed = (param & 1) == 0 ? 2816 : 5632;
                    if (groundObject == -1) {
                        int side;
                        if ((side = hitSide(x, y, 8, 16)) == 3 && orientation == 0) {
                            playerSpeed = -speed;
                            boosted = true;
                            setFacing(-1);
                        } else if (side == 1 && orientation == 1) {
                            playerSpeed = speed;
                            boosted = true;
                            setFacing(1);
                        }
                    }
                    if (orientation == 0) {
                        int side;
                        if ((side = hitSide(x - 16, y, 8, 16)) != 0 && (groundObject != index || side != -2)) {
                            break;
                        }
                        playerSpeed = -speed;
                        boosted = true;
                        setFacing(-1);
                        return;
                    }
                    int side;
                    if (orientation == 1 && ((side = hitSide(x + 16, y, 8, 16)) == 0 || groundObject == index && side == -2)) {
                        playerSpeed = speed;
                        boosted = true;
                        setFacing(1);
                        return;
                    }
                    break;
                }
            case 21:
            case 22:
                if (state == 2) {
                    int worldX = (levelObjects[index + 7] << 7) + levelObjects[index + 2];
                    int worldY = (levelObjects[index + 8] << 7) + levelObjects[index + 3];
                    int unusedFlag = 0;
                    if ((worldX >= cameraX - 64 && worldX <= viewRight + 64 && worldY >= cameraY - 64 && worldY <= viewBottom ? 0 : 1) != 0) {
                        levelObjects[index + 4] = 0;
                        return;
                    }
                    break;
                }
                if (groundObject == -1) {
                    int previousState = playerState;
                    landOnObject(index, type == 21 ? 24 : 25, x, y);
                    if (groundObject != -1) {
                        int tile;
                        if ((tile = tileKindOf(tileIndexAt(playerX >> 11, playerY >> 11))) >= 1 && tile < 19) {
                            playerState = previousState;
                            groundObject = -1;
                        } else {
                            levelObjects[index + 4] = 1;
                        }
                    }
                }
                if (state == 1) {
                    updateMovingObject(index, param, x, y);
                    return;
                }
                break;
            case 23:
            case 85:
                {
                    int base = levelObjects[index + 5] * 7;
                    int reaction = objectStates[base];
                    if (groundObject == -1) {
                        landOnObject(index, reaction, x, y);
                    }
                    updateMovingObject(index, param, x, y);
                    if (groundObject == -1) {
                        landOnObject(index, reaction, x, y);
                        return;
                    }
                    break;
                }
            case 24:
            case 53:
            case 86:
                if (groundObject == -1) {
                    int base = levelObjects[index + 5] * 7;
                    landOnObject(index, objectStates[base], x, y);
                }
                updateMovingObject(index, param, x, y);
                return;
            case 25:
                {
                    int base = levelObjects[index + 5] * 7;
                    int reaction = objectStates[base];
                    int width = objectWidths[reaction];
                    if (groundObject == -1) {
                        landOnObject(index, reaction, x, y);
                    }
                    updateMovingObject(index, param, x, y);
                    if (groundObject == -1) {
                        landOnObject(index, reaction, x, y);
                    }
                    if (groundObject == -1) {
                        int platformX = x + (objectStates[base + 3] >> 7);
                        int platformY = y + (objectStates[base + 4] >> 7);
                        int side = hitSide(platformX, platformY, width, 80);
                        int speed;
                        if ((speed = playerState < 7 ? playerSpeed : playerSpeedX) > 0) {
                            if (side == 3) {
                                pushPlayerOut(side, platformX, platformY, width, 16, true);
                                return;
                            }
                            if (side == -2) {
                                if (playerX < (platformX << 7) + (width << 6)) {
                                    pushPlayerOut(3, platformX, platformY, width, 16, true);
                                }
                                break;
                            }
                        } else if (speed < 0) {
                            if (side == 1) {
                                pushPlayerOut(side, platformX, platformY, width, 16, true);
                                return;
                            }
                            if (side == -2 && playerX > (platformX << 7) + (width << 6)) {
                                pushPlayerOut(1, platformX, platformY, width, 16, true);
                            }
                        }
                        return;
                    }
                    break;
                }
            case 50:
                // triangle of pickups, one bit each in param, one more per row
                if (playerState != 10) {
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
                                    levelObjects[index] = -1;
                                }
                                setRings(rings + 1);
                            }
                            bit <<= 1;
                            remaining >>= 1;
                            column++;
                            cellX += 12;
                        }
                        rowSize++;
                        y += 12;
                    }
                    levelObjects[index + 1] = param;
                    return;
                }
                break;
            case 56:
                if (groundObject == -1) {
                    landOnObject(index, 6, x, y);
                }
                updateMovingObject(index, param << 4, x, y);
                if (groundObject == -1) {
                    landOnObject(index, 6, x, y);
                }
                if (groundObject != index) {
                    int base = levelObjects[index + 5] * 7;
                    int offsetY = objectStates[base + 4];
                    int unusedA = 0;
                    int topY = y + (offsetY + objectSurfaceY(6, 0) >> 7);
                    int unusedB = 0;
                    int unusedC = 0;
                    x += 5;
                    int unusedD = 0;
                    int side;
                    switch (side = hitSide(x, topY, 19, 32)) {
                        case -2:
                            if (playerY >= topY + 32 << 7) {
                                break;
                            }
                            return;
                        case 1:
                        case 3:
                            pushPlayerOut(side, x, topY, 19, 32, true);
                            return;
                        case 2:
                            break;
                        default:
                            return;
                    }
                    if (playerState >= 7) {
                        playerSpeedY = 224;
                        playerY = (topY + 32 + 15 << 7) + 128;
                        break;
                    }
                    hurtPlayer(4);
                }
                break;
            case 57:
                if (groundObject == -1) {
                    landOnObject(index, 4, x, y);
                }
                updateMovingObject(index, param << 4, x, y);
                if (groundObject != index) {
                    int base = levelObjects[index + 5] * 7;
                    int offsetX;
                    int boxX = x + ((offsetX = objectStates[base + 3]) >> 7);
                    int boxY = y + (objectSurfaceY(4, 0) >> 7);
                    int unusedA = 0;
                    int unusedB = 0;
                    boxX += 5;
                    int unusedC = 0;
                    int side;
                    switch (side = hitSide(boxX, boxY, 19, 32)) {
                        case -2:
                            if (playerX < boxX + 9 << 7) {
                                side = 3;
                                break;
                            }
                            side = 1;
                            break;
                        case 2:
                            pushPlayerOut(2, boxX, boxY, 19, 19, true);
                            return;
                        case 3:
                            break;
                        default:
                            return;
                    }
                    pushPlayerOut(side, boxX, boxY, 19, 32, true);
                    groundObject = -1;
                    if (playerState < 10 && tileKindOf(tileIndexAt(playerX >> 11, playerY - 1920 >> 11)) != -1) {
                        hurtPlayer(4);
                        break;
                    }
                    if (playerState != 8 && playerState != 7) {
                        if (tileKindOf(tileIndexAt(playerX >> 11, (playerY - 1920 >> 11) + 1)) != -1) {
                            break;
                        }
                        playerSpeedX = playerSpeed;
                        playerSpeedY = 224;
                        if (playerState != 6) {
                            setPlayerState(7);
                            break;
                        }
                        setPlayerState(8);
                    }
                    return;
                }
                break;
            case 63:
            case 81:
                {
                    if (groundObject == -1) {
                        landOnObject(index, 19, x, y);
                    }
                    if (groundObject == index) {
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
                        if (playerState != 5) {
                            moveOnObject();
                        }
                    }
                    int side;
                    if (groundObject == -1 && (side = hitSide(x, y + 2, 192, 14)) != -1) {
                        pushPlayerOut(side, x, y + 2, 192, 14, true);
                        return;
                    }
                    break;
                }
            case 73:
                {
                    if (playerState != 5 && playerState != 6 || hitSide(x, y, 16, 16) != 2) {
                        break;
                    }
                    boosted = true;
                    playerSpeedY = -2750;
                    setPlayerState(8);
                    return;
                }
            case 74:
                if (levelObjects[drawbridgeOffsets[param] + 4] == 1) {
                    if (levelObjects[drawbridgeOffsets[param] + 5] < 90) {
                        levelObjects[drawbridgeOffsets[param] + 5] += 8;
                        if (levelObjects[drawbridgeOffsets[param] + 5] > 90) {
                            levelObjects[drawbridgeOffsets[param] + 5] = 90;
                        }
                    } else if (groundObject == -1) {
                        landOnObject(index, 23, x - 64, y + 64);
                    }
                }
                if (levelObjects[drawbridgeOffsets[param] + 5] < 90) {
                    int unusedA = 0;
                    int unusedB = 0;
                    int side;
                    if ((side = hitSide(x, y, 8, 64)) != -1) {
                        if (side == 0) {
                            int savedSpeedX = playerSpeedX;
                            pushPlayerOut(1, x, y, 8, 64, true);
                            break;
                        }
                        pushPlayerOut(side, x, y, 8, 64, true);
                    }
                    return;
                }
                break;
            case 75:
                if (levelObjects[drawbridgeOffsets[param] + 4] == 1) {
                    if (levelObjects[drawbridgeOffsets[param] + 5] > -90) {
                        levelObjects[drawbridgeOffsets[param] + 5] -= 8;
                        if (levelObjects[drawbridgeOffsets[param] + 5] < -90) {
                            levelObjects[drawbridgeOffsets[param] + 5] = -90;
                        }
                    } else if (groundObject == -1) {
                        landOnObject(index, 23, x + 8, y + 64);
                    }
                }
                if (levelObjects[drawbridgeOffsets[param] + 5] > -90) {
                    int unusedA = 0;
                    int unusedB = 0;
                    int side;
                    if ((side = hitSide(x, y, 8, 64)) != -1) {
                        if (side == 0) {
                            int savedSpeedX = playerSpeedX;
                            pushPlayerOut(1, x, y, 8, 64, true);
                            break;
                        }
                        pushPlayerOut(side, x, y, 8, 64, true);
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
                    if ((side = hitSide(x, y + stackHeight + topHeight - 8, topWidth, 8)) != -1 && side != -2) {
                        levelObjects[drawbridgeOffsets[param] + 4] = 1;
                        setPlayerState(15);
                        playerX = x + (topWidth >> 1) << 7;
                        playerY = y + (stackHeight + topHeight + 15) << 7;
                        return;
                    }
                    break;
                }
            case 78:
                {
                    movePlatform(x, y, levelObjects[index + 1] == 0 ? -80 : 80, index, 32, 288, 9);
                    int base = levelObjects[index + 5] * 7;
                    int offsetY = objectStates[base + 4] >> 7;
                    int side;
                    switch (side = hitSide(x + 4, y + offsetY, 8, 80)) {
                        case -2:
                            if (playerY > y + 80 + offsetY << 7) {
                                if (playerState >= 7 && playerState != 13) {
                                    playerSpeedY = 224;
                                    break dispatch;
                                }
                                hurtPlayer(4);
                                break dispatch;
                            }
                            break;
                        case 0:
                        case 1:
                        case 3:
                            pushPlayerOut(side, x, y + offsetY, 16, 80, true);
                            break;
                        case 2:
                            if (playerState >= 7 && playerState != 13) {
                                playerSpeedY = 224;
                                break dispatch;
                            }
                            hurtPlayer(4);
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
                    if ((side = hitSide(x, y + levelObjects[index + 5] + topHeight - 4, topWidth, 8)) != -1 && side != -2) {
                        levelObjects[index + 4] = 1;
                        setPlayerState(15);
                    } else if (side != -2) {
                        levelObjects[index + 4] = 0;
                    }
                    if (levelObjects[index + 4] == 1) {
                        if (param < 0) {
                            if (levelObjects[index + 5] <= 32) {
                                levelObjects[index + 5] = 32;
                            } else {
                                levelObjects[index + 5] -= 4;
                            }
                        } else if (levelObjects[index + 5] >= (param << 4) + 32) {
                            levelObjects[index + 5] = (byte) ((param << 4) + 32);
                        } else {
                            levelObjects[index + 5] += 4;
                        }
                        playerX = x + (topWidth >> 1) << 7;
                        playerY = y + (levelObjects[index + 5] + topHeight + 15) << 7;
                        return;
                    }
                    if (param < 0) {
                        if (levelObjects[index + 5] >= -param << 5) {
                            levelObjects[index + 5] = (byte) (-param << 5);
                            return;
                        }
                        levelObjects[index + 5] += 4;
                        return;
                    }
                    if (levelObjects[index + 5] <= 32) {
                        levelObjects[index + 5] = 32;
                        return;
                    }
                    levelObjects[index + 5] -= 4;
                    return;
                }
            case 80:
                bossAnimTimer++;
                switch (bossPhase) {
                    case 1:
                        if (--bossExplodeTimer < 90 && bossY + bossSprites[0][0].height < 256) {
                            bossY++;
                        }
                        if (bossExplodeTimer == 0) {
                            endScreenTime = System.currentTimeMillis();
                            GameScreen3.instance.leaveGame(false, true);
                            break;
                        }
                        if (bossExplodeTimer > 0) {
                            bossExplosionOffsets[0] = bossExplosionOffsets[2];
                            bossExplosionOffsets[1] = bossExplosionOffsets[3];
                            bossExplosionOffsets[2] = nextRandom(bossSprites[0][0].width - bossSprites[5][0].width);
                            bossExplosionOffsets[3] = nextRandom(bossSprites[0][0].height - bossSprites[5][0].height);
                        }
                        if (bossExplodeTimer > 15) {
                            bossExplosionOffsets[4] = bossExplosionOffsets[6];
                            bossExplosionOffsets[5] = bossExplosionOffsets[7];
                            bossExplosionOffsets[6] = nextRandom(bossSprites[0][0].width - bossSprites[5][0].width);
                            bossExplosionOffsets[7] = nextRandom(bossSprites[0][0].height - bossSprites[5][0].height);
                        }
                        break;
                    case 3:
                    case 15:
                        if (bossX == bossTargetX && bossY == bossTargetY) {
                            bossPhase = 4;
                            bossSpeedY = 0;
                            bossSpeedX = bossFacing == 0 ? -1 : 1;
                            bossTargetX = bossX + ((bossFacing == 0 ? -1 : 1) << 2 << 4);
                            bossTargetY = bossY;
                            bossAnimTimer = 5;
                        }
                        break;
                    case 4:
                        bossBobAngle += 15;
                        bossBobY = 4 * sind(bossBobAngle) >> 10;
                        if (bossX == bossTargetX && bossY == bossTargetY) {
                            bossPhase = 5;
                            bossSpeedY = 0;
                            bossSpeedX = bossFacing == 0 ? 1 : -1;
                            bossTargetX = bossX + ((bossFacing == 0 ? 1 : -1) << 4);
                            bossTargetY = bossY;
                        }
                        break;
                    case 5:
                        bossBobAngle += 15;
                        bossBobY = 4 * sind(bossBobAngle) >> 10;
                        if (bossX == bossTargetX && bossY == bossTargetY) {
                            bossPhase = 6;
                            bossSpeedY = -1;
                            bossSpeedX = 0;
                            bossTargetX = bossX;
                            bossTargetY = bossY - 96;
                            bossBobY = 0;
                        }
                        break;
                    case 6:
                        if (bossX == bossTargetX && bossY == bossTargetY) {
                            bossPhase = 7;
                            bossSpeedX = 0;
                            bossSpeedY = 0;
                            bossWait = 30;
                        }
                        break;
                    case 7:
                        if (--bossWait == 0) {
                            bossPhase = 8;
                            bossTargetX = bossX = (playerX >> 7) - (bossSprites[0][0].width >> 1);
                            bossFacing = bossX > 576 ? 0 : 1;
                            bossTargetY = 256 - bossSprites[0][0].height - 15;
                            bossSpeedY = 4;
                        }
                        break;
                    case 8:
                        if (bossY >= bossTargetY) {
                            if (playerX >> 7 > bossX && bossFacing == 0 || playerX >> 7 < bossX && bossFacing == 1) {
                                bossPhase = 10;
                                bossPartX = bossFacing == 0 ? 42 : 2;
                                bossPartY = 14;
                                bombSpeedX = bossFacing == 0 ? 2 : -2;
                                bombSpeedY = -16;
                                bossSpeedX = 0;
                                bossSpeedY = 0;
                                bombGravity = 4;
                                bossAnimTimer = 0;
                                break;
                            }
                            bossPhase = 9;
                            bossPartX = 0;
                            bossPartY = 24;
                            bombSpeedX = bossFacing == 0 ? -8 : 8;
                            bombSpeedY = 0;
                            bossSpeedX = 0;
                            bossSpeedY = 0;
                            int part = bossFacing == 0 ? 9 : 10;
                            int reachY = bossY + bossPartOffsets[part][1] + bossBobY;
                            if (playerY >> 7 < reachY) {
                                bossReachUp = true;
                                break;
                            }
                            bossReachUp = false;
                        }
                        break;
                    case 9:
                        bossSwingPhase += 8;
                        if ((bossPartX = 64 - Math.abs(bossSwingPhase % 128 - 64)) == 0) {
                            bossPhase = 16;
                            int part = bossFacing == 0 ? 9 : 10;
                            int reachY = bossY + bossPartOffsets[part][1] + bossBobY;
                            if (playerY >> 7 < reachY) {
                                bossReachUp = true;
                                break;
                            }
                            bossReachUp = false;
                        }
                        break;
                    case 10:
                        {
                            if (bombFuse > 0) {
                                if (--bombFuse == 0) {
                                    bossPhase = 11;
                                    bossSpeedY = -1;
                                    bossSpeedX = 0;
                                    bossTargetX = bossX;
                                    bossTargetY = bossY - 96;
                                }
                                break;
                            }
                            bombSpeedY += bombGravity;
                            bossPartX += bombSpeedX;
                            bossPartY += bombSpeedY;
                            if (hitSide(bossX + bossPartX, bossY + bossPartY, bossSprites[4][0].width, bossSprites[4][0].height)
                                    != -1) {
                                hurtPlayer(0);
                            }
                            if (bossY + bossPartY + bossSprites[4][0].height > 256) {
                                bombSpeedX = 0;
                                bombSpeedY = 0;
                                bombGravity = 0;
                                bossPartY -= bossY + bossPartY + bossSprites[4][0].height - 256;
                                bombFuse = 10;
                                break;
                            }
                            if (bossX + bossPartX >= 448 && bossX + bossPartX + bossSprites[4][0].width <= 704) {
                                break;
                            }
                            bombSpeedX = 0;
                            break;
                        }
                    case 11:
                        if (bossX == bossTargetX && bossY == bossTargetY) {
                            bossPhase = 12;
                            bossSpeedX = 0;
                            bossSpeedY = 0;
                            int centerX = (playerX >> 7) - (bossSprites[0][0].width >> 1);
                            bossTargetX = centerX;
                            bossX = centerX;
                            bossFacing = centerX > 576 ? 0 : 1;
                            bossWait = 30;
                        }
                        break;
                    case 12:
                        if (--bossWait == 0) {
                            bossPhase = 13;
                            bossTargetX = bossX = (playerX >> 7) - (bossSprites[0][0].width >> 1);
                            bossFacing = bossX > 576 ? 0 : 1;
                            bossTargetY = 256 - bossSprites[0][0].height - 15;
                            bossSpeedY = 4;
                        }
                        break;
                    case 13:
                        if (bossY >= bossTargetY) {
                            bossPhase = 15;
                            bossSpeedY = -1;
                            bossTargetX = bossX;
                            bossTargetY = bossY - 16;
                        }
                        break;
                    case 14:
                        bossTargetX = bossX = (levelObjects[index + 7] << 7) + levelObjects[index + 2];
                        bossSpeedX = 0;
                        bossTargetX = bossY = (levelObjects[index + 8] << 7) + levelObjects[index + 3];
                        bossSpeedY = 0;
                        bossFacing = 0;
                        bossBobY = 0;
                        bossHurtTimer = 0;
                        bossExplodeTimer = 0;
                        bossAnimTimer = 0;
                        bossSwingPhase = 0;
                        bombFuse = 0;
                        trackedObject = index;
                        if ((playerX >> 7) + 64 > bossX) {
                            bossPhase = 3;
                            bossSpeedY = -1;
                            bossTargetX = bossX;
                            bossTargetY = bossY - (bossSprites[0][0].height + 48);
                        }
                        break;
                    case 16:
                        bossSwingPhase += 8;
                        if ((bossPartX = 64 - Math.abs(bossSwingPhase % 128 - 64)) == 0) {
                            bossPhase = 11;
                            bossSpeedY = -1;
                            bossSpeedX = 0;
                            bossTargetX = bossX;
                            bossTargetY = bossY - 96;
                        }
                        break;
                    default:
                        break;
                }
                if (bossPhase != 1) {
                    if (bossPhase != 3) {
                        if (hitSide(bossX + 41, bossY + bossBobY + 12, 12, 22) != -1) {
                            hurtPlayer(0);
                        } else {
                            int unusedFlag = 0;
                            int limbHit = -1;
                            if (bossPhase != 3 && bossPhase != 6 && bossPhase != 11 && bossPhase != 15) {
                                if (bossPhase != 1 && bossPhase != 8 && bossPhase != 13) {
                                    int part = bossFacing == 0 ? 2 : 12;
                                    int frame = bossAnimTimer & 1;
                                    limbHit = hitSide(bossX + bossPartOffsets[part][frame * 2], bossY + bossPartOffsets[part][frame * 2 + 1] + bossBobY,
                                            bossSprites[part][frame].width, bossSprites[part][frame].height);
                                }
                            } else {
                                int part = bossFacing == 0 ? 3 : 13;
                                int frame = bossAnimTimer & 1;
                                limbHit = hitSide(bossX + bossPartOffsets[part][frame * 2], bossY + bossPartOffsets[part][frame * 2 + 1] + bossBobY,
                                        bossSprites[part][frame].width, bossSprites[part][frame].height);
                            }
                            if (limbHit != -1) {
                                hurtPlayer(0);
                            } else {
                                int wobble = 0;
                                if (bossPhase == 4 || bossPhase == 5) {
                                    wobble = Math.abs(bossAnimTimer % 20 - 10) - 5;
                                }
                                int reachBack = 0;
                                if (bossPhase == 9) {
                                    reachBack = bossPartX;
                                }
                                int reachFront = 0;
                                if (bossPhase == 16) {
                                    reachFront = bossPartX;
                                }
                                if (bossFacing == 0) {
                                    reachBack = -reachBack;
                                    reachFront = -reachFront;
                                }
                                int part = bossFacing == 0 ? 9 : 10;
                                int frontX = bossX + bossPartOffsets[part][0] + wobble + reachFront;
                                int frontBaseY = bossY + bossPartOffsets[part][1];
                                int frontY;
                                if (bossReachUp) {
                                    frontY = frontBaseY - Math.abs(reachFront / 4);
                                } else {
                                    frontY = frontBaseY + Math.abs(reachFront / 4);
                                }
                                int backX = bossX + bossPartOffsets[part][0] - wobble + reachBack;
                                int backBaseY = bossY + bossPartOffsets[part][1];
                                int backY;
                                if (bossReachUp) {
                                    backY = backBaseY - Math.abs(reachBack / 4);
                                } else {
                                    backY = backBaseY + Math.abs(reachBack / 4);
                                }
                                if (hitSide(frontX, frontY, 32, 12) != -1) {
                                    hurtPlayer(0);
                                } else {
                                    if (hitSide(backX, backY, 32, 12) != -1) {
                                        hurtPlayer(0);
                                    }
                                }
                            }
                        }
                    }
                    if (playerState != 11) {
                        int bodyHit = hitSide(bossX, bossY + bossBobY, 41, 45);
                        if (!recovering && bossPhase != 3 && bodyHit != -1 && bodyHit != -2) {
                            if (bossHurtTimer == 0) {
                                levelObjects[index + 5]--;
                                bossHurtTimer = 20;
                            }
                            bounceOff(true);
                            if (levelObjects[index + 5] == 0) {
                                bossPhase = 1;
                                bossExplodeTimer = 120;
                                bossSpeedX = 0;
                                bossSpeedY = 0;
                                return;
                            }
                            break;
                        }
                        if (bossPhase != 3 && bodyHit == -2) {
                            hurtPlayer(0);
                            return;
                        }
                        if (bossHurtTimer > 0) {
                            bossHurtTimer--;
                        }
                        bossX += bossSpeedX;
                        bossY += bossSpeedY;
                        return;
                    }
                }
                break;
            case 82:
                {
                    int side;
                    if ((side = hitSide(x, y, 4, 64)) != 1 && side != 0 && side != -2) {
                        break;
                    }
                    playerSpeedY = -1650;
                    playerSpeedX = 1408;
                    playerFacing = 1;
                    setPlayerState(9);
                    break;
                }
            case 83:
                {
                    int side;
                    if ((side = hitSide(x + 12, y, 4, 64)) != 3 && side != 0 && side != -2) {
                        break;
                    }
                    playerSpeedY = -1650;
                    playerSpeedX = -1408;
                    playerFacing = -1;
                    setPlayerState(9);
                    return;
                }
            case 84:
                {
                    int base = levelObjects[index + 5] * 7;
                    int reaction = objectStates[base];
                    if (groundObject == -1) {
                        landOnObject(index, reaction, x, y);
                    }
                    updateMovingObject(index, param, x, y);
                    if (groundObject == -1) {
                        landOnObject(index, reaction, x, y);
                    }
                    if (groundObject != index) {
                        int baseOffscreen = x >= cameraX - 32 && x <= viewRight + 32 && y >= cameraY - 12 && y <= viewBottom + 12 ? 0 : 1;
                        int movedY = y + (objectStates[base + 4] >> 7);
                        int movedOffscreen = x >= cameraX - 32 && x <= viewRight + 32 && movedY >= cameraY - 12 && movedY <= viewBottom + 12 ? 0 : 1;
                        // reset the moving part once both positions are out of view
                        if (baseOffscreen != 0 && movedOffscreen != 0) {
                            objectStates[base + 4] = 0;
                            objectStates[base + 2] = 0;
                        }
                        int side;
                        switch (side = hitSide(x + (objectStates[base + 3] >> 7), y + (objectStates[base + 4] >> 7), 32, 12)) {
                            case -2:
                                if (playerX < x << 7) {
                                    pushPlayerOut(3, x, y, 32, 12, false);
                                    break dispatch;
                                }
                                pushPlayerOut(1, x, y, 32, 12, false);
                                break;
                            case 1:
                            case 3:
                                pushPlayerOut(side, x, y, 32, 12, false);
                                break dispatch;
                            case 2:
                                if (playerState >= 7) {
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
                    int base = levelObjects[index + 5] * 7;
                    int reaction = objectStates[base];
                    if (groundObject == -1) {
                        landOnObject(index, reaction, x, y);
                    }
                    if (levelObjects[index + 4] != 1 && groundObject == index) {
                        levelObjects[index + 4] = 1;
                        objectStates[base + 5] = param == 0 ? -256 : 256;
                    }
                    updateMovingObject(index, param, x, y);
                    if (groundObject == index) {
                        int onBoard = 1;
                        if (param == 0 && (playerX < x || playerX > (x + objectWidths[reaction] - 1 << 7) + objectStates[base + 3])) {
                            onBoard = 0;
                        } else if (param == 1 && (playerX < (x - 1 << 7) + objectStates[base + 3] || playerX > x + objectWidths[reaction] << 7)) {
                            onBoard = 0;
                        }
                        if (onBoard == 0) {
                            playerSpeedX = playerSpeed;
                            playerSpeedY = 0;
                            setPlayerState(7);
                        }
                        return;
                    }
                    break;
                }
            case 88:
                if (playerX >> 7 > x + 16) {
                    levelObjects[index + 4] = 1;
                }
                if (levelObjects[index + 4] == 1) {
                    if (levelObjects[index + 5] < 0) {
                        levelObjects[index + 5] += 2;
                    }
                    pushPlayerOut(hitSide(x, y + levelObjects[index + 5], 8, 32), x, y + levelObjects[index + 5], 8, 32, true);
                    return;
                }
                break;
            default:
                break;
        }
    }


    private static void updateMovingObject( int index, int speed, int cellX, int cellY ) {
        boolean dropPlayer = false;
        boolean carried = false;

        final int base = levelObjects[index + 5 ] * 7;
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

                    if ( groundObject  == index ) {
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
                final int width = objectWidths[ kind ];

                if ( cellX < cameraX - width || cellX > viewRight || cellY < cameraY - 16 || cellY > viewBottom ) {
                    if ( ( cellY << 7 ) + objectStates[ base + 4 ] >> 14 > mapHeight ) {
                        objectStates[ base + 4 ] = 0;
                        objectStates[ base + 6 ] = 0;
                        levelObjects[ index + 4 ] = ( byte ) ( motion == 1 ? 0 : 2 );
                    }
                    dropPlayer = true;
                } else if ( groundObject  == index ) {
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
                        levelObjects[ index + 4 ] = 2;
                        objectStates[ base + 1 ] = 0;
                    }

                    if ( groundObject  == index ) {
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
                if ( groundObject  == index ) {
                    int turn = -( playerSpeed / 256 );
                    if ( playerSpeed != 0 ) {
                        turn += playerSpeed > 0 ? -2 : 2;
                    }

                    if ( objectStates[ base + 4 ] + ( turn / 2 << 7 ) <= ( levelObjects[ index + 1 ] ) << 4 << 7 ) {
                        objectStates[ base + 2 ] = ( objectStates[ ( base ) + 2 ] + 20 + turn ) % 20;
                        objectStates[ ( base ) + 4 ] += turn / 2 << 7;
                    } else {
                        dropPlayer = true;
                    }
                    playerY = ( ( cellY ) << 7 ) + objectStates[ ( base ) + 4 ] + objectSurfaceY( kind, playerX - ( ( cellX ) << 7 ) );
                    carried = true;
                }
                break;

            case 11:
                boolean onScreen = ( levelObjects[ index + 7 ] << 7 ) + levelObjects[ index + 2 ] >= cameraX - 64 && ( levelObjects[ index + 7 ] << 7 ) + levelObjects[ index + 2 ] <= viewRight + 64 && ( levelObjects[ index + 8 ] << 7 ) + levelObjects[ index + 3 ] >= cameraY - 16 && ( levelObjects[ index + 8 ] << 7 ) + levelObjects[ index + 3 ] <= viewBottom;

                if ( levelObjects[ index + 4 ] == 1 ) {
                    if ( levelObjects[ index + 1 ] == 0 && objectStates[ base + 3 ] > -8192 ) {
                        objectStates[ base + 3 ] += objectStates[ base + 5 ];
                    } else if ( levelObjects[ index + 1 ] == 1 && objectStates[ base + 3 ] < 8192 ) {
                        objectStates[ base + 3 ] += objectStates[ base + 5 ];
                    } else {
                        if ( !onScreen ) {
                            objectStates[ base + 3 ] = 0;
                            levelObjects[ index + 4 ] = 0;
                        }
                    }
                }

                break;
        }
        if ( groundObject  == index ) {
            if ( carried && playerState != 10 ) {
                final boolean positiveRange = speed > 0;
                final boolean returning = objectStates[ base + 1 ] == 1 || objectStates[ base + 1 ] == 2;

                if ( ( positiveRange && returning || !positiveRange && !returning || objectStates[ base ] == 27 ) && tileKindOf( tileIndexAt( playerX >> 11, playerY - 1920 >> 11 ) ) != -1 ) {
                    hurtPlayer( 4 );
                    return;
                }
            }

            if ( dropPlayer ) {
                playerSpeedX = playerSpeed;
                playerSpeedY = 0;
                setPlayerState( 7 );
                if ( motion == 10 ) {
                    moveInAir();
                }
            }
        }
    }

    private static void spawnEnemy( int x, int y, int entity, int object ) {
        enemies[ ( entity ) + 1 ] = y;
        enemies[ ( entity ) + 11 ] = x;

        enemies[ ( entity ) + 2 ] = x;
        enemies[ ( entity ) + 3 ] = y;

        final byte kind = levelObjects[ object + 1 ];

        enemies[ ( entity ) + 0 ] = kind;
        enemies[ ( entity ) + 6 ] = 0;
        enemies[ ( entity ) + 10 ] = object;
        final int actor = Board.newSlot();

        switch ( kind ) {
            case 11:
                Board.setAnimation( actor, enemySprites[ 0 ] );
                enemies[ ( entity ) + 7 ] = 0;
                break;

            case 12:
                enemies[ ( entity ) + 7 ] = 20;
                Board.setAnimation( actor, enemySprites[4] );
                break;

            case 13:
                enemies[ ( entity ) + 4 ] = 176;
                enemies[ ( entity ) + 7 ] = 1;
                Board.setAnimation( actor, enemySprites[0] );
                break;
            case 14:
                Board.setAnimation( actor, enemySprites[ 3 ] );
                break;
            case 15:
                Board.setAnimation( actor, enemySprites[ 5 ] );
                break;
            default:
                break;
        }
        enemies[ ( entity ) + 9 ] = actor;
        updateEnemies();
    }

    private static void updateEnemies() {
        if ( playerState == 11 ) {
            return;
        }

        // each entity occupies 12 consecutive slots of enemies
        for ( int i = 0; i < enemies.length; i += 12 ) {
            int objType;

            if ( ( objType = enemies[ i ] ) == -1 ) {
                continue;
            }
            final int rawX = enemies[ ( i ) + 2 ];
            final int rawY = enemies[ ( i ) + 3 ];
            final int tileX = rawX >> 14;
            final int tileY = rawY >> 14;
            final int pixX = rawX >> 7;
            final int pixY = rawY >> 7;
            final int playerTileX = playerX >> 14;
            final int playerTileY = playerY >> 14;

            if ( Math.abs( tileX - playerTileX ) <= 8 && Math.abs( tileY - playerTileY ) <= 8 || ( pixX ) + 16 >= cameraX && ( pixX ) <= viewRight && ( pixY ) + 16 >= cameraY && ( pixY ) <= viewBottom ) {
                final int actor = enemies[ ( i ) + 9 ];
                final Object unusedSprite = null;
                final int frame = Board.currentFrames[ actor ];
                Sprite sprite = Board.sprites[ actor ][ frame ];
                final int unusedX = 0;
                final int spriteHeight = sprite.height << 7;

                if ( objType != 4 && playerState != 10 && hitSide( pixX, pixY, sprite.width, sprite.height ) != -1 ) {
                    if ( playerState == 8 || playerState == 6 || playerState == 13 ) {
                        if ( objType == 12 && enemies[ ( i ) + 6 ] == 2 && !recovering && !invincible ) {
                            hurtPlayer( 0 );
                        } else {
                            if ( playerState == 8 && playerSpeedY >= 0 ) {
                                bounceOff( false );
                            }
                            removeEnemy( i, true );
                        }
                    } else if ( invincible ) {
                        removeEnemy( i, true );
                    } else if ( !recovering ) {
                        hurtPlayer( 0 );
                        return;
                    }
                }

                int offsetX, offsetY;
                switch ( enemies[ i ] ) {
                    case 4:
                        Board.animate( actor );
                        enemies[ ( i ) + 5 ] += 224;
                        enemies[ ( i ) + 2 ] += enemies[ ( i ) + 4 ];
                        enemies[ ( i ) + 3 ] += enemies[ ( i ) + 5 ];
                        final int fallX = enemies[ ( i ) + 2 ];
                        final int fallY = enemies[ ( i ) + 3 ];
                        if ( enemies[ ( i ) + 5 ] > 0 ) {
                            // bottom edge of the sprite, tested against the ground level of its cell
                            final int bottom = fallY + spriteHeight;
                            final int cellCol = fallX >> 11;
                            final int cellRow = bottom >> 11;
                            final int cell = tileIndexAt( cellCol, cellRow );
                            final int kind = tileKindOf( cell );
                            final int depth = ( bottom >> 7 ) - ( cellRow << 4 );
                            if ( kind >= 0 && kind < 19 && depth >= tileSurfaceOffsets[ cell ] ) {
                                enemies[ ( i ) + 3 ] -= depth - tileSurfaceOffsets[ cell ] + 1 << 7;
                                enemies[ ( i ) + 4 ] = -592;
                                enemies[ ( i ) + 5 ] = -1280;
                                if ( enemies[ ( i ) + 6 ] == 0 ) {
                                    Board.setAnimation( actor, effectSprites[ 2 ] );
                                }
                            }
                        }
                        break;
                    case 11:
                        Board.animate( actor );
                        final int homeY = enemies[ ( i ) + 1 ];
                        final int homeX = enemies[ ( i ) + 11 ];
                        switch ( enemies[ ( i ) + 6 ] ) {
                            case 0:
                                if ( enemies[ ( i ) + 7 ]++ > 10 ) {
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
                                    enemies[ ( i ) + 4 ] = 0;
                                    enemies[ ( i ) + 5 ] = 0;

                                    if ( distY < 59 && distX < 59 ) {
                                        if ( distX > 29 ) {
                                            if ( toPlayerX > 0 ) {
                                                enemies[ ( i ) + 4 ] = 1024;
                                            } else {
                                                enemies[ ( i ) + 4 ] = -1024;
                                            }
                                        } else if ( toPlayerX > 0 ) {
                                            enemies[ ( i ) + 4 ] = 512;
                                        } else {
                                            enemies[ ( i ) + 4 ] = -512;
                                        }
                                        if ( distY > 29 ) {
                                            if ( toPlayerY > 0 ) {
                                                enemies[ ( i ) + 5 ] = 1024;
                                            } else {
                                                enemies[ ( i ) + 5 ] = -1024;
                                            }
                                        } else if ( toPlayerY - 8 > 0 ) {
                                            enemies[ ( i ) + 5 ] = 512;
                                        } else {
                                            enemies[ ( i ) + 5 ] = -512;
                                        }
                                        enemies[ ( i ) + 6 ]++;
                                        if ( toPlayerX > 0 ) {
                                            Board.setAnimation( actor, enemySprites[ 1 ] );
                                        } else {
                                            Board.setAnimation( actor, enemySprites[ 0 ] );
                                        }
                                    }
                                }
                                break;

                            case 2:
                                if ( enemies[ ( i ) + 7 ]++ > 20 ) {
                                    enemies[ ( i ) + 5 ] = -enemies[ ( i ) + 5 ];
                                    enemies[ ( i ) + 4 ] = -enemies[ ( i ) + 4 ];
                                    enemies[ ( i ) + 6 ]++;
                                }

                                break;

                            case 1:
                                int homeDistX;
                                int homeDistY;

                                enemies[ ( i ) + 2 ] += enemies[ ( i ) + 4 ];
                                enemies[ ( i ) + 3 ] += enemies[ ( i ) + 5 ];
                                if ( ( homeDistX = homeX - rawX >> 7 ) < 0 ) {
                                    homeDistX = -homeDistX;
                                }
                                if ( ( homeDistY = homeY - rawY >> 7 ) < 0 ) {
                                    homeDistY = -homeDistY;
                                }
                                if ( homeDistY <= 30 && homeDistX <= 30 ) {
                                    break;
                                }
                                enemies[ ( i ) + 7 ] = 0;
                                enemies[ ( i ) + 6 ]++;
                                break;

                            case 3:
                                enemies[ ( i ) + 2 ] += enemies[ ( i ) + 4 ];
                                enemies[ ( i ) + 3 ] += enemies[ ( i ) + 5 ];
                                if ( ( offsetX = homeX - rawX >> 7 ) < 0 ) {
                                    offsetX = -offsetX;
                                }
                                if ( ( offsetY = homeY - rawY >> 7 ) < 0 ) {
                                    offsetY = -offsetY;
                                }

                                if ( offsetY <= 0 && offsetX <= 0 ) {
                                    enemies[ ( i ) + 3 ] = homeY;
                                    enemies[ ( i ) + 2 ] = enemies[ ( i ) + 11 ];
                                    enemies[ ( i ) + 7 ] = 0;
                                    enemies[ ( i ) + 6 ] = 0;
                                }
                                break;
                        }
                        break;
                    case 12:
                        Board.animate( actor );
                        switch ( enemies[ ( i ) + 6 ] ) {
                            case 0:
                                if ( ( offsetX = playerX - rawX >> 7 ) < 0 ) {
                                    if ( rawX >= enemies[ ( i ) + 11 ] - 8192 ) {
                                        enemies[ ( i ) + 4 ] = -208;
                                        Board.setAnimation( actor, enemySprites[ 4 ] );

                                    } else {
                                        enemies[ ( i ) + 4 ] = 208;
                                        Board.setAnimation( actor, enemySprites[ 5 ] );
                                    }
                                } else if ( rawX > enemies[ ( i ) + 11 ] + 8192 ) {
                                    enemies[ ( i ) + 4 ] = -208;
                                    Board.setAnimation( actor, enemySprites[ 4 ] );
                                } else {
                                    enemies[ ( i ) + 4 ] = 208;
                                    Board.setAnimation( actor, enemySprites[ 5 ] );
                                }

                                if ( ( offsetY = playerY - rawY >> 7 ) < 0 ) {
                                    enemies[ ( i ) + 5 ] = -17 << GameScreen3.randomInt( 4 );
                                } else {
                                    enemies[ ( i ) + 5 ] = 17 << GameScreen3.randomInt( 4 );
                                }
                                enemies[ ( i ) + 6 ]++;
                                break;

                            case 2:
                                enemies[ ( i ) + 8 ]--;
                                if ( enemies[ ( i ) + 8 ] < 0 ) {
                                    enemies[ ( i ) + 8 ] = 10;
                                    enemies[ ( i ) + 7 ]++;
                                    if ( enemies[ ( i ) + 7 ] > 2 ) {
                                        enemies[ ( i ) + 6 ] = 0;
                                        enemies[ ( i ) + 7 ] = 20;
                                    }
                                }
                                break;
                            case 1:
                                enemies[ ( i ) + 2 ] += enemies[ ( i ) + 4 ];
                                enemies[ ( i ) + 3 ] += enemies[ ( i ) + 5 ];
                                if ( ( offsetX = playerX - rawX >> 7 ) < 0 ) {
                                    offsetX = -offsetX;
                                }
                                if ( offsetX > 40 ) {
                                    enemies[ ( i ) + 7 ]--;
                                    if ( enemies[ ( i ) + 7 ] < 0 ) {
                                        enemies[ ( i ) + 7 ] = 0;
                                        enemies[ ( i ) + 8 ] = 10;
                                        enemies[ ( i ) + 6 ] = 2;
                                    }
                                    if ( offsetX > 60 ) {
                                        enemies[ ( i ) + 6 ] = 0;
                                    }
                                }
                                break;
                        }
                        break;
                    case 13:
                        switch ( enemies[ ( i ) + 6 ] ) {
                            case 0:
                                final int spriteW = sprite.width << 7;
                                final int spriteH = sprite.height << 7;

                                enemies[ ( i ) + 2 ] += enemies[ ( i ) + 4 ];
                                final int movedX = enemies[ ( i ) + 2 ];
                                final int column;
                                if ( enemies[ ( i ) + 4 ] < 0 ) {
                                    column = movedX >> 11;
                                } else {
                                    column = movedX + spriteW - 1 >> 11;
                                }

                                if ( tileKindOf( tileIndexAt( column, rawY + spriteH + 1024 >> 11 ) ) != 1 ) {
                                    if ( enemies[ ( i ) + 4 ] < 0 ) {
                                        enemies[ ( i ) + 2 ] = column + 1 << 11;
                                    } else {
                                        enemies[ ( i ) + 2 ] = ( column << 4 ) - sprite.width << 7;
                                    }
                                    enemies[ ( i ) + 4 ] = -enemies[ ( i ) + 4 ];
                                }

                                if ( playerX > movedX - bodyReach( i ) && playerX < movedX ) {
                                    enemies[ ( i ) + 6 ] = 1;
                                }
                                break;
                            case 1:
                                if ( enemies[ ( i ) + 7 ] < 8 ) {
                                    enemies[ ( i ) + 7 ]++;
                                } else {
                                    enemies[ ( i ) + 6 ] = 2;
                                }
                                break;

                            case 2:
                                if ( enemies[ ( i ) + 7 ] > 2 ) {
                                    enemies[ ( i ) + 7 ]--;
                                } else {
                                    if ( playerX > rawX - bodyReach( i ) && playerX < rawX ) {
                                        enemies[ ( i ) + 6 ] = 1;
                                    } else {
                                        enemies[ ( i ) + 6 ] = 0;
                                    }
                                }
                                break;
                        }

                        if ( playerState == 10 ) {
                            break;
                        }
                        final int range = bodyLength( i );

                        if ( hitSide( pixX - range, pixY, range, sprite.height ) != -1 ) {
                            if ( invincible ) {
                                removeEnemy( i, true );
                            } else {
                                if ( !recovering ) {
                                    hurtPlayer( 0 );
                                }
                            }
                        }
                        break;
                    case 14:
                        switch ( enemies[ ( i ) + 6 ] ) {
                            case 0:
                                enemies[ ( i ) + 7 ] = 0;
                                enemies[ ( i ) + 8 ] = 8;
                                if ( playerX > rawX - 6144 && playerX < rawX && playerY > rawY - 2048 && playerY < rawY + 4096 ) {
                                    enemies[ ( i ) + 6 ] = 1;
                                    enemies[ ( i ) + 7 ] = 0;
                                    enemies[ ( i ) + 8 ] = 0;
                                }

                                break;
                            case 1:
                                enemies[ ( i ) + 7 ] -= 4;
                                enemies[ ( i ) + 8 ] += 4 * cosd( 4 * enemies[ ( i ) + 7 ] ) >> 10;

                                if ( hitSide( pixX + enemies[ ( i ) + 7 ],
                                        pixY + enemies[ ( i ) + 8 ], 2 * enemySprites[ 4 ][ 0 ].width, enemySprites[ 4 ][ 0 ].height ) != -1 ) {
                                    if ( !recovering && !invincible ) {
                                        hurtPlayer( 0 );
                                    }
                                }
                                offsetX = pixX + enemies[ ( i ) + 7 ] - cameraX;
                                offsetY = pixY + enemies[ ( i ) + 8 ] - cameraY;
                                if ( offsetX < 0 || offsetX > 132 || offsetY < 0 || offsetY > 176 ) {
                                    enemies[ ( i ) + 6 ] = 2;
                                }
                                break;
                        }
                        break;

                    case 15:
                        switch ( enemies[ ( i ) + 6 ] ) {
                            case 0:
                                enemies[ ( i ) + 7 ] = enemySprites[ 3 ][ 0 ].width;
                                enemies[ ( i ) + 8 ] = 8;
                                if ( playerX < rawX + 6144 && playerX > rawX && playerY > rawY - 2048 && playerY < rawY + 4096 ) {
                                    enemies[ ( i ) + 6 ] = 1;
                                    enemies[ ( i ) + 7 ] = enemySprites[ 3 ][ 0 ].width;
                                    enemies[ ( i ) + 8 ] = 0;
                                }
                                break;
                            case 1:
                                enemies[ ( i ) + 7 ] += 4;
                                enemies[ ( i ) + 8 ] += 4 * cosd( 4 * enemies[ ( i ) + 7 ] ) >> 10;
                                if ( hitSide( pixX + enemies[ ( i ) + 7 ],
                                        pixY + enemies[ ( i ) + 8 ], 2 * enemySprites[6][0].width, enemySprites[6][0].height ) != -1 ) {
                                    if ( !recovering && !invincible ) {
                                        hurtPlayer( 0 );
                                    }
                                }
                                offsetX = pixX + enemies[ ( i ) + 7 ] - cameraX;
                                offsetY = pixY + enemies[ ( i ) + 8 ] - cameraY;
                                if ( offsetX < 0 || offsetX > 132 || offsetY < 0 || offsetY > 176 ) {
                                    enemies[ ( i ) + 6 ] = 2;
                                }
                                break;
                        }
                        break;
                }
            } else {
                removeEnemy( i, false );
            }
        }
    }


    private static int bodyLength(int entity) {
        short segment = enemySprites[1][0].width;
        return enemySprites[2][0].width + (enemies[entity + 7] - 2) * segment;
    }

    private static int bodyReach(int entity) {
        return bodyLength(entity) + 32 << 7;
    }

    private static void removeEnemy(int entity, boolean destroyed) {
        if (destroyed) {
            levelObjects[enemies[entity + 10] + 4] = 2;
            enemies[entity] = 4;
            enemies[entity + 6] = 0;
            enemies[entity + 4] = 0;
            enemies[entity + 5] = -1280;
            int actor = enemies[entity + 9];
            int frame = Board.currentFrames[actor];
            Sprite sprite;
            int width = (sprite = Board.sprites[actor][frame]).width << 7;
            int height = sprite.height << 7;
            enemies[entity + 2] += (width >> 1) - (width >> 2);
            enemies[entity + 3] += (height >> 1) - (height >> 2);
            Board.setAnimation(actor, effectSprites[1]);
            // rising score for consecutive hits
            score += scoreSteps[enemyChain++];
            redrawScore = true;
            if (enemyChain == scoreSteps.length) {
                enemyChain--;
            }
            return;
        }
        enemies[entity] = -1;
        int actor = enemies[entity + 9];
        Board.active[actor] = false;
        Board.count--;
    }

    private static void setRings(int amount) {
        // one extra life every 100 rings
        if (amount > rings) {
            lives += amount / 100 - rings / 100;
            redrawLives = true;
        }
        rings = amount;
        redrawRings = true;
        redrawBackground = true;
    }

    private static void giveMonitorItem(int item) {
        switch (item) {
            case 0:
                setRings(rings + 10);
                return;
            case 1:
                invincible = true;
                invincibilityTimer = 350;
                return;
            case 2:
                shieldActive = true;
                return;
            case 3:
                lives++;
                redrawLives = true;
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
            if (lookOffsetY <= 0 && lookOffsetY > -31) {
                lookOffsetY -= 3;
                return;
            }
        } else if (lookOffsetY >= 0 && lookOffsetY < 46) {
            lookOffsetY += 3;
        }
    }

    private static void releaseJumpLag() {
        if (jumpStartY != 0) {
            int baseY = (playerY >> 7) - 63 - 16;
            if (currentLevel == 2) {
                baseY = (playerY >> 7) - 94 - 16;
            }
            cameraCatchUpY = cameraY - baseY;
            jumpStartY = 0;
        }
    }

    private static void updateView() {
        if (lookOffsetY > 0 && !GameScreen3.isHeld(2)) {
            if ((lookOffsetY -= 3) < 0) {
                lookOffsetY = 0;
            }
        } else if (lookOffsetY < 0 && !GameScreen3.isHeld(16) && (lookOffsetY += 3) > 0) {
            lookOffsetY = 0;
        }
        if (cameraCatchUpY > 0) {
            if ((cameraCatchUpY -= 10) < 0) {
                cameraCatchUpY = 0;
            }
        } else if (cameraCatchUpY < 0 && (cameraCatchUpY += 10) > 0) {
            cameraCatchUpY = 0;
        }
        int jumpLag = 0;
        if (jumpStartY != 0) {
            int pixelY = playerY >> 7;
            if ((jumpLag = jumpStartY - pixelY) > 31) {
                jumpLag = 31;
            } else if (jumpLag < 0) {
                jumpLag = 0;
                jumpStartY = 0;
            }
        }
        cameraX = (playerX >> 7) - 66;
        if (currentLevel == 2) {
            cameraY = (playerY >> 7) - 94 - 16 + lookOffsetY + jumpLag + cameraCatchUpY;
        } else {
            cameraY = (playerY >> 7) - 63 - 16 + lookOffsetY + jumpLag + cameraCatchUpY;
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
        viewRight = cameraX + 132 - 1;
        viewBottom = cameraY + 126 - 1;
    }

    public static void update() {
        switch (gameState) {
            case 0:
                lives = 3;
                score = 0;
                lastScore = 0;
                checkpointOffset = 0;
                break;
            case 1:
                break;
            case 2:
                if (AppConfig.cheatsEnabled) {
                    if (GameScreen3.consumeKey(50)) {
                        cheatKeys.addElement(new Integer(2));
                    } else if (GameScreen3.consumeKey(52)) {
                        cheatKeys.addElement(new Integer(4));
                    }
                    for (int idx = 0; idx < cheatKeys.size(); idx++) {
                        if (((Integer) cheatKeys.elementAt(idx)).intValue() != cheatCode[idx]) {
                            cheatKeys.removeAllElements();
                        }
                    }
                    // full sequence: ends the act
                    if (cheatKeys.size() == 6) {
                        endScreenTime = System.currentTimeMillis();
                        gameState = 5;
                        cheatKeys.removeAllElements();
                    }
                }
                if (GameScreen3.consumeKey(128)) {
                    GameScreen3.instance.leaveGame(true, false);
                    return;
                }
                previousX = playerX;
                previousY = playerY;
                updatePlayer();
                if (gameState == 5) {
                    ringBonus = rings * 100;
                    long elapsed = elapsedTime;
                    for (int idx = 0; idx < timeBonusSteps.length; idx += 2) {
                        if (elapsed < timeBonusSteps[idx] * 1000) {
                            timeBonus = timeBonusSteps[idx + 1] * 1000;
                            break;
                        }
                    }
                } else {
                    if (recovering && --recoveryTimer == 0) {
                        recovering = false;
                    }
                    if (invincible && --invincibilityTimer == 0) {
                        invincible = false;
                    }
                    if (elapsedTime > 1200000L && !timeOver && playerState != 12) {
                        timeOver = true;
                        hurtPlayer(4);
                        redrawTime = true;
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
                    if ((tick = System.currentTimeMillis() / 900L) != clockTick && !timeOver) {
                        redrawTime = true;
                        redrawBackground = true;
                        clockTick = tick;
                    }
                    if (redrawScore) {
                        // extra life every 50000 points
                        if (lastScore % 50000 > score % 50000) {
                            lives++;
                            redrawLives = true;
                            redrawBackground = true;
                        }
                        lastScore = score;
                    }
                }
                if (playerState != 11) {
                    int firstCol = cameraX >> 7;
                    int firstRow = cameraY >> 7;
                    int lastCol = viewRight >> 7;
                    int lastRow = viewBottom >> 7;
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
                                    if (obj != trackedObject) {
                                        tickObject(obj, cellX, cellY);
                                    }
                                    n++;
                                    obj += 9;
                                }
                            }
                        }
                    }
                    for (int idx = 0; idx < platformOffsets.length; idx++) {
                        int index = platformOffsets[idx];
                        byte kind = levelObjects[index + 1];
                        int base = levelObjects[index + 5] * 7;
                        if (objectStates[base + 2] == 0) {
                            updateMovingObject(index, kind, 0, 0);
                        }
                        objectStates[base + 2] = 0; // clears the moved flag
                    }
                    if (trackedObject != -1) {
                        if (levelObjects[trackedObject + 4] == 2) {
                            trackedObject = -1;
                        } else {
                            tickObject(trackedObject, levelObjects[trackedObject + 7] << 7, levelObjects[trackedObject + 8] << 7);
                        }
                    }
                    Board.animate(ringAnimSlot);
                    Board.animate(monitorAnimSlot);
                    updateEnemies();
                    int tile;
                    if ((playerState < 7 || playerState == 13) && currentLevel == 1 && !recovering && groundObject == -1
                            && ((tile = tileIndexAt(playerX >> 11, playerY >> 11)) == 80 || tile == 81)) {
                        hurtPlayer(0);
                    }
                    if (scatteredRingCount > 0) {
                        if (--scatterTimer == 0) {
                            scatteredRingCount = 0;
                        } else {
                            int ringSize = ringHeight << 7;
                            int last = scatteredRingsEnd;
                            for (int idx = 0; idx <= last; idx += 4) {
                                int particleX = scatteredRings[idx];
                                int particleY;
                                if ((particleY = scatteredRings[idx + 1]) != 0) {
                                    int velocityX = scatteredRings[idx + 2];
                                    int velocityY = scatteredRings[idx + 3] + 112; // gravity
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
                                    boolean tooSoon = scatterTimer > 45;
                                    if (settled) {
                                        scatteredRings[idx + 1] = 0; // removes the particle
                                        scatteredRingCount--;
                                    } else if (!tooSoon && newX > minX && newX < maxX && newY > minY && newY < maxY) { // particle collected by the player
                                        setRings(rings + 1);
                                        scatteredRings[idx + 1] = 0; // removes the particle
                                        scatteredRingCount--;
                                    } else {
                                        scatteredRings[idx] = newX;
                                        scatteredRings[idx + 1] = newY;
                                        scatteredRings[idx + 2] = velocityX;
                                        scatteredRings[idx + 3] = velocityY;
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
                if (System.currentTimeMillis() - endScreenTime <= 3000L && !GameScreen3.consumeKey(16) && !GameScreen3.consumeKey(32)) {
                    return;
                }
                if (timeOver && lives > 0) {
                    timeOver = false;
                    gameState = 3;
                    return;
                }
                gameState = 0;
                GameScreen3.instance.leaveGame(false, false);
                return;
            case 5:
                {
                    if (System.currentTimeMillis() - endScreenTime <= 3000L && !GameScreen3.consumeKey(16)
                            && !GameScreen3.consumeKey(32)) {
                        return;
                    }
                    GameScreen2.command(1);
                    checkpointOffset = 0;
                    if (currentLevel == 2 && currentAct == GameListener.ACT_COUNTS[currentLevel] - 1 || AppConfig.demoMode > 0) {
                        GameScreen3.instance.leaveGame(false, true);
                        return;
                    }
                    score += ringBonus + timeBonus;
                    try {
                        actPanelTime = System.currentTimeMillis();
                        if (currentAct == GameListener.ACT_COUNTS[currentLevel] - 1) {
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
                if (System.currentTimeMillis() - actPanelTime > 2000L) {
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
        actPanelTime = System.currentTimeMillis();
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
        int base = levelObjects[obj + 5] * 7;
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
        if (groundObject == obj) {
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
                    if (motion == 6 && groundObject != obj) {
                        if (motion == 6 && levelObjects[obj + 1] > 0) {
                            levelObjects[obj + 4] = 0;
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
                    if (motion == 6 && groundObject != obj) {
                        if (motion == 6 && levelObjects[obj + 1] < 0) {
                            levelObjects[obj + 4] = 0;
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
            if (groundObject == obj) {
                int nextX = playerX + speed;
                int direction = speed > 0 ? 1 : -1;
                int hit;
                if ((hit = checkMove(nextX, playerY, direction, 0, true)) == 0 || hit == 1) {
                    // hit something: the player falls off the platform
                    groundObject = -1;
                    if (playerState == 6) {
                        setPlayerState(8);
                    } else {
                        setPlayerState(7);
                    }
                    playerSpeedY = 0;
                    playerSpeedX = 0;
                    moveInAir();
                    objectStates[base + 2] = 1;
                    return false;
                }
                playerX = nextX;
            }
        } else {
            objectStates[base + 4] = newPos;
            objectStates[base + 6] = speed;
            if (groundObject == obj) {
                playerY = (cellY << 7) + newPos + objectSurfaceY(kind, playerX - (cellX << 7));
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
