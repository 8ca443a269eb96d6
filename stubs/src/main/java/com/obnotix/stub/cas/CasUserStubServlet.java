package com.obnotix.stub.cas;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * STAND-IN, not the real remote user service: a plain servlet that answers the calls of
 * com.obnotix.cas.rs.client.CasUserResourceClient (Spring profile "cas") so that the remote password path
 * runs here. No sign-in service is rebuilt. Users live in memory only (seed: admin/admin), plain text.
 * <p>
 * All requests are POST with a JSON body {"username","password","newpassword"}; answers are text/plain.
 * <ul>
 * <li>/cas-stub/users/checkPwd: 200 "true" when the password matches, else 200 "false".</li>
 * <li>/cas-stub/users/changePwd: 200 "true" when changed; 403 wrong old password or unknown user;
 * 400 missing fields.</li>
 * </ul>
 */
@WebServlet("/cas-stub/*")
public class CasUserStubServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private final ObjectMapper mapper = new ObjectMapper();

	private final Map<String, String> users = new ConcurrentHashMap<String, String>();

	public CasUserStubServlet() {
		users.put("admin", "admin");
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String path = req.getPathInfo() == null ? "" : req.getPathInfo();
		JsonNode body;
		try {
			body = mapper.readTree(req.getInputStream());
		} catch (IOException e) {
			body = null;
		}
		String username = text(body, "username");
		String password = text(body, "password");
		String newpassword = text(body, "newpassword");

		if ("/users/checkPwd".equals(path)) {
			answer(resp, 200, String.valueOf(username != null && password != null && password.equals(users.get(username))));
		} else if ("/users/changePwd".equals(path)) {
			if (username == null || password == null || newpassword == null || newpassword.isEmpty()) {
				answer(resp, 400, "false");
			} else if (users.replace(username, password, newpassword)) {
				answer(resp, 200, "true");
			} else {
				answer(resp, 403, "false");
			}
		} else {
			answer(resp, 404, "false");
		}
	}

	private static String text(JsonNode body, String field) {
		JsonNode node = body == null ? null : body.get(field);
		return node == null || node.isNull() ? null : node.asText();
	}

	private static void answer(HttpServletResponse resp, int status, String text) throws IOException {
		resp.setStatus(status);
		resp.setContentType("text/plain;charset=UTF-8");
		resp.getWriter().write(text);
	}
}
