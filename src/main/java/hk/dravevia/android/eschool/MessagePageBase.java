/*
 * Declares an empty abstract class with no fields or methods.
 */
package hk.dravevia.android.eschool;

public abstract class MessagePageBase {
}
