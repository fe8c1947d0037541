/*
 * Declares an empty class with no fields or methods.
 */
package ui.util.ui_utils;

public class PicassoImageLoader {
}
