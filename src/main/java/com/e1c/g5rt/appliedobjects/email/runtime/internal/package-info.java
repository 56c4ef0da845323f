/**
 * Treats parameters throughout this package as non-null unless marked otherwise.
 */
@ParametersAreNonnullByDefault
package com.e1c.g5rt.appliedobjects.email.runtime.internal;

import com.e1c.annotations.ParametersAreNonnullByDefault;
