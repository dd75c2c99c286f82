/*
 * Leaves most security checks empty so they pass. Only socket accept, connect and listen, process
 * execution, and file read, write and delete by name call the SecurityManager base checks, which
 * throw a SecurityException when the current access control context lacks the permission.
 */
package com.aldavio.clientstartup.security;

import java.io.FileDescriptor;
import java.net.InetAddress;
import java.security.Permission;

public class RestrictiveSecurityManager extends SecurityManager {
	public static final String VERSION = "20110314104054000";

	@Override
	public void checkAccept(String pHost, int pPort) {
		// The base check goes through checkPermission(Permission), which is not overridden here,
		// and so reaches the installed Policy.
		super.checkAccept(pHost, pPort);
	}

	@Override
	public void checkAccess(Thread pT) {
	}

	@Override
	public void checkAccess(ThreadGroup pG) {
	}

	@Override
	public void checkAwtEventQueueAccess() {
	}

	@Override
	public void checkConnect(String pHost, int pPort) {
		super.checkConnect(pHost, pPort);
	}

	@Override
	public void checkConnect(String pHost, int pPort, Object pContext) {
		// The base method checks through checkPermission(Permission, Object), which is empty
		// below, so this overload passes.
		super.checkConnect(pHost, pPort, pContext);
	}

	@Override
	public void checkCreateClassLoader() {
	}

	@Override
	public void checkDelete(String pFile) {
		super.checkDelete(pFile);
	}

	@Override
	public void checkExec(String pCmd) {
		super.checkExec(pCmd);
	}

	@Override
	public void checkExit(int pStatus) {
	}

	@Override
	public void checkLink(String pLib) {
	}

	@Override
	public void checkListen(int pPort) {
		super.checkListen(pPort);
	}

	@Override
	public void checkMemberAccess(Class<?> pClazz, int pWhich) {
	}

	@Override
	public void checkMulticast(InetAddress pMaddr) {
	}

	@Override
	public void checkMulticast(InetAddress pMaddr, byte pTtl) {
	}

	@Override
	public void checkPackageAccess(String pPkg) {
	}

	@Override
	public void checkPackageDefinition(String pPkg) {
	}

	/**
	 * Left empty, so any check made with an explicit context passes.
	 */
	@Override
	public void checkPermission(Permission pPerm, Object pContext) {
	}

	@Override
	public void checkPrintJobAccess() {
	}

	@Override
	public void checkPropertiesAccess() {
	}

	@Override
	public void checkPropertyAccess(String pKey) {
	}

	@Override
	public void checkRead(FileDescriptor pFd) {
	}

	@Override
	public void checkRead(String pFile) {
		super.checkRead(pFile);
	}

	@Override
	public void checkRead(String pFile, Object pContext) {
		// This also passes, as the base method ends in the empty context checkPermission above.
		super.checkRead(pFile, pContext);
	}

	@Override
	public void checkSecurityAccess(String pTarget) {
	}

	@Override
	public void checkSetFactory() {
	}

	@Override
	public void checkSystemClipboardAccess() {
	}

	@Override
	public boolean checkTopLevelWindow(Object pWindow) {
		// Returning true lets AWT show each window without a warning banner.
		return true;
	}

	@Override
	public void checkWrite(FileDescriptor pFd) {
	}

	@Override
	public void checkWrite(String pFile) {
		super.checkWrite(pFile);
	}
}
