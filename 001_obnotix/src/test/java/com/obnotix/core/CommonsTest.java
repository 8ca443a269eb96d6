/*
 * Tests, run without a Spring context, of the core static helpers: date formatting, template
 * rendering, log rotation, reading entity annotations, entity XML round trips and how AppInfo
 * finds its work path. Several tests write files into AppInfo.__WORK_PATH and delete them in
 * finally blocks, so later runs start without leftovers.
 */
package com.obnotix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obnotix.common.dict.domain.DictGA;
import com.obnotix.core.commons.AppInfo;
import com.obnotix.core.commons.EntityHelper;
import com.obnotix.core.commons.LogWriter;
import com.obnotix.core.commons.Util;
import com.obnotix.core.enums.EDatetimeFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.persistence.Table;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The static helpers of the core: Util, LogWriter, EntityHelper and AppInfo.
 */
public class CommonsTest {

	/**
	 * Gives a test a fresh directory that JUnit deletes afterwards; only the jar test uses it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void dateTimeAndTimeUseThe24HourClock() {
		Calendar cal = Calendar.getInstance();
		cal.set(2024, Calendar.JANUARY, 2, 15, 30, 5);
		// Hour 15 must print as 15, not 03, in both formats.
		assertEquals("2024-01-02 15:30:05", Util.dateToString(cal.getTime(), EDatetimeFormat.DATETIME));
		assertEquals("15:30:05", Util.dateToString(cal.getTime(), EDatetimeFormat.TIME));
	}

	@Test
	public void templateThatFailsToRenderClosesItsFile() throws Exception {
		File template = new File(AppInfo.__WORK_PATH + "commons-test.vm");
		// The stray #end at the start makes rendering fail.
		StringBuilder text = new StringBuilder("#end\n");
		for (int i = 0; i < 1000; i++) {
			text.append("line $name\n");
		}
		Files.write(template.toPath(), text.toString().getBytes("UTF-8"));
		try {
			// A failed render gives null instead of throwing.
			assertNull(Util.getTextFromTemplate("commons-test.vm", "x", "name"));
			// Each entry of /proc/self/fd is a symbolic link to a file the process has open, so
			// this check works only on Linux; none may resolve to the template.
			for (File fd : new File("/proc/self/fd").listFiles()) {
				Path target = Files.isSymbolicLink(fd.toPath()) ? Files.readSymbolicLink(fd.toPath()) : null;
				assertFalse("template still open", template.toPath().toRealPath().equals(target));
			}
		} finally {
			template.delete();
		}
	}

	/**
	 * The timeout fails the test instead of letting it hang if rotation keeps searching for a free
	 * name.
	 */
	@Test(timeout = 20000)
	public void logRotationTwiceInAMinuteTakesTheNextFreeName() throws Exception {
		String logFile = AppInfo.__WORK_PATH + "app.log";
		SimpleDateFormat minute = new SimpleDateFormat("yyyyMMddHHmm");
		Date now = new Date();
		// Names for this minute and the next already exist, so the plain minute name is taken even
		// if the clock moves on during the test.
		File[] taken = { new File(AppInfo.__WORK_PATH + "app" + minute.format(now) + ".log"),
				new File(AppInfo.__WORK_PATH + "app" + minute.format(new Date(now.getTime() + 60000)) + ".log") };
		try {
			for (File f : taken) {
				new FileOutputStream(f).close();
			}
			try (RandomAccessFile big = new RandomAccessFile(logFile, "rw")) {
				// The test expects a log of exactly __MAX_FILE_SIZE bytes to be rotated away.
				big.setLength(AppInfo.__MAX_FILE_SIZE);
			}
			LogWriter.checkLogFileSize(logFile, ".log");
			assertFalse(new File(logFile).exists());
		} finally {
			for (File f : new File(AppInfo.__WORK_PATH).listFiles()) {
				// Matches app.log and rotated names: twelve digits for the minute, optionally
				// followed by _ and a counter such as _1.
				if (f.getName().matches("app(\\d{12}(_\\d+)?)?\\.log")) {
					f.delete();
				}
			}
		}
	}

	@Deprecated
	@Table(name = "T_LATER")
	private static class LaterAnnotation {
	}

	@Test
	public void entityPropertyComesFromTheFirstAnnotationThatHasIt() {
		assertEquals("T_LATER", EntityHelper.getEntityProperty(LaterAnnotation.class, "name"));
	}

	@Test
	public void entityToStringEscapesAttributeValues() {
		DictGA dict = new DictGA();
		dict.setDM("1");
		// Quotes, an ampersand and angle brackets must be escaped in the XML and come back
		// unchanged.
		dict.setMC("\"甲\" & <乙>");
		DictGA back = (DictGA) EntityHelper.getDataFromXml(DictGA.class, EntityHelper.entityToString(dict), "UTF-8");
		assertEquals("\"甲\" & <乙>", back.getMC());
	}

	@Test
	public void homeInAJarUnderLibKeepsTheLeadingSlash() throws Exception {
		File home = tmp.newFolder("app");
		// The jar sits in lib under the home folder; AppInfo is expected to take the parent of lib
		// as the work path.
		File jar = new File(home, "lib/core.jar");
		jar.getParentFile().mkdirs();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new ZipEntry("jquick.properties"));
			out.write("application.name=x\n".getBytes("UTF-8"));
		}
		// The location of the compiled core classes, placed after the test jar.
		URL classes = AppInfo.class.getProtectionDomain().getCodeSource().getLocation();
		// Loads the core classes afresh, finding jquick.properties in the jar first.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL(), classes },
				getClass().getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				synchronized (getClassLoadingLock(name)) {
					Class<?> c = findLoadedClass(name);
					// Project classes are defined by this loader instead of the parent, so
					// AppInfo's static setup runs again against the new resources; other classes
					// go to the parent.
					if (c == null && name.startsWith("com.obnotix.")) {
						c = findClass(name);
					}
					return c != null ? c : super.loadClass(name, resolve);
				}
			}

			@Override
			public URL getResource(String name) {
				// Searches this loader's URLs first, so the jquick.properties in the test jar wins
				// over any on the test classpath.
				URL url = findResource(name);
				return url != null ? url : super.getResource(name);
			}
		}) {
			// Reading the static field by reflection triggers the fresh AppInfo's static
			// initialization.
			Object workPath = loader.loadClass(AppInfo.class.getName()).getField("__WORK_PATH").get(null);
			assertTrue(workPath + " is absolute", Paths.get(workPath.toString()).isAbsolute());
			assertEquals(home.getCanonicalFile(), new File(workPath.toString()).getCanonicalFile());
		}
	}
}
