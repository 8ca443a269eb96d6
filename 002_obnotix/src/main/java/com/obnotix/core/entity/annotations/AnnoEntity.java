/*
 * Runtime-retained annotation for entity classes carrying a caption and an isWriteLog flag, which
 * default to empty and false and are readable through reflection.
 */
package com.obnotix.core.entity.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标准实体注解
 */
@Documented
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface AnnoEntity {

	String caption() default "";
	
	boolean isWriteLog() default false;
}
