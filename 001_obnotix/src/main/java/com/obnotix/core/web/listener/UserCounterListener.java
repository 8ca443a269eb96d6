/*
 * Counts sessions holding a currentUser attribute, storing the count as a decimal string under
 * userCounter in the ServletContext. contextInitialized must run first to publish the starting
 * value, since each update parses the stored string and Integer.parseInt rejects a missing one.
 * Adding currentUser raises the count, removing it lowers it, and replacing it leaves the count
 * unchanged.
 */
package com.obnotix.core.web.listener;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserCounterListener implements ServletContextListener, HttpSessionAttributeListener {

    private final transient Log log = LogFactory.getLog(UserCounterListener.class);

    private transient ServletContext servletContext;
    /**
     * Updated from the published count only in incrementUserCounter; decrementUserCounter works on
     * a local copy, so this field can lag behind the context attribute.
     */
    private int counter=0;
    
    public UserCounterListener() {
    }

    /**
     * 初始化
     * 
     * @param sce
     *            {@link ServletContextEvent} object containing the ServletContext information
     */
    public synchronized void contextInitialized(ServletContextEvent sce) {
        servletContext = sce.getServletContext();
        servletContext.setAttribute("userCounter", Integer.toString(counter));
    }

    /**
     * 销毁
     * 
     * @param event
     *            {@link ServletContextEvent} object containing the ServletContext information
     */
    public synchronized void contextDestroyed(ServletContextEvent event) {
        servletContext = null;
        counter = 0;
    }

    /**
     * 加1
     */
    synchronized void incrementUserCounter() {
        // Re-reads the context value before adding, so the stored attribute, not this field, is
        // the source of the count.
        counter = Integer.parseInt((String) servletContext.getAttribute("userCounter")) ;

        counter++;
        
        //记录登录用户数
        servletContext.setAttribute("userCounter", Integer.toString(counter));
        
        if (log.isDebugEnabled()) {
            log.debug("User Count: " + counter );
        }
    }
    
    /**
     * 减1
     */
    synchronized void decrementUserCounter() {
        int counter = Integer.parseInt((String) servletContext.getAttribute("userCounter")) ;
        counter--;
        //数值不能为负数
        if (counter < 0) {
            counter = 0;
        }
        servletContext.setAttribute("userCounter", Integer.toString(counter));

        if (log.isDebugEnabled()) {
            log.debug("User Count: " + counter );
        }
    }
    
    synchronized void addUsername(Object user) {
        incrementUserCounter();
    }

    synchronized void removeUsername(Object user) {
        decrementUserCounter();
    }
    
    /**
     * Matches the attribute name exactly; other attribute names never change the count.
     */
    public void attributeAdded(HttpSessionBindingEvent event) {
        if (event.getName().equals("currentUser")) {
            addUsername(event.getValue());
        }
    }

    public void attributeRemoved(HttpSessionBindingEvent event) {
        if (event.getName().equals("currentUser")) {
            removeUsername(event.getValue());
        }
    }

    public void attributeReplaced(HttpSessionBindingEvent event) {
    }
}
