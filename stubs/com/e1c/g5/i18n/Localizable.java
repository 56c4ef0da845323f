package com.e1c.g5.i18n;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Stand-in for the platform annotation of this name: marks an interface of localized texts.
 */
@Target(ElementType.TYPE)
public @interface Localizable {
}
