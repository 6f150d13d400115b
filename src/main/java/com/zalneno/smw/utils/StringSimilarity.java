package com.zalneno.smw.utils;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * A simple class to compare the similarity between two strings.
 * The similarity returned will be in the range of 0-1
 * (0 is completely different and 1 is an exact match).
 * 
 * In this class, we simply calculate the number of operations needed.
 * We assume the following operations:
 * 1) Copy a character
 * 2) Insert a character
 * 3) Delete a character
 * 4) Swap a character
 * 
 */
public final class StringSimilarity {
	/* paramters to control printing */
	static boolean debug = false;
	static boolean memoize = true;

	/* printing counter */
	static int cnt = 0;

	/**
	 * Initial memo table size. compare() grows it to at least length+1 in each dimension, because
	 * indices reach one past the last character.
	 */
	static final int M = 8;
	static int[][] memoizedDistance = new int[M][M];

	static int minValue(int a, int b, int c) {
		if ((a <= b) && (a <= c)) 
			return a;
		if ((b <= a) && (b <= c))
			return b;
		return c;
	}

	/** 
	 * Calculates the (unweighted) distance between two strings
	 * by comparing the i-th and j-th character of the two strings
	 * and based on what happens, make a recursive call
	 */
	static int calculateStringDistance(String a, int begA, int endA,
			String b, int begB, int endB) {
		int rvtn = 0;
		// A cell of -1 means not yet computed; compare() refills the whole table with -1 before
		// each run.
		if (memoize && memoizedDistance[begA][begB] >= 0) {
			rvtn = memoizedDistance[begA][begB];
		} else {
			if (begA > endA) {
				if (begB > endB) { // two strings are matched to the end
					if(memoize) memoizedDistance[begA][begB] = 0;
					if (debug) System.out.println(cnt++ + ": m("+begA+","+begB+")="+0);
					rvtn = 0;
				} else {
					/* a.substring(i) is empty and b.substring(j) is NOT empty.
					 * Must remove endB-begB+1 chars from string b */
					rvtn = (endB-begB+1);
					if(memoize) memoizedDistance[begA][begB] = rvtn;
					if (debug) System.out.println(cnt++ + ": m("+begA+","+begB+")="+rvtn);
				}
			} else {
				if (begB > endB) {
					if (begA > endA) {
						if(memoize) memoizedDistance[begA][begB] = 0;
						if (debug)System.out.println(cnt++ + ":m("+begA+","+begB+")="+0);
						rvtn = 0;
					} else {
						/* b.substring(j) is empty, and a.substring(i) is not. 
						 * Need to remove endA-begA+1 chars from string a */
						rvtn = (endA-begA+1);
						if(memoize) memoizedDistance[begA][begB] = rvtn;
						if (debug) System.out.println(cnt++ + ": m("+begA+","+begB+")="+rvtn);
					}
				} else {
					if (a.charAt(begA) == b.charAt(begB)) {
						rvtn = calculateStringDistance(a, begA+1, endA, 
								b, begB+1, endB);
						if(memoize) memoizedDistance[begA][begB] = rvtn;
					} else {
						// Skip a char of b (insert), skip a char of a (delete), or skip both
						// (substitute), each costing 1.
						int t1 = calculateStringDistance(a, begA, endA, b, begB+1, endB);
						int t2 = calculateStringDistance(a, begA+1, endA, b, begB, endB);
						int t3 = calculateStringDistance(a, begA+1, endA, b, begB+1, endB);
						rvtn = 1+minValue(t1, t2, t3);
						if(memoize) memoizedDistance[begA][begB] = rvtn;
					}
				}
			}
		}
		return rvtn;
	}


	/**
	 * Returns 1/(1+distance). Identical strings give 1.0, and "abc" vs "abd" (distance 1) gives
	 * 0.5. The result is never exactly 0.
	 */
	public static float compare(String a, String b) {
		if (memoize) {
			// the table is indexed up to each string's length, so grow it for long strings
			if (memoizedDistance.length <= a.length() || memoizedDistance[0].length <= b.length()) {
				memoizedDistance = new int[Math.max(M, a.length() + 1)][Math.max(M, b.length() + 1)];
			}
			// The table is static and refilled on every call, so overlapping calls from different
			// threads would corrupt each other's results.
			for (int[] temp : memoizedDistance)
				Arrays.fill(temp,-1);
		}
		return 1/(1.0f+calculateStringDistance(a, 0, a.length()-1, b, 0, b.length()-1));
	}
}
