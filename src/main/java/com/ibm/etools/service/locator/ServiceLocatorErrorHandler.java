/*
 * Receives the naming failures: one method for an initial context that can't be built, one for a
 * name that can't be looked up.
 */
package com.ibm.etools.service.locator;

import javax.naming.NamingException;

/**
 * Handles the naming failures of ServiceLocatorManager.
 **/
public interface ServiceLocatorErrorHandler {
  void handleInitialContextFailure(NamingException e, String url, String factory);
  void handleLookupFailure(NamingException e, String jndiName);
}
