/*
 * Folds plain maps or multi-value maps into one LinkedMultiValueMap, appending values per key so
 * that duplicates across the inputs accumulate rather than overwrite.
 */
package com.dorvefen.persistence.common.util.helper;

import java.util.Map;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class MapHelper {
	public static <K, V> MultiValueMap<K, V> merge(MultiValueMap<K, V> mvm, Map<K, V>...maps){
		if(maps == null || maps.length == 0){
			// No inputs give null, not an empty map, even when mvm is given.
			return null;
		}
		// A given mvm is filled in place and returned; null input maps are skipped.
		if(mvm == null){
			mvm = new LinkedMultiValueMap<>();
		}
		for(Map<K, V> map : maps){
			if(map != null){
				for(K k : map.keySet()){
					mvm.add(k, map.get(k));
				}
			}
		}
		return mvm;
	}
	
	public static <K, V> MultiValueMap<K, V> merge(MultiValueMap<K, V>...maps){
		if(maps == null || maps.length == 0){
			return null;
		}
		MultiValueMap<K, V> mvm = new LinkedMultiValueMap<>();
		for(MultiValueMap<K, V> map : maps){
			if(map != null){
				for(K k : map.keySet()){
					for(V v : map.get(k)){
						mvm.add(k, v);
					}
				}
			}
		}
		return mvm;
	}
}
