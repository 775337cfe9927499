/*
 * An abstract class with no members or behavior of its own.
 */
package hk.dravevia.android.eschool;

public abstract class PlaceholderBase {
}
