package com.e1c.g5rt.exceptions.model;

/**
 * Stand-in for the platform interface of this name: marks an exception whose text is meant for
 * the end user.
 */
public interface IExceptionForEndUser {
}
