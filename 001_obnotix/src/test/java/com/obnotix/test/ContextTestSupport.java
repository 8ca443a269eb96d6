package com.obnotix.test;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.obnotix.core.web.InitSystemService;
import com.obnotix.core.web.filter.MemcachedSessionFilter;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.ResultHandler;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.filter.CharacterEncodingFilter;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.support.DefaultMultipartHttpServletRequest;
import org.springframework.web.util.WebUtils;

/**
 * Boots the project's own root and MVC Spring contexts on an in-memory H2 database, runs the
 * start-up initialisers once and drives the handlers through the session filter and interceptor.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("001_obnotix/src/main/webapp")
@ContextHierarchy({ @ContextConfiguration("classpath:applicationContext.xml"),
		@ContextConfiguration("classpath:spring-mvc.xml") })
public abstract class ContextTestSupport {
	static {
		System.setProperty("jdbc.url", "jdbc:h2:mem:obnotix;DB_CLOSE_DELAY=-1");
	}

	private static boolean started;

	@Autowired
	protected WebApplicationContext wac;

	protected MockMvc mvc;

	@Before
	public void startUp() {
		synchronized (ContextTestSupport.class) {
			if (!started) {
				InitSystemService.runInits(wac.getServletContext());
				started = true;
			}
		}
		mvc = MockMvcBuilders.webAppContextSetup(wac)
				.addFilters(new CharacterEncodingFilter("UTF-8", true), new MemcachedSessionFilter(), new MultipartFilter())
				.alwaysDo(new FollowSessionId()).build();
	}

	/**
	 * A browser keeps the SESSION_ID cookie that a response renews (at login): the cookie the
	 * request sent, which is the Browser's own, takes the new value.
	 */
	private static class FollowSessionId implements ResultHandler {
		@Override
		public void handle(MvcResult result) {
			Cookie sent = WebUtils.getCookie(result.getRequest(), MemcachedSessionFilter.SESSION_ID);
			Cookie renewed = result.getResponse().getCookie(MemcachedSessionFilter.SESSION_ID);
			if (sent != null && renewed != null) {
				sent.setValue(renewed.getValue());
			}
		}
	}

	/**
	 * In a container the multipart resolver wraps the session filter's request; a mock multipart request
	 * arrives already parsed, so it is wrapped here the same way.
	 */
	private static class MultipartFilter extends OncePerRequestFilter {
		@Override
		protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
				throws ServletException, IOException {
			MultipartHttpServletRequest parsed = WebUtils.getNativeRequest(request, MultipartHttpServletRequest.class);
			chain.doFilter(parsed == null || parsed == request ? request : new DefaultMultipartHttpServletRequest(
					request, parsed.getMultiFileMap(), new HashMap<String, String[]>(), new HashMap<String, String>()),
					response);
		}
	}

	/**
	 * A browser: the same container session and SESSION_ID cookie on every request.
	 */
	protected class Browser {
		public Browser() {
		}

		public final MockHttpSession session = new MockHttpSession(wac.getServletContext());
		public final Cookie sid = new Cookie(MemcachedSessionFilter.SESSION_ID, java.util.UUID.randomUUID()
				.toString().replace("-", ""));

		public MockHttpServletRequestBuilder on(MockHttpServletRequestBuilder request) {
			return request.session(session).cookie(sid);
		}
	}

	/**
	 * A browser logged in through /manager/loginCheck.htm.
	 */
	protected Browser login(String userName, String password) throws Exception {
		Browser browser = new Browser();
		mvc.perform(browser.on(post("/manager/loginCheck.htm").param("j_username", userName)
				.param("j_password", password)));
		return browser;
	}
}
