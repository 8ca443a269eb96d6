package com.obnotix.core.web.utils.mapper;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON输出工具（线程安全，可共享）
 */
public class JsonMapper {

	private final ObjectMapper mapper = new ObjectMapper();

	/**
	 * Writes data as the UTF-8 JSON body of the response and flushes it.
	 */
	public void renderJson(Object data, HttpServletResponse response) {
		try {
			String json = mapper.writeValueAsString(data);
			response.setContentType("application/json;charset=UTF-8");
			PrintWriter writer = response.getWriter();
			writer.write(json);
			writer.flush();
		} catch (IOException e) {
			throw new IllegalStateException("JSON输出失败", e);
		}
	}
}
