package com.ibm.etools.service.locator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.ejb.EJBLocalHome;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * General-purpose service locator for EJB Home and JMS
 * Queue/Topic/Destination/ConnectionFactory instances.
 **/
public class ServiceLocatorManager {

  private static Map INIT_CONTEXTS = Collections.synchronizedMap(new HashMap());
  private static Map HOMES = Collections.synchronizedMap(new HashMap());
  private static Map JMS_RESOURCES = Collections.synchronizedMap(new HashMap());
  private static ServiceLocatorErrorHandler ERROR_HANDLER = null;

  /**
   * Default error handler prints the stack trace of each failure.
   **/
  public static ServiceLocatorErrorHandler getErrorHandler() {
    // Created lazily, so calling setErrorHandler(null) brings back this printing handler on the
    // next failure.
    if (ERROR_HANDLER == null)
      ERROR_HANDLER = new ServiceLocatorErrorHandler() {
        public void handleInitialContextFailure(NamingException e,String url, String factory) { e.printStackTrace(); }
        public void handleLookupFailure(NamingException e,String jndiName) { e.printStackTrace(); }
      };
    return ERROR_HANDLER;
  }

  /**
   * Provide an alternative way to handle exceptions.
   **/
  public static void setErrorHandler(ServiceLocatorErrorHandler errHdlr) { ERROR_HANDLER = errHdlr; }

  /**
   * Retrieve the default initial context.
   **/
  public static Context getInitialContext() {
    return getInitialContext(null, null);
  }

  /**
   * Retrieve the initial context with parameters identifying environment-related
   * properties.
   **/
  public static Context getInitialContext(String url, String factory) {
    Object key = computeInitialContextKey(url,factory);
    Context context = (Context) INIT_CONTEXTS.get(key);
    if (context == null) {
      // create initial context
      Hashtable environmentHashtable = setupEnvironmentHashtable(url,factory);
      try {
         context = 
         ( environmentHashtable == null ? new InitialContext() : 
                                          new InitialContext(environmentHashtable) 
         );
         // The context is cached only on success. After a failure the handler is told, null is
         // returned, and the next call tries again.
         INIT_CONTEXTS.put(key, context);
      }
      catch (NamingException e) { getErrorHandler().handleInitialContextFailure(e,url,factory); }
    }
    // This can be null when creation failed and the handler did not throw. Callers then pass null
    // on to lookupService, which returns null for it.
    return context;
  }

  /**
   * Retrieve a remote home interface
   **/
  public static javax.ejb.EJBHome getRemoteHome(String jndiName, Class homeClass) {
    return getRemoteHome(jndiName, homeClass, null, null);
  }

  /**
   * Retrieve a remote home interface
   **/
  public static javax.ejb.EJBHome getRemoteHome(String jndiName, Class homeClass,
                                              String url, String factory
  ) {
    return (javax.ejb.EJBHome) getHome(jndiName, homeClass, url, factory,true);
  }

  /**
   * Retrieve a local home interface
   **/
  public static javax.ejb.EJBLocalHome getLocalHome(String jndiName, Class homeClass) {
    return getLocalHome(jndiName, homeClass, null, null);
  }

  /**
   * Retrieve a local home interface
   **/
  public static javax.ejb.EJBLocalHome getLocalHome(String jndiName, Class homeClass,
                                                   String url, String factory
  ) {
    return (javax.ejb.EJBLocalHome) getHome(jndiName, homeClass, url, factory,false);
  }

  /**
   * Clear the cached home for the specified class.
   **/
  public static void clearHome(Class homeClass) { if (homeClass != null) HOMES.remove(homeClass.getName()); }

  /**
   * Clear all the cached homes
   **/
  public static void clearHomes() { HOMES.clear(); }

  /**
   * Clear all the cached initial contexts
   **/
  public static void clearInitialContexts() { INIT_CONTEXTS.clear(); }

  /** 
   * Look up a JMS resource, caching it by JNDI name.
   **/
  private static Object getJMSResource(String jndiName,
                                    Class serviceClass, String url, String factory, boolean isRemote
  ) {
    Object jmsServiceObj = null;
    if(null != jndiName){
      // JMS resources are keyed by jndiName only, so url and factory do not split the cache.
      jmsServiceObj = JMS_RESOURCES.get(jndiName);
    }
    if (null == jmsServiceObj) {
      // Every public JMS getter passes isRemote=true, so the looked-up object is always narrowed
      // to the requested type. With a null jndiName or serviceClass nothing is looked up and null
      // is returned.
      if (isRemote && null != jndiName && null != serviceClass) {
        jmsServiceObj = lookupService(jndiName, getInitialContext(url, factory));
        jmsServiceObj = PortableRemoteObject.narrow(jmsServiceObj, serviceClass);
      } else if (!isRemote && null != jndiName && null != serviceClass) {
        jmsServiceObj = lookupService(jndiName, getInitialContext(url, factory));
      }
      // Failed lookups are not cached, so a later call retries.
      if (null != jmsServiceObj)
        JMS_RESOURCES.put(jndiName, jmsServiceObj);
    }
    return jmsServiceObj;
  }

  /**
   * Look up a home interface, caching it by home class name.
   **/
  private static Object getHome(String jndiName, Class homeClass,
                                    String url, String factory, boolean isRemote
  ) {
    Object result = null;
    String classNameKey = null;
    if (homeClass != null) {
      classNameKey = homeClass.getName();
      // Homes are keyed by class name alone. A later call with the same home class but a different
      // jndiName, url or factory gets the first cached home back.
      result = HOMES.get(classNameKey);
    }
    if (result == null) {
      Context context = getInitialContext(url, factory);
      if (isRemote)
        result = lookupRemoteHome(jndiName, homeClass, context);
      else
        result = lookupLocalHome(jndiName, context);
      // With a null homeClass the result is never cached, so every call does a fresh lookup.
      if (result != null && classNameKey != null)
        HOMES.put(classNameKey, result);
    }
    return result;
  }
  private static EJBLocalHome lookupLocalHome(String jndiName, Context context) {
    if (jndiName != null)
      return (EJBLocalHome)
        lookupService(jndiName, context);
    return null;
  }

  /** 
   * Look up a name under java:comp/env/, falling back to the plain name.
   **/
  public static Object lookupService(String jndiName,Context context) {
    // A null context means its creation failed and was already passed to the handler.
    if (context == null)
      return null;
    try {
      // The component-environment name is tried first. Only NameNotFoundException falls back to
      // the plain global name; any other NamingException goes to the handler without a second try.
      return context.lookup("java:comp/env/" + jndiName);
    }
    catch (NameNotFoundException e) {
      try { return context.lookup(jndiName); }
      catch (NamingException ne1) { getErrorHandler().handleLookupFailure(ne1,jndiName); }
    }
    catch (NamingException e) { getErrorHandler().handleLookupFailure(e,jndiName); }
    // This returns null after a failure has been passed to the handler, so callers must expect
    // null rather than an exception.
    return null;
  }

  /** 
   * Look up and narrow a remote home interface.
   **/
  private static javax.ejb.EJBHome lookupRemoteHome(String jndiName,Class homeClass,Context context) {
    if (jndiName == null || homeClass == null)
      return null;
    Object objRef = lookupService(jndiName, context);
    return (javax.ejb.EJBHome) PortableRemoteObject.narrow(objRef, homeClass);
  }

  /** 
   * Form the JNDI Context Environment Hashtable
   **/
  private static Hashtable setupEnvironmentHashtable(String url, String factory) {
    Hashtable environmentHashtable = null;
    // Both values are needed. If only one is given, it is ignored and the default InitialContext
    // is built, which matches the "*" key.
    if (url != null && factory != null) {
      environmentHashtable = new Hashtable(2);
      environmentHashtable.put(Context.PROVIDER_URL, url);
      environmentHashtable.put(Context.INITIAL_CONTEXT_FACTORY, factory);
    }
    return environmentHashtable;
  }

  /** 
   * Compute the cache key for an initial context.
   **/
  private static Object computeInitialContextKey(String url, String factory) {
    // Both url and factory must be non-null to get their own key, e.g. url "u" and factory "f"
    // give "u::f". If either is null, the key is "*", shared with the default context.
    return url != null && factory != null ? url + "::" + factory : "*";
  }

  public static Queue getQueue(String jndiName) {
    return getQueue(jndiName,null,null);
  }
  public static Queue getQueue(String jndiName,String url,String factory) {
    return (Queue) getJMSResource( jndiName,
                                  Queue.class,
                                  url,factory,true
    );
  }
  public static Topic getTopic(String jndiName) {
    return getTopic(jndiName,null,null);
  }
  public static Topic getTopic(String jndiName,String url,String factory) {
    return (Topic) getJMSResource( jndiName,
                                  Topic.class,
                                  url,factory,true
    );
  }
  public static Destination getDestination(String jndiName) {
    return getDestination(jndiName,null,null);
  }
  public static Destination getDestination(String jndiName,String url,String factory) {
    return (Destination) getJMSResource( jndiName,
                                        Destination.class,
                                        url,factory,true
    );
  }
  public static QueueConnectionFactory getQueueConnectionFactory(String jndiName) {
    return getQueueConnectionFactory(jndiName,null,null);
  }
  public static QueueConnectionFactory getQueueConnectionFactory(String jndiName,String url,String factory)
  {
    return (QueueConnectionFactory) getJMSResource( jndiName,
                                                   QueueConnectionFactory.class,
                                                   url,factory,true
    );
  }
  public static TopicConnectionFactory getTopicConnectionFactory(String jndiName) {
    return getTopicConnectionFactory(jndiName,null,null);
  }
  public static TopicConnectionFactory getTopicConnectionFactory(String jndiName,String url,String factory) {
    return (TopicConnectionFactory) getJMSResource( jndiName,
                                                   TopicConnectionFactory.class,
                                                   url,factory,true
    );
  }
  public static ConnectionFactory getConnectionFactory(String jndiName) {
    return getConnectionFactory(jndiName,null,null);
  }
  public static ConnectionFactory getConnectionFactory(String jndiName,String url,String factory) {
    return (ConnectionFactory) getJMSResource( jndiName,
                                              ConnectionFactory.class,
                                              url,factory,true
    );
  }
  /**
   * Clear all the cached resources
   **/
  public static void clearAll() { clearHomes(); clearJMSResources(); clearInitialContexts(); }

  /**
   * Clear all the cached JMS resources
   **/
  private static void clearJMSResources() { JMS_RESOURCES.clear(); }

  /**
   * Clear the cached JMS resource for the specified JNDI name.
   **/
  private static void clearJMSResource(String jndiName) { JMS_RESOURCES.remove(jndiName); }
}
