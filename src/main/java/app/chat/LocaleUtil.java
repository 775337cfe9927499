package app.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;

import hk.dravevia.android.eschool.R;

import java.util.Locale;

public abstract class LocaleUtil {
    /**
     * True when "MyLang" equals R.string.sp_eng exactly, or is "english", "en" or "eng" in any
     * case. A missing value defaults to "chi", which gives false.
     */
    public static Boolean isEnglish(final Context ctx) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        String eng = ctx.getResources().getString(R.string.sp_eng);
        String curLangISOCode = sp.getString("MyLang", "chi").trim();
        if( curLangISOCode.equals(eng) || curLangISOCode.toLowerCase().equals("english") ||
                curLangISOCode.toLowerCase().equals("en") || curLangISOCode.toLowerCase().equals("eng")){
            return true;
        }else{
            return false;
        }
    }

    public static Context applyLocale(final Context ctx) {
        final Configuration config = ctx.getResources().getConfiguration();

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);

        String curLangISOCode = sp.getString("MyLang", "chi").trim();

        // The same matching as isEnglish, except that sp_eng is compared ignoring case. Any other
        // value selects Chinese as used in Taiwan (language "zh", country "TW").
        Locale locale = null;
        if( curLangISOCode.equalsIgnoreCase(ctx.getResources().getString(R.string.sp_eng)) || curLangISOCode.equalsIgnoreCase("english") ||
                curLangISOCode.equalsIgnoreCase("en") || curLangISOCode.equalsIgnoreCase("eng")){
            locale = new Locale("en");
        }else{
            locale = new Locale("zh", "TW");
        }

        // This also changes the JVM-wide default locale, not just the resources.
        Locale.setDefault(locale);
        Context appCtx = null;
        // On API 35 and above the locale reaches resources only through the returned context, so
        // callers must use it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // On Android 15+ a new context is created from the updated configuration. Its resources
            // are shared by later screens of this language and a screen's own updateConfiguration
            // may have switched them, so the locale is applied to them again.
            config.setLocale(locale);
            appCtx = ctx.createConfigurationContext(config);
            appCtx.getResources().updateConfiguration(config, appCtx.getResources().getDisplayMetrics());
        }else{
            config.locale = locale;
            ctx.getResources().updateConfiguration(config, ctx.getResources().getDisplayMetrics());
            appCtx = ctx;
        }
        return appCtx;
    }
}
