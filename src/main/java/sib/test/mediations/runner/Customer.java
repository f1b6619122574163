/*
 * Serializable holder for a customer name that is set at construction.
 */
package sib.test.mediations.runner;

import java.io.Serializable;

public class Customer implements Serializable {
  String myName;
  public Customer(String name) { myName = name; }
  public String getName() { return myName; }
}
