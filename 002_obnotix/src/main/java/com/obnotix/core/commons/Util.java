/*
 * Util gathers static helpers for number and date formatting, string padding, numeric and date
 * validation, primitive-to-wrapper and java.sql.Types-to-class mapping, file reading and Velocity
 * template rendering. Template rendering runs through layers: path overloads open a reader under
 * AppInfo.__WORK_PATH, map overloads copy entries into a VelocityContext, and the private context
 * overload evaluates the template and drops lines reading "//delete". Most failures are logged and
 * returned as null or partial text instead of being thrown.
 */
package com.obnotix.core.commons;

import com.obnotix.core.enums.EDatetimeFormat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Ref;
import java.sql.Struct;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

/**
 * @ClassName: Util
 * @Description:通用封装
 *
 */
public class Util {

	private static final Log logger = LogFactory.getLog(Util.class);

	/**
	 * 四舍五入保留小数点后的几位
	 * @param d 原始数值
	 * @param n 保留的小数点位数
	 * @return double
	 */
	public static double round(double d, int n) {
	    // The pattern built by doubleToString(d, n) has no grouping separators, so its output can
	    // be parsed back; round(3.14159, 2) formats to "3.14" and returns 3.14.
	    return Double.parseDouble(doubleToString(d, n));
	}

	/**
	 * 将double类型数值按指定格式填化为字符型
	 * @param d 原始数值
	 * @param format 如："#,###,###.###"、"#.000"
	 * @return String
	 */
	public static String doubleToString(double d, String format) {
	    DecimalFormat nf = new DecimalFormat();
	    // applyPattern throws IllegalArgumentException for a malformed pattern; the formatter uses
	    // the default locale's symbols.
	    nf.applyPattern(format);
	    return nf.format(d);
	}

	/**
	 * 将double类型数值按指定精度填化为字符型
	 * @param d 原始数值
	 * @param n 指定精度，如：n=2，结果为：********.00
	 * @return String
	 */
	public static String doubleToString(double d, int n) {
	    // n = 2 builds "################0.00", so 5 gives "5.00" and 0.5 gives "0.50"; the final 0
	    // keeps one integer digit, and n <= 0 drops the decimal part.
	    String format = "################0" +
	    	(n > 0 ? "." + replicate(n, '0') : "");
	    return doubleToString(d, format);
	}

	public static String dateToString(Date d, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(d);
	}
	
	public static String dateToString(Date d, EDatetimeFormat format) {
		// DATETIME and TIME have their own patterns; every other constant falls to the date-only
		// pattern.
		switch(format) {
		case DATETIME:
			return dateToString(d, "yyyy-MM-dd HH:mm:ss");
		case TIME:
			return dateToString(d, "HH:mm:ss");
		default:
			return dateToString(d, "yyyy-MM-dd");
		}
	}
	
	/**
	 * count <= 0 skips the loop and returns ""; replicate(3, '0') gives "000".
	 */
	public static String replicate(int count, char c) {
		String s = "";
		for(int i = 0; i < count; i++)
			s += c;
		return s;
	}

	/**
	 * Pads to length with c, on the left when top is true: fill("7", 3, '0', true) gives "007".
	 * Longer input is returned unchanged and never truncated; null or empty input returns length
	 * copies of c.
	 */
	public static String fill(String source, int length, char c, boolean top) {
		if(null == source || source.length() == 0)
			return replicate(length, c);
		if(source.length() > length)
			return source;

		String fillString = replicate(length - source.length(), c);
		return top ? fillString + source : source + fillString;
	}

	public static boolean isNumeric(String src) {
		// Whitespace-only input is rejected here; any other space fails the digit loop, so " 12"
		// and "-5" are both false.
		if (src == null || src.trim().length() == 0)
			return false;
		char[] chars = src.toCharArray();
		for (char c : chars) {
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	/**
	 * 是否为中国邮政编码
	 * @param zipcode 字符串
	 * @return true/false
	 */
	public static boolean isChnZipcode(String zipcode) {
		// Exactly six ASCII digits pass, so "100080" is true and "1000" or "10008a" is false.
		if (zipcode == null || zipcode.length() != 6 || !isNumeric(zipcode))
			return false;
		return true;
	}
	
	/**
	 * 将基本类型(如:int,char类型)转换为其对应的包装类(如:java.lang.Integer,java.lang.Character)
	 * @param dataType
	 * @return Class
	 */
	public static Class<?> convertToClass(Class<?> dataType) {
		// Primitive classes report their keyword as the name, so the eight primitives map to
		// wrappers; anything else, including void and wrapper classes, comes back unchanged.
		String typeName = dataType.getName();
		if(typeName.equals("int"))return Integer.class;
		if(typeName.equals("short"))return Short.class;
		if(typeName.equals("long"))return Long.class;
		if(typeName.equals("char"))return Character.class;
		if(typeName.equals("float"))return Float.class;
		if(typeName.equals("double"))return Double.class;
		if(typeName.equals("boolean"))return Boolean.class;
		if(typeName.equals("byte"))return Byte.class;
		return dataType;
	}
	
	/**
	 * Built on the first getTypesMap call and returned as the same instance afterwards.
	 */
	private static Map<Integer, Class> typesMap = null;
	
	/**
	 * 获取类型映射(<java.sql.Types, java.lang.Class>)
	 * @return Map
	 */
	public static Map<Integer, Class> getTypesMap() {
		// Keys are java.sql.Types codes; a code with no put, such as NVARCHAR, yields null on
		// lookup.
		if(typesMap == null) {
			typesMap = new HashMap<Integer, Class>();
			typesMap.put(Types.ARRAY, Array.class);
			typesMap.put(Types.BIGINT, Long.class);
			typesMap.put(Types.BINARY, Byte[].class);
			typesMap.put(Types.BIT, Integer.class);
			typesMap.put(Types.BLOB, Blob.class);
			typesMap.put(Types.BOOLEAN, Boolean.class);
			typesMap.put(Types.CHAR, String.class);
			typesMap.put(Types.CLOB, Clob.class);
			typesMap.put(Types.DATE, Date.class);
			typesMap.put(Types.DECIMAL, BigDecimal.class);
			typesMap.put(Types.DOUBLE, Double.class);
			typesMap.put(Types.FLOAT, Float.class);
			typesMap.put(Types.INTEGER, Integer.class);
			typesMap.put(Types.JAVA_OBJECT, Class.class);
			typesMap.put(Types.LONGVARCHAR, String.class);
			typesMap.put(Types.LONGVARBINARY, Byte[].class);
			typesMap.put(Types.NUMERIC, BigDecimal.class);
			typesMap.put(Types.OTHER, Object.class);
			typesMap.put(Types.REAL, BigDecimal.class);
			typesMap.put(Types.REF, Ref.class);
			typesMap.put(Types.SMALLINT, Integer.class);
			typesMap.put(Types.STRUCT, Struct.class);
			typesMap.put(Types.TIME, Time.class);
			typesMap.put(Types.TIMESTAMP, Timestamp.class);
			typesMap.put(Types.TINYINT, Integer.class);
			typesMap.put(Types.VARBINARY, Byte[].class);
			typesMap.put(Types.VARCHAR, String.class);
		}
		return typesMap;
	}
	
	/**
	 * 判断是否为数值或浮点数
	 * @param str 待判断的字符串
	 * @return true/false
	 */
	public static boolean isNumericOrDouble(String str) {
		// count tracks dots seen; "12.5" and "12." pass, ".5" and "1.2.3" fail, "" passes because
		// the loop never runs, and null throws inside the loop condition.
		int count = 0;
		for (int i = 0; i < str.length(); i++) {
			if (i == 0 && str.charAt(i) == '.'){
				return false;
			}
			if (str.charAt(i) == '.') {
				if (count >= 1) {
					return false;
				}
				count++;
			} else if (!(str.charAt(i) >= '0' && str.charAt(i) <= '9')) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 按格式:“yyyy-MM-dd HH:mm:ss”，验证字符串是否符合要求
	 * @param inDate
	 * @return true/false
	 */
	public static boolean isValidDate(String inDate) {
		String format = "yyyy-MM-dd HH:mm:ss";

		return isValidDate(inDate, format);
	}

	/**
	 * 按特定格式验证字符串是否符合要求
	 * @param inDate 输入的字符串
	 * @param format 格式，如:“yyyy-MM-dd HH:mm:ss”
	 * @return true/false
	 */
	public static boolean isValidDate(String inDate, String format) {
		try {
			SimpleDateFormat df = new SimpleDateFormat(format);
			// Non-lenient parsing rejects out-of-range fields, such as month 13, instead of
			// rolling them into the next period.
			df.setLenient(false);
			df.parse(inDate);
		} catch (Exception e) {
			// 如果throw java.text.ParseException或者
			// NullPointerException，就说明格式不对
			return false;
		}
		return true;
	}

	/**
	 * 判断两个数组是否相等
	 * @param a
	 * @param b
	 * @return true/false
	 */
	public static boolean arrayEquals(Object[] a, Object[] b) {
		// Same reference, including both null, is equal before any length check.
		if (a == b) {
			return true;
		}
		if ((a == null && b != null) || (a != null && b == null)
				|| a.length != b.length) {
			return false;
		}

		for (int i = 0; i < a.length; i++) {
			Object aObj = a[i];
			Object bObj = b[i];
			// Elements match when both are null or a[i].equals(b[i]); the first mismatch ends the
			// loop.
			if ((aObj == null && bObj != null)
					|| (aObj != null && bObj == null) || (aObj != null && !aObj.equals(bObj))) {
				return false;
			}
		}

		return true;
	}

	/**
	 * 从文件中读取文本信息
	 * @param filePath 文件路径
	 * @return String
	 */
	public static String getTextFromFile(String filePath) {
		File file = new File(filePath);
		// A missing file is only logged; the FileReader below then throws, the catch logs it, and
		// "" is returned.
		if (!file.exists() && logger.isErrorEnabled()) {
			logger.error("文件" + filePath + "不存在！");
		}
		
		StringBuffer filestring = new StringBuffer();
		FileReader fr = null;
		BufferedReader br = null;
		try {
			fr = new FileReader(filePath);
			br = new BufferedReader(fr);
			String line;
			// readLine strips line terminators and nothing is re-added, so a file holding "a" and
			// "b" on two lines yields "ab".
			while ((line = br.readLine()) != null) {
				filestring.append(line);
			}
		} catch (Exception ex) {
			if (logger.isErrorEnabled()) {
				logger.error("读文件" + filePath +"时发生错误！", ex);
			}
		} finally {
			try {
				// Closing the BufferedReader also closes the FileReader it wraps; the second close
				// call has no effect.
				if (br != null) {
					br.close();
				}
				if (fr != null) {
					fr.close();
				}
			} catch (Exception ex) {
			}
		}
		return filestring.toString();
	}

	/**
	 * 根据模板生成文本信息
	 * @param tempName 模板名称，如：tempName="template/xxx.vm"
	 * @param modelMap 模板变量映射表
	 * @return String
	 */
	public static String getTextFromTemplate(String tempName,
			Map<String, Object> modelMap) {
		String source = null;
		// tempName is appended to AppInfo.__WORK_PATH with no separator inserted. Any failure
		// returns null. The reader is closed after the render.
		try (Reader reader = new FileReader(AppInfo.__WORK_PATH + tempName)) {
			source = getTextFromTemplate(reader, modelMap);
		} catch (Exception ex) {
			ex.printStackTrace();
			if (logger.isErrorEnabled()) {
				logger.error(ex);
			}
		}
		return source;
	}
	
	/**
	 * 根据模板生成文本信息
	 * @param readerTemp 模板内容输入流
	 * @param modelMap 模板变量映射表
	 * @return String
	 */
	public static String getTextFromTemplate(Reader readerTemp,
			Map<String, Object> modelMap) {
		String source = null;
		try {
			// Velocity.init runs before every render through this overload.
			Velocity.init();
			VelocityContext vc = new VelocityContext();
			// A null modelMap renders against an empty context, leaving template references
			// unresolved.
			if (modelMap != null) {
				Set<Map.Entry<String, Object>> modelSet = modelMap.entrySet();
				for (Map.Entry<String, Object> entry : modelSet) {
					vc.put(entry.getKey(), entry.getValue());
				}
			}
			// Exceptions from evaluation are logged here and null is returned.
			source = getTextFromTemplate(vc, readerTemp);
		} catch (Exception ex) {
			if (logger.isErrorEnabled()) {
				logger.error(ex);
			}
		}
		return source;
	}
	
	/**
	 * 根据模板(和单个模板变量)生成文本信息
	 * @param tempName 模板名称，如：tempName="template/xxx.vm"
	 * @param model 给模板变量赋的值
	 * @param modelName 模板变量名
	 * @return String
	 */
	public static String getTextFromTemplate(String tempName, Object model,
			String modelName) {
		Map<String, Object> modelMap = new HashMap<String, Object>();
		// One-variable wrapper; the template sees model under the name modelName.
		modelMap.put(modelName, model);
		return getTextFromTemplate(tempName, modelMap);
	}
	
	/**
	 * 根据模板(和单个模板变量)生成文本信息
	 * @param readerTemp 模板内容输入流
	 * @param model 给模板变量赋的值
	 * @param modelName 模板变量名
	 * @return String
	 */
	public static String getTextFromTemplate(Reader readerTemp, Object model,
			String modelName) {
		Map<String, Object> modelMap = new HashMap<String, Object>();
		// Same as the path version but takes an open reader, which the caller still owns and must
		// close.
		modelMap.put(modelName, model);
		return getTextFromTemplate(readerTemp, modelMap);
	}

	/**
	 * Resolves tempName under AppInfo.__WORK_PATH like the public path overload, but lets
	 * exceptions reach the caller.
	 */
	private static String getTextFromTemplate(VelocityContext vc, String tempName)
			throws Exception {
		try (Reader reader = new FileReader(AppInfo.__WORK_PATH + tempName)) {
			return getTextFromTemplate(vc, reader);
		}
	}
	
	private static String getTextFromTemplate(VelocityContext vc, Reader readerTemp)
			throws Exception {
		String source = "";
		// The platform separator is used as the split regex, so output with other line endings
		// stays one line.
		String lineBreak = System.getProperty("line.separator");
		StringWriter sw = new StringWriter();
		// Merges the template from readerTemp with the values in vc, writing the rendered text
		// into sw.
		Velocity.evaluate(vc, sw, "jquick", readerTemp);
		// split drops trailing empty strings, so blank lines at the end of the output are removed.
		String[] lines = sw.toString().split(lineBreak);
		// 去掉模板中标记为"//delete"的行
		for(String line: lines) {
			// Matching is trimmed and case-insensitive, so "  //DELETE " is removed too; each kept
			// line gets lineBreak appended, so "a", "//delete", "b" becomes "a" and "b" each
			// followed by a separator.
			if(!line.trim().equalsIgnoreCase("//delete")) {
				source += line + lineBreak;
			}
		}
		sw.close();
		vc = null;
		return source;
	}
}
