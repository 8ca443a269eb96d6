/*
 * Runtime-retained annotation for fields giving a display caption and a dictionary name; both
 * default to empty, and the audit base class uses DEPT and USER.
 */
package com.obnotix.core.entity.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标准字段注解
 */
@Documented
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface AnnoField {

	String caption() default "";
	
	String dictname() default "";
	
}
