package unnamed;

public interface GameConstants {

    public static final String[] langFiles = {"lang_en.dat", "lang_fr.dat", "lang_it.dat", "lang_de.dat", "lang_es.dat", "lang_pt.dat"};

    public static final int[] palette = createCreditBackgrounds();

    public static final int[] buttonColors = {0xFFEEEEEE, 0xFF000000, 0xFFEEEEEE};
    public static final int[] textColors = {0xFF005EB5, 0xFFEEEEEE, 0xFF3D3DC4};
    public static final int[] selectColors = {0xFF006700, 0xFF2D8818};
    public static final int[] noColors = {-1, -1, -1};
    public static final int[] clearColors = {-1, -1, -1};
    public static final int[] leftKeys = {77, 81, 87};
    public static final int[] rightKeys = {79, 84, 88};
    public static final int[] fillColors = {-1, -1, -1};

    static int[] createCreditBackgrounds() {
        int[] ind = new int[]{-1, 2, -1, 4, -1, -1, -1};
        return new int[]{0xFF000000, 0xFF000000, 0xFF000000};
    }

}
