package com.e1c.g5.rt.http;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the platform class of this name: a multi-valued header store kept in insertion
 * order. Names are matched without regard to case; values are stored as their string form.
 */
public class HttpHeaders implements IHttpHeaders {

	private final List<HttpHeaderEntry> entries = new ArrayList<>();

	public void add(String name, Object value) {
		entries.add(new HttpHeaderEntry(name, String.valueOf(value)));
	}

	public void add(String name, Iterable<?> values) {
		for (Object value : values) {
			add(name, value);
		}
	}

	public void set(String name, Object value) {
		remove(name);
		add(name, value);
	}

	public void set(String name, Iterable<?> values) {
		remove(name);
		add(name, values);
	}

	public String get(String name) {
		for (HttpHeaderEntry entry : entries) {
			if (entry.getName().equalsIgnoreCase(name)) {
				return entry.getValue();
			}
		}
		return null;
	}

	public List<String> getAll(String name) {
		List<String> result = new ArrayList<>();
		for (HttpHeaderEntry entry : entries) {
			if (entry.getName().equalsIgnoreCase(name)) {
				result.add(entry.getValue());
			}
		}
		return result;
	}

	public void remove(String name) {
		Iterator<HttpHeaderEntry> it = entries.iterator();
		while (it.hasNext()) {
			if (it.next().getName().equalsIgnoreCase(name)) {
				it.remove();
			}
		}
	}

	public void clear() {
		entries.clear();
	}

	@Override
	public Iterator<HttpHeaderEntry> iterator() {
		return Collections.unmodifiableList(entries).iterator();
	}
}
