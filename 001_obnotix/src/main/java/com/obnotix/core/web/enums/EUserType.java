/*
 * Distinguishes the two kinds of logged-in user, FRONT and MGR.
 */
package com.obnotix.core.web.enums;

/**
 * 登陆用户类型
 */
public enum EUserType {

  FRONT, MGR;

}
