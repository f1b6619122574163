/*
 * Tests ServiceLocatorManager's static caches of initial contexts, EJB homes and JMS resources,
 * and its error handler. The manager's state outlives each test, so setUp and tearDown both clear
 * it. setUp also installs a handler that records each failure in failures. Objects are bound in
 * the default InitialContext, root, and looked up through the manager. A cached result is then
 * shown to survive a rebind or unbind until a clear call drops it.
 */
package com.ibm.etools.service.locator;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.jms.Queue;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTopic;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ServiceLocatorManagerTest {
  /**
   * The class name of Jetty's JNDI initial context factory, passed where a test needs an explicit
   * factory.
   */
  static final String JETTY = "org.eclipse.jetty.jndi.InitialContextFactory";

  /** Stands for the EJB container's homes. */
  public static class LocalHome implements EJBLocalHome {
    public void remove(Object key) {}
  }
  public static class RemoteHome implements EJBHome {
    public void remove(Handle handle) {}
    public void remove(Object key) {}
    public EJBMetaData getEJBMetaData() { return null; }
    public HomeHandle getHomeHandle() { return null; }
  }

  /**
   * Records failures in order: "url|factory" for a context failure and the bare JNDI name for a
   * lookup failure.
   */
  private final List failures = new ArrayList();
  private Context root;

  @Before
  public void setUp() throws NamingException {
    // This runs before the handler is installed, so no cache left by an earlier test leaks into
    // this one.
    ServiceLocatorManager.clearAll();
    ServiceLocatorManager.setErrorHandler(new ServiceLocatorErrorHandler() {
      public void handleInitialContextFailure(NamingException e, String url, String factory) { failures.add(url + "|" + factory); }
      public void handleLookupFailure(NamingException e, String jndiName) { failures.add(jndiName); }
    });
    // The manager's lookups see what is bound here, because a home bound in root is found by its
    // name alone.
    root = new InitialContext();
  }

  @After
  public void tearDown() {
    // Null puts the default printing handler back, as
    // setErrorHandlerNullRestoresThePrintingHandler checks.
    ServiceLocatorManager.setErrorHandler(null);
    ServiceLocatorManager.clearAll();
  }

  @Test
  public void initialContextsAreCachedPerUrlAndFactory() {
    Context dflt = ServiceLocatorManager.getInitialContext();
    assertNotNull(dflt);
    // The test expects a custom context only when both url and factory are given: ("u", null) and
    // (null, JETTY) both return the default.
    assertSame(dflt, ServiceLocatorManager.getInitialContext("u", null));
    assertSame(dflt, ServiceLocatorManager.getInitialContext(null, JETTY));
    Context own = ServiceLocatorManager.getInitialContext("u", JETTY);
    assertNotSame(dflt, own);
    assertSame(own, ServiceLocatorManager.getInitialContext("u", JETTY));

    // A failed context is not cached. Each of the two calls retries, fails and reports, so
    // failures holds 2 entries.
    assertNull(ServiceLocatorManager.getInitialContext("u", "no.such.Factory"));
    assertNull(ServiceLocatorManager.getInitialContext("u", "no.such.Factory"));
    assertEquals(2, failures.size());
    assertEquals("u|no.such.Factory", failures.get(0));
  }

  @Test
  public void lookupServiceFallsBackToThePlainName() throws NamingException {
    // A name bound directly in root is found with no failure reported. An unbound name gives null
    // and is reported by its name.
    root.rebind("locatorPlain", "found");
    assertEquals("found", ServiceLocatorManager.lookupService("locatorPlain", root));
    assertTrue(failures.isEmpty());
    assertNull(ServiceLocatorManager.lookupService("locatorNowhere", root));
    assertEquals("locatorNowhere", failures.get(0));
  }

  @Test
  public void homesAreCachedByHomeClass() throws NamingException {
    LocalHome local = new LocalHome();
    RemoteHome remote = new RemoteHome();
    root.rebind("locatorLocal", local);
    root.rebind("locatorRemote", remote);
    assertSame(local, ServiceLocatorManager.getLocalHome("locatorLocal", LocalHome.class));
    assertSame(remote, ServiceLocatorManager.getRemoteHome("locatorRemote", RemoteHome.class));

    // After the rebinds, the first homes still come back because they are cached by home class.
    // clearHome drops only LocalHome's entry, and clearHomes drops the rest.
    root.rebind("locatorLocal", new LocalHome());
    root.rebind("locatorRemote", new RemoteHome());
    assertSame(local, ServiceLocatorManager.getLocalHome("locatorLocal", LocalHome.class));
    ServiceLocatorManager.clearHome(LocalHome.class);
    assertNotSame(local, ServiceLocatorManager.getLocalHome("locatorLocal", LocalHome.class));
    assertSame(remote, ServiceLocatorManager.getRemoteHome("locatorRemote", RemoteHome.class));
    ServiceLocatorManager.clearHomes();
    assertNotSame(remote, ServiceLocatorManager.getRemoteHome("locatorRemote", RemoteHome.class));
  }

  @Test
  public void jmsResourcesAreNarrowedAndCachedByName() throws NamingException {
    // getQueue narrows the bound object to a Queue. The next lines show one cache per name shared
    // by getQueue, getDestination and getTopic. After rebinding to Q2, the cached Q1 still comes
    // back. Asking for that name as a topic casts the cached queue and throws.
    root.rebind("locatorQueue", new ActiveMQQueue("Q1"));
    Queue queue = ServiceLocatorManager.getQueue("locatorQueue");
    assertEquals(new ActiveMQQueue("Q1"), queue);
    root.rebind("locatorQueue", new ActiveMQQueue("Q2"));
    assertSame(queue, ServiceLocatorManager.getDestination("locatorQueue"));
    try {
      ServiceLocatorManager.getTopic("locatorQueue");
      fail("a queue is no topic");
    } catch (ClassCastException expected) {}
    ServiceLocatorManager.clearAll();
    assertEquals(new ActiveMQQueue("Q2"), ServiceLocatorManager.getQueue("locatorQueue"));

    // An unbound name gives null and is not cached, since binding it afterwards makes the same
    // call succeed.
    assertNull(ServiceLocatorManager.getTopic("locatorTopic"));
    root.rebind("locatorTopic", new ActiveMQTopic("T"));
    assertEquals(new ActiveMQTopic("T"), ServiceLocatorManager.getTopic("locatorTopic"));
  }

  @Test
  public void concurrentLookupsKeepEveryCachedResource() throws Exception {
    // Each of the 8 threads takes the names i = t, t+8, t+16 and so on, so thread 2 looks up 2,
    // 10, 18 and so on. Together they look up all 2000 names once. After the join every binding is
    // removed, so the final loop can only pass if no entry was lost from the cache while the
    // threads ran.
    final int names = 2000;
    for (int i = 0; i < names; i++)
      root.rebind("locatorShared" + i, new ActiveMQQueue("S" + i));
    Thread[] threads = new Thread[8];
    for (int t = 0; t < threads.length; t++) {
      final int first = t;
      threads[t] = new Thread() {
        public void run() {
          for (int i = first; i < names; i += threads.length)
            ServiceLocatorManager.getQueue("locatorShared" + i);
        }
      };
      threads[t].start();
    }
    for (int t = 0; t < threads.length; t++)
      threads[t].join();
    for (int i = 0; i < names; i++)
      root.unbind("locatorShared" + i);
    for (int i = 0; i < names; i++)
      assertEquals(new ActiveMQQueue("S" + i), ServiceLocatorManager.getQueue("locatorShared" + i));
  }

  @Test
  public void setErrorHandlerNullRestoresThePrintingHandler() {
    // At this point the handler is the recorder from setUp. After setErrorHandler(null), a
    // different handler takes the second failure, so failures stays at 1.
    ServiceLocatorErrorHandler recorder = ServiceLocatorManager.getErrorHandler();
    ServiceLocatorManager.lookupService("locatorNowhere", root);
    assertEquals(1, failures.size());
    ServiceLocatorManager.setErrorHandler(null);
    ServiceLocatorErrorHandler printing = ServiceLocatorManager.getErrorHandler();
    assertNotNull(printing);
    assertNotSame(recorder, printing);
    ServiceLocatorManager.lookupService("locatorNowhere", root);
    assertEquals(1, failures.size());
  }
}
