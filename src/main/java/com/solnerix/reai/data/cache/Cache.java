/*
 * A Map that also exposes a name, a maximum lifetime, a size limit, and hit and miss counters, all
 * supplied by implementations.
 */
package com.solnerix.reai.data.cache;

import java.util.Map;

public interface Cache<K, V> extends Map<K, V> {
	public long getMaxLifetime();


	public void setMaxLifetime(long maxLifetime);


	public int getCacheSize();


	public long getMaxCacheSize();


	public void setMaxCacheSize(int maxCacheSize);


	public long getCacheHits();


	public long getCacheMisses();


	public String getName();


	public void setName(String name);
}
