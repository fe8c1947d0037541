/*
 * Field-only annotation kept at runtime so Injector can read its id value through reflection.
 */
package ui.activity.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注在ViewHolder的字段上，值为要注入的控件id，由Injector.inject填充。
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewId {
    int value();
}
