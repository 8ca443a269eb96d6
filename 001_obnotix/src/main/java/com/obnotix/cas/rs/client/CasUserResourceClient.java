/*
 * Sends `UserDTO` objects as JSON to a remote user service, using one shared Jersey client.
 * `setBaseUrl` must be called before either request method, because `post` builds the URL from it.
 * `changePwd` returns the raw response with its body buffered. `checkPwd` turns any non-200 status
 * into an exception and reduces the body to "true" or "false".
 */
package com.obnotix.cas.rs.client;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obnotix.cas.rs.dto.UserDTO;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;

import java.io.IOException;

/**
 * 远程用户资源服务客户端（Jersey 1）。
 * <ul>
 * <li>POST {baseUrl}/users/changePwd，JSON {username,password,newpassword}：200 修改成功，其他状态为失败。</li>
 * <li>POST {baseUrl}/users/checkPwd，JSON {username,password}：200 且文本 true/false。</li>
 * </ul>
 */
public class CasUserResourceClient {

	private static final String JSON = "application/json; charset=UTF-8";

	private final ObjectMapper mapper = new ObjectMapper();

	/**
	 * A single client instance serves all calls made through this object.
	 */
	private final Client client = Client.create();

	private String baseUrl;

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/** 修改密码：返回远程服务的响应，调用方读取状态码（200 = 成功）。 */
	public ClientResponse changePwd(UserDTO user) throws IOException {
		ClientResponse response = post("users/changePwd", user);
		response.bufferEntity(); // 读入内存并释放连接，调用方只读状态码
		return response;
	}

	/** 校验密码：返回 "true" 或 "false"；远程服务不可用或出错时抛出异常。 */
	public String checkPwd(String username, String password) throws IOException {
		UserDTO user = new UserDTO();
		user.setUsername(username);
		user.setPassword(password);
		ClientResponse response = post("users/checkPwd", user);
		try {
			if (response.getStatus() != 200) {
				throw new IllegalStateException("checkPwd: HTTP " + response.getStatus());
			}
			// The body is trimmed and compared exactly, so any other text, such as "TRUE", yields
			// "false".
			return "true".equals(response.getEntity(String.class).trim()) ? "true" : "false";
		} finally {
			// The response is closed after its entity is read, on both the success and the error
			// path.
			response.close();
		}
	}

	private ClientResponse post(String path, UserDTO user) throws IOException {
		// A slash is added only when the base lacks one: base "x" and "x/" both give
		// "x/users/checkPwd".
		String url = baseUrl.endsWith("/") ? baseUrl + path : baseUrl + "/" + path;
		return client.resource(url).type(JSON).accept("text/plain")
				.post(ClientResponse.class, mapper.writeValueAsString(user));
	}
}
