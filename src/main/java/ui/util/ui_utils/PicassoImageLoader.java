package ui.util.ui_utils;

/**
 * Declares no members, so it has no behaviour of its own.
 */
public class PicassoImageLoader {
}
