/*
 * Keeps up to 32 animation slots in static parallel arrays indexed by slot. The arrays are
 * allocated on the first newSlot call, so every other method needs newSlot to have run first. A
 * caller takes a slot, gives it frames with placeSprites, setAnimation or reserve, then calls
 * animate once per tick and reads currentFrames.
 */
package unnamed;

/** Animation slots: parallel per-slot arrays of frame sets, frame positions and delays. */
public final class Board {

    private static final int SLOTS = 32;

    public static int count;
    public static boolean[] active;
    public static Sprite[][] sprites;
    /**
     * Frame to draw: the cycle index itself, or the byte at that index when the slot has a frame
     * sequence.
     */
    public static int[] currentFrames;
    public static int[] frameIndices;
    public static int[] frameCounts;
    public static byte[][] frameSequences;
    public static int[] frameDelays;
    public static int[] timers;

    private Board() {
    }

    public static int newSlot() {
        if (active == null) {
            active = new boolean[SLOTS];
            sprites = new Sprite[SLOTS][];
            currentFrames = new int[SLOTS];
            frameIndices = new int[SLOTS];
            frameCounts = new int[SLOTS];
            frameSequences = new byte[SLOTS][];
            frameDelays = new int[SLOTS];
            timers = new int[SLOTS];
            count = 0;
        }
        int slot = 0;
        // Takes the lowest-numbered slot not marked active.
        while (active[slot]) {
            slot++;
        }
        active[slot] = true;
        sprites[slot] = null;
        frameSequences[slot] = null;
        count++;
        return slot;
    }

    public static void reserve(int slot, int frameCount) {
        frameCounts[slot] = frameCount;
        frameSequences[slot] = null;
        restart(slot, 1);
    }

    public static void placeSprites(int slot, Sprite[] frames, int delay) {
        sprites[slot] = frames;
        frameCounts[slot] = frames.length;
        frameSequences[slot] = null;
        restart(slot, delay);
    }

    /**
     * Compares by reference: passing the array already set keeps the position, the timer and the
     * old delay, and the new delay is ignored.
     */
    public static void setAnimation(int slot, Sprite[] frames, int delay) {
        if (sprites[slot] != frames) {
            placeSprites(slot, frames, delay);
        }
    }

    public static void setAnimation(int slot, Sprite[] frames) {
        placeSprites(slot, frames, 1);
    }

    /**
     * Steps only when the decremented timer reaches 0, then reloads it, so a delay of 2 from a
     * fresh restart gives frames 0, 1, 1, 2, 2, 0 over six calls.
     */
    public static void animate(int slot) {
        if (--timers[slot] > 0) {
            return;
        }
        timers[slot] = frameDelays[slot];
        int index = frameIndices[slot] + 1;
        if (index >= frameCounts[slot]) {
            index = 0;
        }
        frameIndices[slot] = index;
        currentFrames[slot] = frameSequences[slot] != null ? frameSequences[slot][index] : index;
    }

    private static void restart(int slot, int delay) {
        frameDelays[slot] = delay;
        timers[slot] = delay;
        frameIndices[slot] = 0;
        currentFrames[slot] = frameSequences[slot] != null ? frameSequences[slot][0] : 0;
    }
}
