package com.obnotix.rbac.utils;

import com.obnotix.system.web.dd.DataDict;

/**
 * 用户工具
 */
public class UserUtils {

	/**
	 * Whether the user is the superman (DataDict key SUPERMAN), who passes every privilege
	 * check. null is never the superman.
	 */
	public static boolean isSuperman(String userName) {
		return userName != null && userName.equals(DataDict.getString("SUPERMAN"));
	}
}
