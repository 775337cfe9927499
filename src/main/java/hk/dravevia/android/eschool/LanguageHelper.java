package hk.dravevia.android.eschool;

import android.content.Context;

import java.util.Locale;

public class LanguageHelper {

	private Context context;

	public LanguageHelper(Context context) {
		this.context = context;
	}

	public String getLanguageCode() {
		String deviceLang = Locale.getDefault().getDisplayLanguage();
		String chiLang = context.getResources().getString(R.string.language_traditional_chinese);
		String langCode = "eng";
		// Returns "chi" only when the display language equals the traditional-Chinese string
		// resource, otherwise "eng".
		if (deviceLang.trim().equals(chiLang)) {
			langCode = "chi";
		}
		return langCode;
	}
}
