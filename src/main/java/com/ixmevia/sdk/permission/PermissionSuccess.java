package com.ixmevia.sdk.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the activity method PermissionGen calls when every permission of the request is granted.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionSuccess {
    /**
     * Only methods whose code equals the request's code are called; several may match.
     */
    int requestCode();
}
