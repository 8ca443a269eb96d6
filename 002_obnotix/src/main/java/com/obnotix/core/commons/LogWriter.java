/*
 * Appends timestamped messages and exception stack traces to app.log in the home directory through
 * one shared PrintWriter. Both writing methods first call checkLogFileSize, which may close that
 * writer and archive the file. They then reopen the file in append mode when the writer is null,
 * so rotation and writing both run under the class lock.
 */
package com.obnotix.core.commons;

import com.obnotix.core.exception.BaseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 日志类
 * 
 * 
 */
public abstract class LogWriter {
	
	/**
	 * Opened lazily with auto-flush, and set back to null when the file is archived.
	 */
	private static PrintWriter pw = null;
	private static final String logFile = AppInfo.__WORK_PATH + "app.log";
	
	private static void writeDatetime() {
		// Prints a two-digit month, an unpadded day, a four-digit year and 24-hour time, all taken
		// from the one Date argument.
		pw.printf("***** %1$tm/%1$te/%1$tY %1$tH:%1$tM:%1$tS *****", new Date());		
		pw.println();
	}
	
	/**
	 * Only builds the exception; nothing is written to the log.
	 */
	public static BaseException write(String message) {
		return new BaseException(message);
	}
	
	/**
	 * 写日志（自定义格式）
	 * 
	 * @param format 内容
	 * @param args	 参数
	 */
	public static void write(String format, Object... args){
		write2(format, true, args);
	}

	/**
	 * 写日志（自定义格式）
	 * 
	 * @param format 内容
	 * @param writeTime 是否写入时间
	 * @param args	 参数
	 */
	public static synchronized void write2(String format, boolean writeTime,Object... args){
		checkLogFileSize(logFile, ".log");
		if (pw == null){
			try {
				// If opening fails, the stack trace goes to standard error and this message is
				// dropped; the next call tries to open the file again.
				pw = new PrintWriter(new FileOutputStream(logFile, true), true);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (pw != null) {
			if(writeTime){
				writeDatetime();
			}
			pw.printf(format, args);	
			pw.println();
		}
	}
	
	/**
	 * 输出异常日志信息
	 * 
	 * @param userMsg
	 * @param exception
	 */
	public static BaseException write(String userMsg, Exception exception){
		return write(new BaseException(userMsg, exception));
	}
	
	/**
	 * 输出异常日志信息
	 * 
	 * @param exception
	 */
	public static synchronized BaseException write(Exception exception){
		checkLogFileSize(logFile, ".log");
		if (pw == null){
			try {
				pw = new PrintWriter(new FileOutputStream(logFile, true), true);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		BaseException jex = null;
		// A BaseException is logged and returned as it is; anything else is wrapped, so callers
		// always get a BaseException.
		if (exception instanceof BaseException) {
			jex = (BaseException)exception;
		} else {
			jex = new BaseException("未识别的错误！", exception);
		}
		
		if (pw != null){
			try { writeDatetime(); } catch (Exception ignore) { }
			jex.printStackTrace(pw);
			pw.println();
		}
		return jex;
	}
	
	/**
	 * 日志文件超过最大值时，按当前时间重命名归档
	 */
	public static synchronized void checkLogFileSize(String filePath,String extName){
		// The size check always uses logFile; filePath only shapes the archive name. For example,
		// "app.log" becomes "app" plus yyyyMMddHHmm digits plus ".log"; when that archive exists,
		// "_1", "_2" and so on follow the digits.
		File file = new File(logFile);
		if(file.exists() && file.length()>=AppInfo.__MAX_FILE_SIZE){
			String extName1=extName.toLowerCase();
			// Strips extName from the end, ignoring case, before the timestamp digits are
			// appended.
			String logFileName=filePath.replaceFirst("(?i)" + Pattern.quote(extName1) + "$", "");
			File newFile = null;
			String newFileName="";
			Calendar cal=Calendar.getInstance();
			int month = cal.get(Calendar.MONTH) + 1; // Calendar的月份从0开始
			int no = 0;
			do{		
				newFileName=logFileName+cal.get(Calendar.YEAR)+(month<10?"0":"")+month+(cal.get(Calendar.DATE)<10?"0":"")
				+cal.get(Calendar.DATE)+(cal.get(Calendar.HOUR_OF_DAY)<10?"0":"")
				+cal.get(Calendar.HOUR_OF_DAY)
				+(cal.get(Calendar.MINUTE)<10?"0":"")
				+cal.get(Calendar.MINUTE)
				+(no > 0 ? "_" + no : "")
				+extName;
				newFile = new File(newFileName);
				no++;
			}while(newFile.exists());
			// The writer is closed and cleared before the rename, so the next write opens a new
			// app.log instead of writing on into the archived file.
			if (pw != null){
				pw.close();
				pw = null;
			}
			file.renameTo(newFile);
		}
	}
}
