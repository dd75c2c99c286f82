/*
 * Grants or denies each permission by the class loader of the asking protection domain. Code from
 * a RestrictiveClassLoader gets the loader's own answer, while code from any other loader is
 * granted everything.
 */
package com.aldavio.clientstartup.security;

import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Policy;
import java.security.ProtectionDomain;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ClassLoaderPolicy extends Policy {
	public static final String VERSION = "20110329093536000";

    private static final Logger LOGGER = Logger.getLogger(ClassLoaderPolicy.class.getName());

    @Override
    public PermissionCollection getPermissions(CodeSource pCodesource) {
        // An empty collection, so every grant comes only from implies.
        return new Permissions();
    }

    @Override
    public boolean implies(final ProtectionDomain pProtectionDomain, final Permission pPermission) {
    	boolean ret = true;
    	final ClassLoader lClassLoader = pProtectionDomain.getClassLoader();
        // ret becomes false only for a RestrictiveClassLoader. If that loader's check throws, the
        // permission stays denied, and a null or other loader keeps true.
        if (!(ret = !(lClassLoader instanceof RestrictiveClassLoader))) {
        	try {
        		ret = ((RestrictiveClassLoader)lClassLoader).implies(pPermission);
        	} catch (Exception e) {
        		if (LOGGER.isLoggable(Level.WARNING)) {
        			LOGGER.log(Level.WARNING, "Unable to check classloader permissions!", e);
        		}
        	}
        }

        return ret;
    }
}
