/*
 * Thread subclass that, in every constructor, captures the SecurityContext held by
 * SecurityContextHolder and keeps it in a field. The class only stores the context; code running
 * on this thread reads it through getSecurityContext or replaces it with setSecurityContext.
 */
package com.ixleria.common;

import org.springframework.security.context.SecurityContext;
import org.springframework.security.context.SecurityContextHolder;

public class UIWorkerThread extends Thread{
	private SecurityContext context;
	
	public UIWorkerThread() {
		super();
		// The context is read at construction time, so it is the one bound to the thread calling
		// the constructor, not to the new thread.
		context = SecurityContextHolder.getContext();
	}
	
	public UIWorkerThread(Runnable runnable) {
		super(runnable);
		context = SecurityContextHolder.getContext();
	}

	public UIWorkerThread(String name) {
		super(name);
		context = SecurityContextHolder.getContext();
	}
	public UIWorkerThread(ThreadGroup group, Runnable target) {
		super(group, target);
		context = SecurityContextHolder.getContext();
	}
	
	public UIWorkerThread(ThreadGroup group, String name) {
		super(group, name);
		context = SecurityContextHolder.getContext();
	}
	

	public UIWorkerThread(Runnable target, String name) {
		super(target, name);
		context = SecurityContextHolder.getContext();
	}
	
	public UIWorkerThread(ThreadGroup group, Runnable target, String name) {
		super(group, target, name);
		context = SecurityContextHolder.getContext();
	}
	
	public UIWorkerThread(ThreadGroup group, Runnable target, String name,
			long stackSize) {
		super(group, target, name, stackSize);
		context = SecurityContextHolder.getContext();
	}

	public SecurityContext getSecurityContext() {
		return context;
	}
	
	public void setSecurityContext(SecurityContext context) {
		this.context = context;
	}
}
