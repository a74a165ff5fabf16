package com.peltano.android.cat;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Edit distance that keeps only two rows, so memory grows with the source length alone.
 */
public class LevenshteinMatcher {

	public static HashMap cache = new HashMap();

	public static int distance(String src, String dest) {
		return new LevenshteinMatcher(src, dest).computeDistance();
	}

	public static String findClosest(String source, String[] targets) {
		return findClosest(source, Arrays.asList(targets));
	}

	/**
	 * Ties keep the first target. An empty collection returns null.
	 */
	public static String findClosest(String source, Collection targets) {
		int minDist = Integer.MAX_VALUE;
		String result = null;
		for (final Iterator it = targets.iterator(); it.hasNext();) {
			final String curr = (String) it.next();
			int dist = distance(source, curr);
			if (minDist > dist) {
				minDist = dist;
				result = curr;
			}
		}
		return result;
	}

	private final String source;
	private final String target;

	private int[] prevRow;
	private int[] currRow;

	private LevenshteinMatcher(String src, String dest) {
		source = src;
		target = dest;

		// Rows are indexed by source position. The first row holds the distance from an empty
		// target: 0, 1, 2, and so on.
		prevRow = new int[source.length() + 1];
		currRow = new int[source.length() + 1];

		for (int j = 0; j <= source.length(); j++) {
			prevRow[j] = j;
		}
	}

	private void swapRows() {
		int[] tmp = prevRow;
		prevRow = currRow;
		currRow = tmp;
	}

	private int min3(int a, int b, int c) {
		return Math.min(a, Math.min(b, c));
	}

	private int computeDistance() {
		for (int i = 0; i < target.length(); i++) {
			// After the swap, prevRow is the row being filled and currRow holds the row before it,
			// despite their names.
			swapRows();

			prevRow[0] = i + 1;

			for (int j = 0; j < source.length(); j++) {
				int insCost = prevRow[j] + 1;
				int delCost = currRow[j + 1] + 1;
				int repCost = currRow[j] + (source.charAt(j) == target.charAt(i) ? 0 : 1);
				prevRow[j + 1] = min3(insCost, delCost, repCost);
			}
		}
		// An empty target gives the source length. "kitten" against "sitting" gives 3.
		return prevRow[source.length()];
	}
}
