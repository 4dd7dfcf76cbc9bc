/*
 * Reads the MIDlet's application properties into static settings, then uses them to pick the
 * main-menu entries and the button text drawn on screen. loadProperties has to run before
 * menuItems or drawDemoButtons for the properties to matter; until then every field keeps the zero
 * or false default set in the static block. The menu and drawing methods read their labels from
 * the shared GameScreen3.strings table.
 */
package unnamed;

import TALVORIA.TALVORIA_2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class AppConfig
{
    /**
     * After loadProperties this is 0 if the value is missing or unparsable, above 2, or has no
     * up-sell URL.
     */
    public static int upSellMode;
    public static int demoMode;
    public static int softKeyPos;
    public static String upSellUrl;
    public static String demoUrl;
    public static boolean flag;
    public static boolean cheatsEnabled;
    public static boolean devCreditDisabled;
    
    /**
     * Each mode is parsed before its URL is checked, so a missing URL always wins and forces the
     * mode back to 0. A property that is absent leaves the field at its current value.
     */
    public static void loadProperties() {
        final String devCreditDisable;
        if ((devCreditDisable = TALVORIA_2.instance.getAppProperty("DevCreditDisable")) != null) {
            // The comparison ignores case, so "TRUE" or "True" enables it and any other text
            // disables it.
            AppConfig.devCreditDisabled = devCreditDisable.toLowerCase().equals("true");
        }
        String s2;
        if ((s2 = ((MIDlet)TALVORIA_2.instance).getAppProperty("ms-upSell")) != null) {
            try {
                AppConfig.upSellMode = Integer.parseInt(s2);
            }
            catch (NumberFormatException ex) {
                AppConfig.upSellMode = 0;
            }
            // For example, "3" becomes 0 while "2" is kept.
            if (AppConfig.upSellMode > 2) {
                AppConfig.upSellMode = 0;
            }
        }
        // Without a URL the up-sell mode cannot be used
        if ((AppConfig.upSellUrl = ((MIDlet)TALVORIA_2.instance).getAppProperty("ms-upSellURL")) == null) {
            AppConfig.upSellMode = 0;
        }
        String s3;
        if ((s3 = ((MIDlet)TALVORIA_2.instance).getAppProperty("ms-demoMode")) != null) {
            try {
                AppConfig.demoMode = Integer.parseInt(s3);
            }
            catch (NumberFormatException ex2) {
                AppConfig.demoMode = 0;
            }
            if (AppConfig.demoMode > 2) {
                AppConfig.demoMode = 0;
            }
        }
        // Without a URL the demo mode cannot be used
        if ((AppConfig.demoUrl = ((MIDlet)TALVORIA_2.instance).getAppProperty("ms-demoURL")) == null) {
            AppConfig.demoMode = 0;
        }
        String softKeyPosProperty;
        if ((softKeyPosProperty = TALVORIA_2.instance.getAppProperty("ms-skPos")) != null) {
            try {
                // This value is not range-checked, unlike the two modes.
                AppConfig.softKeyPos = Integer.parseInt(softKeyPosProperty);
            }
            catch (NumberFormatException ex3) {
                AppConfig.softKeyPos = 0;
            }
        }
        final String cheatsEnable;
        if ((cheatsEnable = TALVORIA_2.instance.getAppProperty("Glu-Cheats-Enable")) != null) {
            AppConfig.cheatsEnabled = cheatsEnable.toLowerCase().equals("true");
        }
    }
    
    // Returns true (exit required) also when the request fails
    public static boolean openUrl(final String str) {
        try {
            // Under MIDP, platformRequest returns true when the MIDlet must exit before the
            // request can be handled.
            return ((MIDlet)TALVORIA_2.instance).platformRequest(str);
        }
        catch (Exception ex) {
            return true;
        }
    }
    
    public static final String[] menuItems() {
        String[] a;
        // Up-sell takes precedence over demo mode. Both of these branches build five entries, and
        // the plain menu has four.
        if (AppConfig.upSellMode > 0) {
            a = new String[] { GameScreen3.strings[5], GameScreen3.strings[54], GameScreen3.strings[6], GameScreen3.strings[7], GameScreen3.strings[8] };
        }
        else if (AppConfig.demoMode == 2) {
            a = new String[] { GameScreen3.strings[41], GameScreen3.strings[42], GameScreen3.strings[6], GameScreen3.strings[7], GameScreen3.strings[8] };
        }
        else {
            a = new String[] { GameScreen3.strings[42], GameScreen3.strings[6], GameScreen3.strings[7], GameScreen3.strings[8] };
        }
        return a;
    }
    
    public static final void resetLabel() {
        // This overwrites entry 24 of the shared string table, so every later reader of
        // strings[24] sees the text of entry 53.
        GameScreen3.strings[24] = GameScreen3.strings[53];
    }
    
    // Colors are ARGB: light text (0xFFEEEEEE) on a dark outline
    public static void drawMainButtons(final Graphics g) {
        // The anchor 17 is Graphics.HCENTER | TOP, so each line is centred at x = 66, and
        // successive lines sit 16 pixels apart.
        GameScreen3.drawShadowedText(g, GameScreen3.strings[46], 66, 47, 17, -1118482, -15378944);
        GameScreen3.drawShadowedText(g, GameScreen3.strings[50], 66, 63, 17, -1118482, -15378944);
        GameScreen3.drawShadowedText(g, GameScreen3.strings[51], 66, 79, 17, -1118482, -15378944);
    }
    
    public static void drawDemoButtons(final Graphics g) {
        GameScreen3.drawFontText(GameScreen2.boldFont, g, GameScreen3.strings[46], 66, 2, 17, -1118482, -15378944);
        GameScreen3.drawFontText(GameScreen2.boldFont, g, GameScreen3.strings[47], 66, 47, 17, -1118482, -15378944);
        // This holds only when demoMode is 2, so the two extra lines appear in that mode alone.
        if (AppConfig.demoMode != 1 && AppConfig.demoMode == 2) {
            GameScreen3.drawFontText(GameScreen2.plainFont, g, GameScreen3.strings[48], 66, 68, 17, -1118482, -15378944);
            GameScreen3.drawFontText(GameScreen2.plainFont, g, GameScreen3.strings[49], 66, 84, 17, -1118482, -15378944);
        }
    }
    
    static {
        // These defaults apply until loadProperties reads the real values.
        AppConfig.upSellMode = 0;
        AppConfig.demoMode = 0;
        AppConfig.softKeyPos = 0;
        AppConfig.cheatsEnabled = false;
        AppConfig.devCreditDisabled = false;
    }
}
