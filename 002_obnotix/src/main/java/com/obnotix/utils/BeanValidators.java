package com.obnotix.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.validation.Validator;

/**
 * Bean Validation helpers.
 */
public final class BeanValidators {

	private BeanValidators() {
	}

	/**
	 * Validates the object and throws a ConstraintViolationException carrying all violations.
	 */
	public static void validateWithException(Validator validator, Object object, Class<?>... groups) {
		Set<ConstraintViolation<Object>> violations = validator.validate(object, groups);
		if (!violations.isEmpty()) {
			throw new ConstraintViolationException(violations);
		}
	}

	/**
	 * One "propertyPath" + separator + "message" string per violation.
	 */
	public static List<String> extractPropertyAndMessage(ConstraintViolationException e, String separator) {
		List<String> list = new ArrayList<String>();
		for (ConstraintViolation<?> v : e.getConstraintViolations()) {
			list.add(v.getPropertyPath() + separator + v.getMessage());
		}
		return list;
	}
}
