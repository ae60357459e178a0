/*
 * Decodes a theme from a plist dict, keeping one English and one French name plus a flag telling
 * whether the active variant was chosen. The active names win whenever either active key is
 * present; otherwise the inactive names are used. toString dumps all three fields.
 */
package com.pelvivio.rtp.livepasslibrary.settings.app;

import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.Serializable;

public class Theme implements Serializable {

    private static final long serialVersionUID = -3553377643890607962L;

    private String themeEn;

    private String themeFr;

    private boolean isActivate;

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer().append("Theme {\n");
        sb.append("\tthemeEn: ").append(this.themeEn).append("\n");
        sb.append("\tthemeFr: ").append(this.themeFr).append("\n");
        sb.append("\tisActivate: ").append(this.isActivate).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Replaces both names but leaves isActivate unchanged.
     */
    public void setTheme(String enTheme, String frTheme) {
        this.themeEn = enTheme;
        this.themeFr = frTheme;
    }

    public boolean isActive() {
        return this.isActivate;
    }

    /**
     * Returns the English name only.
     */
    public String getThemeName() {
        return this.themeEn;
    }

    /**
     * Returns null for a null dict; otherwise it always returns a Theme, even when none of the
     * four keys exist, in which case both names stay null.
     */
    public static Theme decodeFromDict(Dict dict) {
        String textThemeEn = null;
        String textThemeFr = null;
        String textAcThemeEn = null;
        String textAcThemeFr = null;
        Theme theme = null;

        if (dict != null) {
            com.longevitysoft.android.xml.plist.domain.String mThemeEn =
                    dict.getConfiguration("InactiveTheme_en");
            com.longevitysoft.android.xml.plist.domain.String mThemeFr =
                    dict.getConfiguration("InactiveTheme_fr");
            com.longevitysoft.android.xml.plist.domain.String mAcThemeEn =
                    dict.getConfiguration("ActiveTheme_en");
            com.longevitysoft.android.xml.plist.domain.String mAcThemeFr =
                    dict.getConfiguration("ActiveTheme_fr");

            textThemeEn = (mThemeEn == null) ? null : mThemeEn.getValue();
            textThemeFr = (mThemeFr == null) ? null : mThemeFr.getValue();
            textAcThemeEn =
                    (mAcThemeEn == null) ? null : mAcThemeEn.getValue();
            textAcThemeFr =
                    (mAcThemeFr == null) ? null : mAcThemeFr.getValue();

            theme = new Theme();

            // The active branch is taken if either active key exists, and both active texts are
            // then used. Example: a dict with only ActiveTheme_fr and both inactive keys gives
            // themeEn null, the French active name, and isActivate true.
            if (mAcThemeEn == null && mAcThemeFr == null) {
                theme.setTheme(textThemeEn, textThemeFr);
                theme.isActivate = false;
            } else {
                theme.setTheme(textAcThemeEn, textAcThemeFr);
                theme.isActivate = true;
            }
        }
        return theme;
    }

}
