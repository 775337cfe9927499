/*
 * Sets the inherited page fields in an instance initializer, before any lifecycle method runs.
 */
package hk.dravevia.android.eschool;

/**
 * The alumni page: the alumni address the app holds, under the same custom title bar as PtaIntro.
 */
public class Alumni extends PtaIntro {
    {
        pageUrl = ServerUrls.ALUMNI_MESSAGE_LIST_URL;
        pageTitle = R.string.appalumni_title;
    }
}
