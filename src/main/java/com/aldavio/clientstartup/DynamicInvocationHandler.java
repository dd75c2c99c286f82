package com.aldavio.clientstartup;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class DynamicInvocationHandler
  implements InvocationHandler
{
  private Class targetClass;
  private Object target;

  public DynamicInvocationHandler(Object target)
  {
    this.target = target;
    this.targetClass = target.getClass();
  }

  /**
   * The method is found by name and parameter types on the target's class, so the target need not
   * implement the proxied interface.
   */
  public Object invoke(Object proxy, Method method, Object[] args)
    throws Throwable
  {
    Method m = this.targetClass.getMethod(method.getName(), method.getParameterTypes());
    return m.invoke(this.target, args);
  }
}
