/*
 * Exception carrying only a message, raised when the current user lacks permission.
 */
package com.obnotix.core.web.exception;

import com.obnotix.core.exception.BaseException;

/**
 * 没有权限访问时抛出的异常
 */
public class PermissionDeniedException extends BaseException {

	public PermissionDeniedException(String message) {
		super(message);
	}
}
