/*
 * Forwards two framework setters: surrounding text for an input editor and a path-shaped view
 * outline.
 */
package com.raltatia.sdk.framework;

import android.graphics.Outline;
import android.graphics.Path;
import android.view.inputmethod.EditorInfo;

public final class OutlineEditorCompat {
    public static void setInitialSurroundingSubText(EditorInfo editorInfo, CharSequence charSequence) {
        // The 0 is the start offset of the given text within the editor's full content.
        editorInfo.setInitialSurroundingSubText(charSequence, 0);
    }

    public static void setOutlinePath(Outline outline, Path path) {
        outline.setPath(path);
    }
}
