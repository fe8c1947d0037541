/*
 * Uses reflection to fill every field declared directly on the holder's class that carries @ViewId
 * with view.findViewById for that id. Inherited fields are not visited, and an id that is not
 * found sets the field to null.
 */
package ui.activity.annotation;

import android.view.View;

import java.lang.reflect.Field;

/**
 * 把view中对应id的控件注入到holder带@ViewId的字段中。
 */
public class Injector {

    public static void inject(Object holder, View view) {
        for (Field field : holder.getClass().getDeclaredFields()) {
            ViewId viewId = field.getAnnotation(ViewId.class);
            if (viewId == null) {
                continue;
            }
            // Needed so private holder fields can be written.
            field.setAccessible(true);
            try {
                // The found view must be assignable to the field's type; otherwise Field.set
                // throws IllegalArgumentException, which is not caught here.
                field.set(holder, view.findViewById(viewId.value()));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
