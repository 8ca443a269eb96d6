/*
 * Checked counterpart of BaseException with the same user message, user data and toString
 * behavior. Callers must catch or declare it.
 */
package com.obnotix.core.exception;

/**
 * 业务异常是对业务逻辑中抛出异常的封装
 * 
 */
public class BusinessException extends Exception {

	private String userMsg = "";

	/**
	 * 额外业务信息，通常向前台传递业务数据时用
	 */
	private Object userData = null;

	/**
	 * 总是以一个新的{@link BusinessException}类型信息抛出
	 * 
	 */
	public BusinessException() {

	}

	/**
	 * 总是以一个新的{@link BusinessException}类型信息抛出
	 * 
	 */
	public BusinessException(String message) {
		super(message);
	}

	/**
	 * 总是以一个新的{@link BusinessException}类型信息抛出
	 * 
	 */
	public BusinessException(Exception source) {
		// Adopts the source's stack trace and cause without a detail message, so getMessage()
		// stays null and the trace still points at the original failure.
		this.setStackTrace(source.getStackTrace());
		this.initCause(source);
	}

	/**
	 * 总是以一个新的{@link BusinessException}类型信息抛出
	 * 
	 */
	public BusinessException(String userMsg, Exception source) {
		this.setStackTrace(source.getStackTrace());
		this.initCause(source);
		this.setUserMsg(userMsg);
	}

	public String getUserMsg() {
		return userMsg;
	}

	public void setUserMsg(String userMsg) {
		this.userMsg = userMsg;
	}

	@Override
	public String toString() {
		String exceptionMsg = super.toString();

		// Falls back to the standard form when the user message is null or empty. For example, new
		// BusinessException("save failed", e).toString() gives "save failed", a newline, "null", a
		// line separator, then the class name.
		if (userMsg == null || userMsg.length() == 0) {
			return exceptionMsg;
		}

		return userMsg + "\n " + getMessage()
				+ System.getProperty("line.separator") + exceptionMsg;
	}

	public Object getUserData() {
		return userData;
	}

	public void setUserData(Object userData) {
		this.userData = userData;
	}
}
