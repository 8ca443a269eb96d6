/*
 * Tracks logged-in users through static shared state: a list of user names, a map from user name
 * to that user's current session id, and a map from session id to live session. valueBound always
 * records the newest session id for a name and adds the name only if absent. When a session ends,
 * sessionDestroyed finds its user and routes through valueUnbound, which removes the user only if
 * that session is still the current one. deleteUser forces a logout through the sessionLogin bean
 * before dropping both entries.
 */
package com.obnotix.core.web.listener;

import com.obnotix.core.commons.ClientInfo;
import com.obnotix.core.commons.ServicesFactory;
import com.obnotix.core.web.utils.MemberAuthenticationUtils;
import com.obnotix.rbac.interfaces.ISessionLogin;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName OnLineUserlistener.java
 * @Description 在线人数监听器
 */
public class OnLineUserlistener implements HttpSessionListener, HttpSessionBindingListener {
	protected final Logger logger = LoggerFactory.getLogger(this.getClass()); 
	/**
	 * The collections are static, so every instance shares them, but the login counter belongs to
	 * each instance.
	 */
	private static OnLineUserlistener instance = new OnLineUserlistener();

	/**
	 * Online user names; both valueBound methods add a name only after existUser finds it absent.
	 */
	private static final Vector<String> users = new Vector<String>();
	/**
	 * Session id to live HttpSession, filled when a session is created and cleared when it is
	 * destroyed or by removeSession.
	 */
	private static final Map<String, HttpSession> sessions = Collections.synchronizedMap(new HashMap<String, HttpSession>());
	/**
	 * User name to the id of that user's latest session; a later login overwrites the earlier id,
	 * which is how valueUnbound tells a stale session from the current one.
	 */
	private static final Map<String, String> sessionids = Collections.synchronizedMap(new HashMap<String, String>());

	/**
	 * Starts at 1 so the first login is logged as number 1, and rises only when a new name joins
	 * the list.
	 */
	private int loginCount = 1;
	
	ISessionLogin sessionLogin;
	
	public synchronized static void addSessionid(String username, String sessionid) {
		sessionids.put(username, sessionid);
	}

	public synchronized static void removeSessionid(String username) {
		sessionids.remove(username);
	}

	public String getSessionid(String username) {
		return sessionids.get(username);
	}

	/**
	 * True when any user's current session has this id.
	 */
	public static boolean checkSessionid(String sessionid) {
		return sessionids.containsValue(sessionid);

	}

	public static OnLineUserlistener getInstance() {
		return instance;
	}

	/**
	 * trimToSize shrinks capacity to size, so capacity then equals the number of names: three
	 * names held in a Vector of capacity 10 give 3.
	 */
	public int getCount() {
		users.trimToSize();
		return users.capacity();
	}

	/**
	 * Returns the shared Vector itself, so callers see and can change the live list.
	 */
	public Vector<String> getOnLineUser() {
		return users;
	}

	// 判断改用户是否已经在线
	public boolean existUser(String userName) {
		users.trimToSize();
		boolean existUser = false;
		for (int i = 0; i < users.capacity(); i++) {
			if (userName.equals(users.get(i))) {
				existUser = true;
				logger.info(userName+":"+"已经登录");
				break;
			}
		}
		return existUser;
	}

	// 移除单独的用户
	public boolean deleteUser(String userName,HttpServletRequest request) {
		logger.info("移除开始!!");
		users.trimToSize();
		// The logout call runs only when the name is online, pairing the name with the request's
		// remote IP.
		if (this.existUser(userName)) {
			sessionLogin=ServicesFactory.getBean("sessionLogin");
			sessionLogin.logout(new ClientInfo(userName,MemberAuthenticationUtils.getRemoteIpAddress(request)));
			int currUserIndex = -1;
			// Finds the first position of the name so remove(int) drops that one entry; its
			// session id goes too, so a later valueUnbound for that session only logs.
			for (int i = 0; i < users.capacity(); i++) {
				if (userName.equals(users.get(i))) {
					currUserIndex = i;
					break;
				}
			}
			if (currUserIndex != -1) {
				logger.info("移除:" + currUserIndex);
				users.remove(currUserIndex);
				users.trimToSize();
				logger.info("移除sessionid:" + sessionids.get(userName));
				removeSessionid(userName);
				return true;
			}
		} else {
			return false;
		}
		return false;
	}

	// 将所有在线user装入数组中
	public String[] getOnLineUserToArray() throws Exception {
		return users.toArray(new String[users.size()]);
	}

	// 执行绑定
	public synchronized void valueBound(HttpSessionBindingEvent e) {
		// The attribute name this listener was bound under is taken as the user name.
		String username = e.getName();

		users.trimToSize();
		System.out.println("old_sessionid:" + this.getSessionid(username));
		logger.info("添加" + username + "_sessionid:" + e.getSession().getId());
		// The id is overwritten even when the user is already online, making this session the
		// current one for later unbinding checks.
		addSessionid(username, e.getSession().getId());
		System.out.println("new_sessionid:" + this.getSessionid(username));
		if (!this.existUser(username)) {
			users.add(username);
			logger.info(username+"\t 登入到系统\t"+new Date());
			logger.info("第"+loginCount+"进入");

			loginCount++;
			for (int i = 0; i < users.size(); i++) {
				logger.info(i + ":" + users.get(i));
			}

			logger.info("在线用户数为：" + this.getCount());
			logger.info("在线sessionid：" + sessionids.size());
		}
	}

	// 执行绑定
	public synchronized void valueBound(String username, String sessionid) {
		users.trimToSize();
		System.out.println("old_sessionid:" + this.getSessionid(username));
		logger.info("添加" + username + "_sessionid:" + sessionid);
		addSessionid(username, sessionid);
		System.out.println("new_sessionid:" + this.getSessionid(username));
		if (!this.existUser(username)) {
			users.add(username);
			logger.info(username+"\t 登入到系统\t"+new Date());
			logger.info("第"+loginCount+"进入");
			loginCount++;
			for (int i = 0; i < users.size(); i++) {
				logger.info(i + ":" + users.get(i));
			}
			logger.info("在线用户数为：" + this.getCount());
			logger.info("在线sessionid：" + sessionids.size());
		}
	}
	// 解除绑定
	public void valueUnbound(HttpSessionBindingEvent e) {

		users.trimToSize();
		String sessionid = "";
		// Any exception inside is logged only as a generic message, and the counts below are still
		// logged.
		try {
			String userName = e.getName();
			sessionid = this.getSessionid(userName);
			// A null id means the entry was already removed. When the ended session is the user's
			// current one, the user leaves the list; otherwise the branches only log.
			if (sessionid == null) {
				logger.info(userName+"你被系统注消了！");
			} else {
				if (sessionid.equals(e.getSession().getId())) {
					users.remove(userName);
					removeSessionid(userName);
					logger.info(userName+"\t 退出系统\t"+new Date());
				} else {
					logger.info(userName + "在另一台电脑登录了！；new_sesionid:"
							+ this.getSessionid(userName));
				}
			}
		} catch (Exception e1) {
			logger.error("发生错误 ！");
		}
		logger.info("在线用户数为：" + this.getCount());
		logger.info("在线sessionid：" + sessionids.size());

	}

	public static HttpSession getSession(String sessionID) {
		return sessions.get(sessionID);
	}

	public static void removeSession(String sessionID) {
		if (sessions.containsKey(sessionID)) {
			sessions.remove(sessionID);
		}
	}

	@Override
	public void sessionCreated(HttpSessionEvent e) {
		sessions.put(e.getSession().getId(), e.getSession());
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent e) {
		sessions.remove(e.getSession().getId());
		// 会话结束(过期或作废)：以该会话登录的用户下线
		String userName = null;
		// Iterating a synchronizedMap's entry set must hold the map's lock, or a concurrent put
		// can throw ConcurrentModificationException.
		synchronized (sessionids) {
			for (Map.Entry<String, String> entry : sessionids.entrySet()) {
				// A user whose id was already replaced by a newer login does not match here, so
				// ending an old session leaves them online.
				if (entry.getValue().equals(e.getSession().getId())) {
					userName = entry.getKey();
					break;
				}
			}
		}
		if (userName != null) {
			// Building a binding event reuses valueUnbound; since the stored id equals this
			// session's id, the user is removed.
			getInstance().valueUnbound(new HttpSessionBindingEvent(e.getSession(), userName));
		}
	}
}
