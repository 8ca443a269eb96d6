/*
 * Unchecked exception that carries a user-facing message and arbitrary extra data alongside the
 * usual message and cause. Callers may throw it without declaring it.
 */
package com.obnotix.core.exception;

/**
 * 最基础的运行时异常<br>
 * 继承自{@link RuntimeException}。亦即，该异常是不需要捕获即可从方法内抛出的异常
 */
public class BaseException extends RuntimeException {

	private String userMsg = "";

	/**
	 * 额外业务信息，通常向前台传递业务数据时用
	 */
	private Object userData = null;

	/**
	 * 总是以一个新的{@link BaseException}类型信息抛出
	 * 
	 */
	public BaseException() {
	}

	/**
	 * 总是以一个新的{@link BaseException}类型信息抛出
	 * 
	 */
	public BaseException(String message) {
		super(message);
	}

	/**
	 * 总是以一个新的{@link BaseException}类型信息抛出
	 * 
	 */
	public BaseException(Exception source) {
		// Copies the source's stack trace and records the source as cause, so the trace shows
		// where the original failure happened. No detail message is set, so getMessage() returns
		// null.
		this.setStackTrace(source.getStackTrace());
		this.initCause(source);
	}

	/**
	 * 总是以一个新的{@link BaseException}类型信息抛出
	 * 
	 */
	public BaseException(String userMsg, Exception source) {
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
		// With no user message, the standard form is returned. Otherwise the result is the user
		// message, a newline, getMessage(), the platform line separator, then the standard form.
		// After the two-argument constructor, the middle part prints as "null".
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
