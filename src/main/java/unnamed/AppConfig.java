package unnamed;

import TALVORIA.MainMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class AppConfig
{
    public static int upSellMode;
    public static int demoMode;
    public static int skipPos;
    public static String upSellUrl;
    public static String demoUrl;
    public static boolean flag;
    public static boolean cheatsEnabled;
    public static boolean devCreditDisabled;
    
    public static void loadProperties() {
        final String s;
        if ((s = ((MIDlet)MainMidlet.instance).getAppProperty("DevCreditDisable")) != null) {
            AppConfig.devCreditDisabled = s.toLowerCase().equals("true");
        }
        String s2;
        if ((s2 = ((MIDlet)MainMidlet.instance).getAppProperty("ms-upSell")) != null) {
            try {
                AppConfig.upSellMode = Integer.parseInt(s2);
            }
            catch (NumberFormatException ex) {
                AppConfig.upSellMode = 0;
            }
            if (AppConfig.upSellMode > 2) {
                AppConfig.upSellMode = 0;
            }
        }
        // Without a URL the up-sell mode cannot be used
        if ((AppConfig.upSellUrl = ((MIDlet)MainMidlet.instance).getAppProperty("ms-upSellURL")) == null) {
            AppConfig.upSellMode = 0;
        }
        String s3;
        if ((s3 = ((MIDlet)MainMidlet.instance).getAppProperty("ms-demoMode")) != null) {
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
        if ((AppConfig.demoUrl = ((MIDlet)MainMidlet.instance).getAppProperty("ms-demoURL")) == null) {
            AppConfig.demoMode = 0;
        }
        String s4;
        if ((s4 = ((MIDlet)MainMidlet.instance).getAppProperty("ms-skPos")) != null) {
            try {
                AppConfig.skipPos = Integer.parseInt(s4);
            }
            catch (NumberFormatException ex3) {
                AppConfig.skipPos = 0;
            }
        }
        final String s5;
        if ((s5 = ((MIDlet)MainMidlet.instance).getAppProperty("Glu-Cheats-Enable")) != null) {
            AppConfig.cheatsEnabled = s5.toLowerCase().equals("true");
        }
    }
    
    // Returns true (exit required) also when the request fails
    public static boolean openUrl(final String str) {
        try {
            return ((MIDlet)MainMidlet.instance).platformRequest(str);
        }
        catch (Exception ex) {
            return true;
        }
    }
    
    public static final String[] menuItems() {
        String[] a;
        if (AppConfig.upSellMode > 0) {
            a = new String[] { GameScreen3.texts[5], GameScreen3.texts[54], GameScreen3.texts[6], GameScreen3.texts[7], GameScreen3.texts[8] };
        }
        else if (AppConfig.demoMode == 2) {
            a = new String[] { GameScreen3.texts[41], GameScreen3.texts[42], GameScreen3.texts[6], GameScreen3.texts[7], GameScreen3.texts[8] };
        }
        else {
            a = new String[] { GameScreen3.texts[42], GameScreen3.texts[6], GameScreen3.texts[7], GameScreen3.texts[8] };
        }
        return a;
    }
    
    public static final void resetLabel() {
        GameScreen3.texts[24] = GameScreen3.texts[53];
    }
    
    // Colors are ARGB: light text (0xFFEEEEEE) on a dark outline
    public static void drawMainButtons(final Graphics g) {
        GameScreen3.drawText(g, GameScreen3.texts[46], 66, 47, 17, -1118482, -15378944);
        GameScreen3.drawText(g, GameScreen3.texts[50], 66, 63, 17, -1118482, -15378944);
        GameScreen3.drawText(g, GameScreen3.texts[51], 66, 79, 17, -1118482, -15378944);
    }
    
    public static void drawDemoButtons(final Graphics g) {
        GameScreen3.drawTextInFont(GameScreen2.primaryFont, g, GameScreen3.texts[46], 66, 2, 17, -1118482, -15378944);
        GameScreen3.drawTextInFont(GameScreen2.primaryFont, g, GameScreen3.texts[47], 66, 47, 17, -1118482, -15378944);
        if (AppConfig.demoMode != 1 && AppConfig.demoMode == 2) {
            GameScreen3.drawTextInFont(GameScreen2.secondaryFont, g, GameScreen3.texts[48], 66, 68, 17, -1118482, -15378944);
            GameScreen3.drawTextInFont(GameScreen2.secondaryFont, g, GameScreen3.texts[49], 66, 84, 17, -1118482, -15378944);
        }
    }
    
    static {
        AppConfig.upSellMode = 0;
        AppConfig.demoMode = 0;
        AppConfig.skipPos = 0;
        AppConfig.cheatsEnabled = false;
        AppConfig.devCreditDisabled = false;
    }
}
