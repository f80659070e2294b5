/*
 * Stand-in for PictureSelector's event bus annotation (com.luck.picture.lib.rxbus2.Subscribe),
 * which the served PictureSelector no longer has: marks a method of a registered object that
 * RxBus calls for events sent with this code.
 */
package com.luck.picture.lib.rxbus2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    int code() default -1;
}
