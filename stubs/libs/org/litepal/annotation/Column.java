/*
 * Stand-in for LitePal 2 (org.litepal): @Column, the constraints of the column a model field is
 * stored in. It has no effect on the key fields (id, _id), which LitePal keeps itself.
 */
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    /** No two rows may hold the same value. */
    boolean unique() default false;

    /** The value the column takes when a row is written without it. */
    String defaultValue() default "";
}
