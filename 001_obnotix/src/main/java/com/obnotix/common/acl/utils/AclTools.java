/*
 * Builds unsaved AclClass/AclMethod graphs by reflection, reading description, subsystem and
 * aclLevel from @RequestMapping on a controller class and on its methods. getAclClasss scans the
 * packages under com.obnotix, and getAclClass loads a single class by name; both pass the class to
 * toAclClass. IAclService.init/initOne then merge the result into the database.
 */
package com.obnotix.common.acl.utils;

import com.obnotix.common.acl.domain.AclClass;
import com.obnotix.common.acl.domain.AclMethod;
import com.obnotix.core.exception.BaseException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.stereotype.Controller;
import org.springframework.util.ClassUtils;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 从控制器类的 @RequestMapping 读取访问控制信息
 */
public final class AclTools {

	private static final String BASE_PACKAGE = "com.obnotix";

	private AclTools() {
	}

	/**
	 * 扫描 com.obnotix 下所有 @Controller 类
	 */
	public static List<AclClass> getAclClasss() {
		// Default filters are off, so @Controller types are the only candidates, including those
		// whose annotation carries @Controller as a meta-annotation.
		ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
		scanner.addIncludeFilter(new AnnotationTypeFilter(Controller.class));
		List<AclClass> aclClasses = new ArrayList<AclClass>();
		for (BeanDefinition definition : scanner.findCandidateComponents(BASE_PACKAGE)) {
			try {
				// A scanned class that cannot be loaded stops the whole scan with a BaseException
				// instead of being skipped.
				aclClasses.add(toAclClass(ClassUtils.forName(definition.getBeanClassName(), AclTools.class.getClassLoader())));
			} catch (ClassNotFoundException e) {
				throw new BaseException(e);
			}
		}
		return aclClasses;
	}

	/**
	 * 按类全名读取一个控制器类；类不存在或不是控制器时返回null
	 */
	public static AclClass getAclClass(String fullname) {
		try {
			Class<?> cls = ClassUtils.forName(fullname, AclTools.class.getClassLoader());
			// findAnnotation also looks at superclasses, so a subclass of a controller is accepted
			// too.
			return AnnotationUtils.findAnnotation(cls, Controller.class) == null ? null : toAclClass(cls);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/**
	 * 类的描述、子系统、地址取类上的映射；每个映射方法(含继承的，子类优先)一条记录，名称为Java方法名
	 */
	private static AclClass toAclClass(Class<?> cls) {
		AclClass aclClass = new AclClass();
		aclClass.setFullname(cls.getName());
		RequestMapping mapping = AnnotationUtils.findAnnotation(cls, RequestMapping.class);
		if (mapping != null) {
			aclClass.setDescription(mapping.description());
			aclClass.setSubsystem(mapping.subsystem());
			// Only the first path of the class-level mapping is kept. If the mapping has no path,
			// url is null.
			aclClass.setUrl(mapping.value().length > 0 ? mapping.value()[0] : null);
		}
		Map<String, AclMethod> methods = new LinkedHashMap<String, AclMethod>();
		// The walk goes from the class up to Object, but not into Object itself. Subclass methods
		// are seen first and names already present are skipped, so an override beats its
		// superclass version and overloads collapse into one record. Bridge and synthetic methods
		// are ignored.
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				RequestMapping rm = m.getAnnotation(RequestMapping.class);
				if (rm == null || m.isBridge() || m.isSynthetic() || methods.containsKey(m.getName())) {
					continue;
				}
				AclMethod method = new AclMethod();
				method.setAclClass(aclClass);
				method.setName(m.getName());
				method.setDescription(rm.description());
				method.setLevel(rm.aclLevel());
				methods.put(m.getName(), method);
			}
		}
		// LinkedHashMap keeps the order in which methods were found. Once stored, the rows come
		// back sorted by name.
		aclClass.getMethods().addAll(methods.values());
		return aclClass;
	}
}
