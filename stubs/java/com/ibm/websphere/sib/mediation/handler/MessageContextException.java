// Stand-in for the bus's mediation API: a mediation's failure.
package com.ibm.websphere.sib.mediation.handler;

public class MessageContextException extends Exception {
	public MessageContextException(String message) {
		super(message);
	}
}
