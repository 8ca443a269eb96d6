package com.obnotix.core.web.cache.session;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * 将Collection适配为Enumeration
 */
public class Enumerator<T> implements Enumeration<T> {

	private final Iterator<T> iterator;

	/**
	 * @param copy true to enumerate a snapshot, so later changes to the collection are not seen
	 */
	public Enumerator(Collection<T> collection, boolean copy) {
		this.iterator = copy ? new ArrayList<T>(collection).iterator() : collection.iterator();
	}

	@Override
	public boolean hasMoreElements() {
		return iterator.hasNext();
	}

	@Override
	public T nextElement() {
		return iterator.next();
	}
}
