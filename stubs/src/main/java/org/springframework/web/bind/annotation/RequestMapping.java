/*
 * Stand-in for the patched Spring MVC @RequestMapping the controllers were written against: Spring 4.3's
 * own attributes plus description, aclLevel and subsystem, which the access-control scan (AclTools) reads.
 * The patched spring-web cannot be had, so this annotation takes the place of Spring's own; it is compiled
 * into target/classes and therefore loaded before the copy inside spring-web.
 */
package org.springframework.web.bind.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.annotation.AliasFor;

import com.obnotix.core.enums.EAclLevel;

@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Mapping
public @interface RequestMapping {

	String name() default "";

	@AliasFor("path")
	String[] value() default {};

	@AliasFor("value")
	String[] path() default {};

	RequestMethod[] method() default {};

	String[] params() default {};

	String[] headers() default {};

	String[] consumes() default {};

	String[] produces() default {};

	/** What the handler does, shown on the access-control screens. */
	String description() default "";

	/** Access level of the handler. */
	EAclLevel aclLevel() default EAclLevel.RESTRICTE;

	/** Subsystem the controller belongs to. */
	String subsystem() default "";
}
