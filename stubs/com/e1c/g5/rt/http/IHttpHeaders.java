package com.e1c.g5.rt.http;

/**
 * Stand-in for the platform interface of this name: a read-only view of headers, one entry for
 * each value.
 */
public interface IHttpHeaders extends Iterable<HttpHeaderEntry> {
}
