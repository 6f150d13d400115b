/*
 * Holds the single permission-name constant declared for the push service under this package.
 */
package com.zalneno.mobile.dfhfz1;

public final class Manifest {

	public static final class permission {
		public static final String dfhfz1 = "getui.permission.GetuiService.com.zalneno.mobile.dfhfz1";
	}
}
