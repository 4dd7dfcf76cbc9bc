/*
 * Shared constant tables that classes pick up by implementing the interface: language data file
 * names, three-entry ARGB colour tables for the splash screen and stripes, and per-act map and
 * object resource ids.
 */
package unnamed;

public interface GameConstants {

    public static final String[] langFiles = {"lang_en.dat", "lang_fr.dat", "lang_it.dat", "lang_de.dat", "lang_es.dat", "lang_pt.dat"};

    public static final int[] splashBackgrounds = createSplashBackgrounds();

    public static final int[] splashTextColors = {0xFFEEEEEE, 0xFF000000, 0xFFEEEEEE};
    public static final int[] splashOutlineColors = {0xFF005EB5, 0xFFEEEEEE, 0xFF3D3DC4};
    public static final int[] stripeColors = {0xFF006700, 0xFF2D8818};
    public static final int[] levelFirstImageIds = {-1, -1, -1};
    public static final int[] enemyFirstImageIds = {-1, -1, -1};
    public static final int[] actMapResources = {77, 81, 87};
    public static final int[] actObjectResources = {79, 84, 88};
    public static final int[] levelPaletteIds = {-1, -1, -1};

    /**
     * Builds the splash background table, in which every entry is opaque black.
     */
    static int[] createSplashBackgrounds() {
        int[] ind = new int[]{-1, 2, -1, 4, -1, -1, -1};
        return new int[]{0xFF000000, 0xFF000000, 0xFF000000};
    }

}
