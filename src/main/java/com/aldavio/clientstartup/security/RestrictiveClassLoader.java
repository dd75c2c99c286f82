/*
 * Lets a class loader decide each permission asked by its code.
 */
package com.aldavio.clientstartup.security;

import java.security.Permission;

public interface RestrictiveClassLoader {
	public static final String VERSION = "20110328091150000";
	
	public boolean implies(Permission pPermission) throws Exception;
}
