/*
 * The base context is swapped before the screen attaches to it, so every resource lookup on the
 * screen, titles and layouts included, follows LocaleUtil's locale.
 */
package base;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import app.chat.LocaleUtil;

/**
 * The AppCompat activity every screen extends. It applies the stored language ("MyLang") to the
 * screen's resources through the context LocaleUtil returns.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtil.applyLocale(newBase));
    }
}
