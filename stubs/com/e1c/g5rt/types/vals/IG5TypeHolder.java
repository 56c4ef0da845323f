package com.e1c.g5rt.types.vals;

import com.e1c.g5rt.types.IG5Type;

/**
 * Stand-in for the platform interface of this name: an object that reports its type.
 */
public interface IG5TypeHolder {

	IG5Type getG5Type();
}
