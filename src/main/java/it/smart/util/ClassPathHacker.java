package it.smart.util;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Aggiunge la cartella di lavoro al class path del programma, cosi' ResourceBundle trova la
 * cartella resource/ accanto al programma. Da Java 9 in poi serve l'opzione
 * --add-opens java.base/jdk.internal.loader=ALL-UNNAMED.
 */
public class ClassPathHacker {

	public static void addClasspath() throws Exception {
		File dir = new File(".").getCanonicalFile();
		ClassLoader loader = ClassLoader.getSystemClassLoader();
		// Up to Java 8 the system loader is a URLClassLoader; its protected addURL needs
		// setAccessible.
		if (loader instanceof URLClassLoader) {
			Method method = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
			method.setAccessible(true);
			// toURI ends an existing directory with '/', which URLClassLoader reads as a
			// directory.
			method.invoke(loader, dir.toURI().toURL());
		} else {
			// From Java 9 the application loader takes a path string instead.
			Method method = loader.getClass().getDeclaredMethod(
					"appendToClassPathForInstrumentation", String.class);
			method.setAccessible(true);
			method.invoke(loader, dir.getPath());
		}
	}
}
