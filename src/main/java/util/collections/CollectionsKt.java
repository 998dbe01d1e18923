/*
 * Collection helpers. collectionSizeOrDefault gives a Collection's size, or 10 for any other
 * iterable. toMap turns a list of pairs into a map by size: the shared EmptyMap instance for none,
 * a singleton map for one, and an insertion-ordered LinkedHashMap for two or more.
 */
package util.collections;

import com.google.android.gms.internal.ads.s81;

import checks.PlaylistStore;

import tuple.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class CollectionsKt extends s81
{
	public static final int collectionSizeOrDefault(Iterable<?> iterable) {
		return iterable instanceof Collection ? ((Collection<?>)iterable).size() : 10;
	}

	public static final Map toMap(ArrayList<Pair> iterable) {
		Map result = EmptyMap.INSTANCE;
		switch (iterable.size()) {
			case 0:
				break;
			case 1:
				Pair pair = iterable.get(0);
				PlaylistStore.checkParameterNotNull("pair", pair);
				// Collections.singletonMap gives an immutable map, unlike the LinkedHashMap built
				// for larger lists.
				result = Collections.singletonMap(pair.first, pair.second);
				PlaylistStore.checkValueNotNull("singletonMap(pair.first, pair.second)", result);
				break;
			default:
				LinkedHashMap destination = new LinkedHashMap(s81.V(iterable.size()));
				putAllPairs(iterable, destination);
				result = destination;
				break;
		}

		return result;
	}

	public static final void putAllPairs(ArrayList<Pair> arrayList, LinkedHashMap<Object, Object> fi) {
		Iterator<Pair> it = arrayList.iterator();
		while (it.hasNext())
		{
			Pair pair = it.next();
			// A repeated first value overwrites the earlier value but keeps its first position, so
			// pairs (a,1),(b,2),(a,3) give {a=3, b=2}.
			fi.put(pair.first, pair.second);
		}
	}
}
