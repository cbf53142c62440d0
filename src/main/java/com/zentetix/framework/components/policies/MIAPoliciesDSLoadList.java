/*
 * Maps a data-source load policy name, compared ignoring case, to a new policy instance; null,
 * empty or unknown names give null.
 */
package com.zentetix.framework.components.policies;

public class MIAPoliciesDSLoadList {

	private static String D_S_L_P_CASA = "dslp_casait_lists";
	
	public static MIADataSourceLoadBasePolicy forName(String name) {
		
		if (name != null) {
			if (name.length() != 0) {
				
				if (name.compareToIgnoreCase(D_S_L_P_CASA) == 0) {
					return new MIADataSourceCasaItLoadPolicy();
				}
				
			}
		}
		
		return null;
	}
	
}
