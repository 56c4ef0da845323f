package com.e1c.g5rt.types;

/**
 * Stand-in for the platform interface of this name: a type of an applied object.
 */
public interface IG5Type {
}
