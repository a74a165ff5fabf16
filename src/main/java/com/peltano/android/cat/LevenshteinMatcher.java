/*
 * Computes the Levenshtein edit distance between two strings with two rolling rows of the
 * dynamic-programming table. It also picks the candidate closest to a source string. Each distance
 * call builds a fresh private instance, so the row arrays are never shared between calls.
 */
package com.peltano.android.cat;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class LevenshteinMatcher {

	public static HashMap cache = new HashMap();

	public static int distance(String src, String dest) {
		return new LevenshteinMatcher(src, dest).computeDistance();
	}

	public static String findClosest(String source, String[] targets) {
		return findClosest(source, Arrays.asList(targets));
	}

	/**
	 * Ties keep the earliest candidate because the comparison is strict. An empty collection
	 * returns null.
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

	private int[] currRow;
	private int[] prevRow;

	private LevenshteinMatcher(String src, String dest) {
		source = src;
		target = dest;

		// Each row has one cell per source prefix, including the empty prefix. The first row
		// starts as 0..n, the cost of building each prefix from an empty target.
		currRow = new int[source.length() + 1];
		prevRow = new int[source.length() + 1];

		for (int j = 0; j <= source.length(); j++) {
			currRow[j] = j;
		}
	}

	private void swapRows() {
		int[] tmp = currRow;
		currRow = prevRow;
		prevRow = tmp;
	}

	private int min3(int a, int b, int c) {
		return Math.min(a, Math.min(b, c));
	}

	/**
	 * For "ab" against "b": the row starts as [0,1,2]. For target 'b' the new row is [1,1,1],
	 * since replacing 'a' costs 1 and the 'b'-'b' match is free. The distance is 1. An empty
	 * target returns the source length.
	 */
	private int computeDistance() {
		for (int i = 0; i < target.length(); i++) {
			swapRows();

			currRow[0] = i + 1;

			for (int j = 0; j < source.length(); j++) {
				int insCost = currRow[j] + 1;
				int delCost = prevRow[j + 1] + 1;
				int repCost = prevRow[j] + (source.charAt(j) == target.charAt(i) ? 0 : 1);
				currRow[j + 1] = min3(insCost, delCost, repCost);
			}
		}
		return currRow[source.length()];
	}
}
