package com.rendaza.sharewiiz.Data;

/**
 * Class loader handed to json-io when Config reads a file with "@type" markers: it loads the app's own
 * types and the java.lang / java.util types they hold, and refuses any other name. json-io asks the
 * thread's class loader again after a ClassNotFoundException, so a refused name throws an unchecked
 * exception instead; json-io then reads that object as a map, without loading the named class.
 */
final class Config$5 extends ClassLoader {
	Config$5() {
		super(Config.class.getClassLoader());
	}

	@Override
	public Class<?> loadClass(String pName) throws ClassNotFoundException {
		String Package = pName.substring(0, Math.max(pName.lastIndexOf('.'), 0));
		if (pName.startsWith("SyteRa.") || pName.startsWith("com.rendaza.sharewiiz.") || Package.equals("java.lang") || Package.equals("java.util")) {
			return super.loadClass(pName);
		}
		throw new SecurityException("Not a type of the saved files: " + pName);
	}
}
