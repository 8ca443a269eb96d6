package com.obnotix.test;

import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Boots the project's root Spring context on an in-memory H2 database.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public abstract class ContextTestSupport {
	static {
		System.setProperty("jdbc.url", "jdbc:h2:mem:obnotix;DB_CLOSE_DELAY=-1");
	}
}
