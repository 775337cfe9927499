/*
 * Fills the inherited address and title in an initializer, before onCreate can read them.
 */
package hk.dravevia.android.eschool;

/**
 * Alumni page 2 of the school's site, under the same custom title bar as PtaIntro.
 */
public class Alumni2 extends PtaIntro {
    {
        pageUrl = "http://www.school.example/alumni2.htm";
        pageTitle = R.string.appalumni_title;
    }
}
