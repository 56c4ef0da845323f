package com.e1c.annotations;

/**
 * Stand-in for the platform annotation of this name: a nullness marker with no run-time effect.
 */
public @interface Nullable {
}
